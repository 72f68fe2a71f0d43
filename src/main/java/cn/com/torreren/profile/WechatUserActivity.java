/*
 * Hosts a WechatFragment in the shared fragment-container layout and passes it the "enter_page"
 * string extra from the launching intent. A fragment already in the container is reused, so the
 * extra reaches only a newly created fragment.
 */
package cn.com.torreren.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserActivity;
import cn.com.torreren.util.ActivityUtils;

public class WechatUserActivity extends BaseUserActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, WechatUserActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        // This is null when the intent carries no such extra; newIntent sets none, so callers must
        // add it themselves.
        String enterPage = getIntent().getStringExtra("enter_page");
        WechatFragment wechatFragment = (WechatFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (wechatFragment == null) {
            wechatFragment = WechatFragment.newInstance(enterPage);
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), wechatFragment, R.id.fragment_container);
        }
    }
}
