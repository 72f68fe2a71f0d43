/*
 * Hosts the feedback screen: newIntent builds a plain launch intent with no extras, and onCreate
 * puts a FeedbackFragment into the shared fragment container layout.
 */
package cn.com.torreren.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserActivity;
import cn.com.torreren.util.ActivityUtils;

public class FeedbackActivity extends BaseUserActivity {

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        FeedbackFragment fragment = (FeedbackFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // After a rotation or restore the fragment manager brings the old fragment back, so a new
        // one is added only when none is found.
        if (fragment == null){
            fragment = FeedbackFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),fragment,R.id.fragment_container);
        }
    }
}
