/*
 * Hosts the about screen in a generic fragment container. newIntent builds the explicit intent
 * that opens it. onCreate sets the container layout and adds a new AboutMetroFragment only when
 * the container holds none. As a result, a fragment restored after recreation is reused rather
 * than duplicated.
 */
package cn.com.torreren.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserActivity;
import cn.com.torreren.util.ActivityUtils;

public class AboutMetroUserActivity extends BaseUserActivity {

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, AboutMetroUserActivity.class);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        AboutMetroFragment fragment = (AboutMetroFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = AboutMetroFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.fragment_container);
        }
    }
}
