/*
 * Hosts a UrlLoadFragment that loads the URL from the intent; this screen only sets the title and
 * handles back. The page id decides what back does: with "28" it goes to the home screen through
 * startApp, and otherwise it simply finishes. startApp runs once. For a WeChat guest it logs in
 * first and passes the profile on; for others it resets the third-party mode. Each path ends in
 * jumpToHome, which starts HomeActivity after a short delay and finishes.
 */
package cn.com.torreren.url;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserActivity;
import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.home.HomeActivity;
import cn.com.torreren.model.UserProfile;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.thirdpartlogin.ThirdPartMode;
import cn.com.torreren.util.Share;
import cn.com.torreren.util.StringUtils;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnResultGotListener;

/**
 * 加载url的Activity
 */
public class UrlLoadActivity extends BaseUserActivity {

    @BindView(R.id.toolbar_common_title)
    TextView toolbarTitle;

    /**
     * Delay in milliseconds before HomeActivity is started.
     */
    private final long ACTIVATE_TIME = 200;

    private String mTitle;
    private String mUrl;

    private UrlLoadFragment mUrlLoadFragment;

    /**
     * Set on the first startApp call so that repeated back presses don't start the login or
     * HomeActivity twice.
     */
    private boolean isJumpHome;
    private boolean isJumpLand;

    public static final Intent newIntent(Context packageContext, String title, String url, String pageId) {
        Intent intent = new Intent(packageContext, UrlLoadActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("page_id", pageId);
        return intent;
    }

    /**
     * Leaves out page_id, so onCreate falls back to "no" and back simply finishes.
     */
    public static final Intent newIntent(Context packageContext, String title, String url) {
        Intent intent = new Intent(packageContext, UrlLoadActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_second_category);
        ButterKnife.bind(this);
        mTitle = getIntent().getStringExtra("title");
        pageId = getIntent().getStringExtra("page_id");
        // A missing or empty page id becomes "no", which never matches "28".
        if (StringUtils.isEmpty(pageId)) {
            pageId = "no";
        }
        initActionBar();
        initFragment();
    }

    private void initActionBar() {
        toolbarTitle.setText(mTitle);
    }

    @Override
    public void onBackPressed() {
        if ("28".equals(pageId)) {
            startApp();
        } else {
            finish();
        }
    }

    @OnClick({R.id.toolbar_common_back, R.id.imageView_toolbar_backTrans, R.id.imageView_toolbar_scan})
    void backClick() {
        if ("28".equals(pageId)) {
            startApp();
        } else {
            finish();
        }
    }

    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the FragmentManager restores the fragment into fl_webview,
        // so it is reused instead of a second one being added; the URL is read only when a new
        // fragment is created.
        mUrlLoadFragment = (UrlLoadFragment) fm.findFragmentById(R.id.fl_webview);
        if (mUrlLoadFragment == null) {
            mUrl = getIntent().getStringExtra("url");
            mUrlLoadFragment = UrlLoadFragment.newInstance(mUrl);
            fm.beginTransaction().add(R.id.fl_webview, mUrlLoadFragment).commit();
        }
    }

    private void startApp() {
        if (isJumpHome) {
            return;
        }
        isJumpHome = true;
        if (MyApplication.isWeixinGuest()) {
            // 微信用户
            weChatLogin(MyApplication.getThirdPartMode());
        } else {
            MyApplication.setThirdPartMode(new ThirdPartMode());
            jumpToHome(null);
        }
    }

    private void weChatLogin(final ThirdPartMode thirdPartMode) {
        userManager.setUrl(HttpHelper.Login.weChatLogin());
        userManager.weChatLogin(thirdPartMode, new OnResultGotListener<UserProfile>() {
            @Override
            public void onResultGot(boolean fromCache, UserProfile module) {
                // On success the profile becomes the current user before HomeActivity is opened
                // with it.
                MyApplication.set_curUserProfile(module);
                MyApplication.getInstance().uploadStatics();
                jumpToHome(module);
                finish();
            }

            @Override
            public void onErrorOccur(NetworkErrorDesc desc) {
                // A login error still leads to the home screen, just without a profile.
                jumpToHome(null);
            }

            @Override
            public void onNoDataGot() {
                jumpToHome(null);
            }
        });
    }

    private void jumpToHome(UserProfile userProfile) {
        if (userProfile != null) {
            // The push setting from the profile is applied only when a login produced one.
            Share.initPushEnable(userProfile.getAllowPush());
        }
        Intent intent = new Intent(this, HomeActivity.class);
        startAtivityDelay(intent);
    }

    private void startAtivityDelay(final Intent intent) {
        // Handler() binds to the calling thread's looper, here the main thread, so the start runs
        // there 200 ms later; finishing right after startActivity keeps this screen out of the
        // back stack.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
                finish();
            }
        }, ACTIVATE_TIME);
    }
}
