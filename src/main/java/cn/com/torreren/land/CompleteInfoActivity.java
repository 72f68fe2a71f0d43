/*
 * Hosts CompleteInfoFragment in a single container after applying the saved language, and
 * newIntent gives callers the intent that launches it.
 */
package cn.com.torreren.land;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserActivity;
import cn.com.torreren.util.ActivityUtils;
import cn.com.torreren.util.LanguageUtil;

/**
 * Description: 资料不全处理界面
 */

public class CompleteInfoActivity extends BaseUserActivity {

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, CompleteInfoActivity.class);
        return intent;
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so any locale it sets applies to the inflated layout.
        LanguageUtil.setLanguage(getApplicationContext());
        setContentView(R.layout.activity_fragment_container);
        CompleteInfoFragment landFragment = (CompleteInfoFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // After a configuration change the fragment manager restores the earlier fragment, so a
        // new one is added only on first creation; otherwise two would stack in the container.
        if (landFragment == null) {
            landFragment = CompleteInfoFragment.newInstance(true);
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), landFragment, R.id.fragment_container);
        }
    }
}
