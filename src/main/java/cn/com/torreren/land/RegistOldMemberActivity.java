package cn.com.torreren.land;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserActivity;
import cn.com.torreren.util.ActivityUtils;

/**
 * 老会员绑定页. Hosts RegisterByOldMemberFragment, which sets RESULT_OK and finishes after a
 * successful binding.
 */
public class RegistOldMemberActivity extends BaseUserActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, RegistOldMemberActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        RegisterByOldMemberFragment fragment = (RegisterByOldMemberFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = RegisterByOldMemberFragment.newRegisterByOldMemberFragment();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.fragment_container);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment starts the card scanner through Navigator with this activity, so the scan
        // result (request 2003, "scan_code") arrives here and is handed on to the fragment.
        if (requestCode == 2003) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
