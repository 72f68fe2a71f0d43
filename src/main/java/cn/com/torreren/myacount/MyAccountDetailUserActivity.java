/*
 * Shows the account-detail fragment. It reads a serializable "balance" from the launching intent,
 * and on first creation passes it on to a new AccountDetailFragment under the same "balance" key,
 * then adds that fragment to the container. newIntent puts no "balance" extra on its intent, so a
 * caller that needs one must add it; without it the fragment gets null.
 */
package cn.com.torreren.myacount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserActivity;
import cn.com.torreren.model.MetroBalance;
import cn.com.torreren.myaccount.AccountDetailFragment;
import cn.com.torreren.util.ActivityUtils;

public class MyAccountDetailUserActivity extends BaseUserActivity {

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, MyAccountDetailUserActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_container);

        MetroBalance metroBalance = (MetroBalance)getIntent().getSerializableExtra("balance");

        AccountDetailFragment accountDetailFragment = (AccountDetailFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // After a configuration change the fragment manager restores the fragment on its own. So a
        // new one is built and added only when the container is empty, which keeps a second copy
        // from stacking on top.
        if(accountDetailFragment == null) {
            // Create the fragment

            accountDetailFragment = AccountDetailFragment.newInstance();
            Bundle args = new Bundle();
            args.putSerializable("balance", metroBalance);
            accountDetailFragment.setArguments(args);
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),
                    accountDetailFragment, R.id.fragment_container);
        }

    }
}
