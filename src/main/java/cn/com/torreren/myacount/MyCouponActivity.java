/*
 * Shows the coupon list screen: a toolbar whose back arrow finishes the activity, above a
 * container that holds one MyCouponsFragment, created only on first launch.
 */
package cn.com.torreren.myacount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserActivity;
import cn.com.torreren.profile.MyCouponsFragment;
import cn.com.torreren.util.ActivityUtils;

/**
 * 我的优惠券: the coupon web page of MyCouponsFragment under a toolbar with a back arrow.
 */
public class MyCouponActivity extends BaseUserActivity {

    @BindView(R.id.toolbar_my_coupon)
    Toolbar toolbar;

    public static Intent newIntent(Context context) {
        return new Intent(context, MyCouponActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);
        // Binding must follow setContentView, because the toolbar field is looked up in the
        // inflated layout; before it, toolbar would be null below.
        ButterKnife.bind(this);
        // The coupon page's statistics id; the fragment itself only counts visits as a pager page.
        pageId = "6";
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This lookup finds the fragment the fragment manager restored after recreation; adding a
        // fresh one regardless would stack two coupon pages in the same container.
        MyCouponsFragment myCouponsFragment = (MyCouponsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fl_my_coupon_container);
        if (myCouponsFragment == null) {
            myCouponsFragment = MyCouponsFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), myCouponsFragment, R.id.fl_my_coupon_container);
        }
    }
}
