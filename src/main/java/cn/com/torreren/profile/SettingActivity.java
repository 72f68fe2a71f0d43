/*
 * Hosts a MineFragment inside the shared fragment-container layout, and callers build the launch
 * intent with newIntent. On creation it reuses a fragment that the manager already holds in that
 * container, such as one restored after recreation. It adds a new one only when none is there.
 */
package cn.com.torreren.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseActivity;
import cn.com.torreren.util.ActivityUtils;

public class SettingActivity extends BaseActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, SettingActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        MineFragment settingFragment = (MineFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (settingFragment == null) {
            settingFragment = MineFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), settingFragment, R.id.fragment_container);
        }
    }
}
