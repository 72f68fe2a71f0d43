package cn.com.torreren.land;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserFullScreenActivity;
import cn.com.torreren.util.ActivityUtils;

/**
 * 手机号登录页. Hosts LoginFragment, which draws its own status bar view and toolbar, so the
 * activity is full screen. The fragment sets RESULT_OK and finishes after a login.
 */
public class LoginActivity extends BaseUserFullScreenActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        // A restored fragment is kept; a new one is added only on first creation.
        LoginFragment loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (loginFragment == null) {
            loginFragment = LoginFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), loginFragment, R.id.fragment_container);
        }
    }
}
