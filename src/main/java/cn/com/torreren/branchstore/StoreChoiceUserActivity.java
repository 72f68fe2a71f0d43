/*
 * Hosts StoreChoiceFragment in R.id.fragment_container; newIntent builds the launch intent, and
 * the fragment sets the result and finishes this activity.
 */
package cn.com.torreren.branchstore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserActivity;
import cn.com.torreren.util.ActivityUtils;

public class StoreChoiceUserActivity extends BaseUserActivity {

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, StoreChoiceUserActivity.class);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        // After recreation the FragmentManager restores the fragment, so a new one is added only
        // when none exists, which avoids stacking two copies.
        StoreChoiceFragment fragment = (StoreChoiceFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if(fragment == null){
            fragment = StoreChoiceFragment.newInstace();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.fragment_container);
        }
    }
}
