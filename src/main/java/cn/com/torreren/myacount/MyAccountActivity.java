/*
 * Opens the account screen full screen. On first creation it builds MyAccountFragment, gives it
 * its title and copies the launch intent's extras into the fragment's arguments, then places it in
 * the shared fragment container layout.
 */
package cn.com.torreren.myacount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserFullScreenActivity;
import cn.com.torreren.myaccount.MyAccountFragment;
import cn.com.torreren.util.ActivityUtils;

/**
 * 我的账户: hosts myaccount/MyAccountFragment, which draws under the status bar itself. The
 * extras Navigator.navigateMyAccountActivity sets ("barcode", "member_name", "user_id",
 * "balance") are handed to the fragment in the argument keys the old drawer UI used.
 */
public class MyAccountActivity extends BaseUserFullScreenActivity {

    /**
     * Carries no extras, so callers that want the fragment filled in must add "barcode",
     * "member_name", "user_id" and "balance" themselves; otherwise each argument below is null.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, MyAccountActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        MyAccountFragment myAccountFragment = (MyAccountFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // After a configuration change the fragment manager has already restored the fragment with
        // its arguments, so a new one is made only when the container is empty; otherwise a second
        // copy would be added.
        if (myAccountFragment == null) {
            myAccountFragment = MyAccountFragment.newInstance();
            myAccountFragment.title = getString(R.string.mAccount);
            Bundle args = new Bundle();
            args.putString("bar_code", getIntent().getStringExtra("barcode"));
            args.putString("member_name", getIntent().getStringExtra("member_name"));
            args.putString("user_id", getIntent().getStringExtra("user_id"));
            args.putSerializable("balance", getIntent().getSerializableExtra("balance"));
            args.putString("enter_page", "14");
            myAccountFragment.setArguments(args);
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), myAccountFragment, R.id.fragment_container);
        }
    }
}
