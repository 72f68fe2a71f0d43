/*
 * Activity shell: it sets its layout, binds the toolbar and makes the navigation arrow finish the
 * activity. It adds a CategoryFragment to the container only when none is there yet.
 */
package cn.com.torreren.home;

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
import cn.com.torreren.category.CategoryFragment;
import cn.com.torreren.util.ActivityUtils;

/**
 * 商品分类页: a toolbar with a back arrow over CategoryFragment.
 */
public class CategoryActivity extends BaseUserActivity {

    @BindView(R.id.toolbar_category)
    Toolbar toolbar;

    public static Intent newIntent(Context context) {
        return new Intent(context, CategoryActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks the toolbar up inside it.
        setContentView(R.layout.activity_category_list);
        ButterKnife.bind(this);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        CategoryFragment categoryFragment = (CategoryFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fl_category_container);
        // After recreation the FragmentManager restores the earlier fragment into the container,
        // so a new one is added only on first creation; adding it again would stack two copies.
        if (categoryFragment == null) {
            categoryFragment = new CategoryFragment();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), categoryFragment, R.id.fl_category_container);
        }
    }
}
