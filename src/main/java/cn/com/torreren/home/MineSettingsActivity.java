/*
 * Single-fragment host: it sets a generic container layout and adds the SettingsFragment from its
 * factory method, unless the fragment manager already holds one in that container.
 */
package cn.com.torreren.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserActivity;
import cn.com.torreren.util.ActivityUtils;

/**
 * 设置页: hosts SettingsFragment (language, push switch, update check, about).
 */
public class MineSettingsActivity extends BaseUserActivity {

    /**
     * Callers start the screen with this intent, which carries no extras.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, MineSettingsActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        SettingsFragment settingsFragment = (SettingsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // On recreation the restored fragment is kept, instead of a second instance being added on
        // top.
        if (settingsFragment == null) {
            settingsFragment = SettingsFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), settingsFragment, R.id.fragment_container);
        }
    }
}
