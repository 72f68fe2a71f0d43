/*
 * Full-page notice with a toolbar whose back arrow closes it, and a retry button that checks for a
 * network before navigating home and closing.
 */
package cn.com.torreren.servererror;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserActivity;

import co.rentenor.base.net.NetworkHelper;

/**
 * 服务器错误页: tells the user the server cannot be reached. Retry goes back to the home screen
 * once a network is there; back closes the page.
 */
public class ServerErrorActivity extends BaseUserActivity {

    @BindView(R.id.toolbar_server_error)
    Toolbar toolbar;

    public static Intent newIntent(Context context) {
        return new Intent(context, ServerErrorActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_error);
        // Bound after setContentView so the toolbar exists for the navigation setup below.
        ButterKnife.bind(this);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @OnClick(R.id.btn_server_error_retry)
    void retryClick() {
        // Only connectivity is checked, not the server itself; without a network the user gets a
        // toast and stays on this page.
        if (!NetworkHelper.isNetworkConnected(getApplicationContext())) {
            toastMessage(getString(R.string.toast_network));
            return;
        }
        // The page finishes after starting home so that back from the home screen does not return
        // here.
        navigator.navigateHomeActivity(this);
        finish();
    }
}
