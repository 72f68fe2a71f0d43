/*
 * Hosts MemberNewCenterFragment full screen in a single fragment container.
 */
package cn.com.torreren.youxianghui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserFullScreenActivity;
import cn.com.torreren.util.ActivityUtils;

public class MemberNewCenterActivity extends BaseUserFullScreenActivity {
    /**
     * Builds an explicit intent with no extras for opening this screen.
     */
    public static Intent newIntent(Context packageContext) {
        Intent i = new Intent(packageContext, MemberNewCenterActivity.class);
        return i;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_container);
        MemberNewCenterFragment fragment = (MemberNewCenterFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // After a configuration change or a process restore, the FragmentManager has already
        // re-added the earlier fragment. A new one is therefore created and added only when the
        // container is empty, which avoids stacking two copies.
        if (fragment == null) {
            fragment = new MemberNewCenterFragment();
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(),
                    fragment,
                    R.id.fragment_container
            );
        }
    }
}
