/*
 * Shows a MemberCenterFragment in the shared single-container layout, fed from the starting
 * intent's extras.
 */
package cn.com.torreren.youxianghui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserActivity;
import cn.com.torreren.util.ActivityUtils;

/**
 * 友享汇会员中心: hosts MemberCenterFragment with the "title" and "url" extras (the LP member's
 * points page from the card, e-card and member tab).
 */
public class MemberCenterActivity extends BaseUserActivity {

    /**
     * Carries no extras, so the fragment gets a null title and url unless the caller adds them.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, MemberCenterActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        // After a configuration change the restored fragment is already here, so one is created
        // only when it is missing; adding another would stack a second copy.
        MemberCenterFragment fragment = (MemberCenterFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = MemberCenterFragment.newInstance(getIntent().getStringExtra("title"), getIntent().getStringExtra("url"));
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.fragment_container);
        }
    }
}
