/*
 * Shows a titled page whose URL is loaded by a UrlLoadFragment in the web view container; the
 * title, URL and optional page id come from the intent. A back press normally just finishes. When
 * the page id is "28" it continues into the app instead: a WeChat guest first gets a WeChat login
 * request and then HomeActivity, and everyone else goes straight to HomeActivity. The toolbar
 * back, title and setting views all just finish.
 */
package cn.com.torreren.url;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

public class ClauseActivity extends BaseUserActivity {
    private String mTitle;
    private UrlLoadFragment mUrlLoadFragment;

    @BindView(R.id.toolbar_common_title)
    TextView toolbarTitle;

    private  String mUrl;

    public  static final Intent newIntent(Context packageContext, String title, String url, String pageId) {
        Intent intent = new Intent(packageContext,ClauseActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("page_id", pageId);
        return intent;
    }

    /**
     * This variant carries no page_id, so onCreate falls back to "no" and back press simply
     * finishes.
     */
    public  static final Intent newIntent(Context packageContext, String title, String url) {
        Intent intent = new Intent(packageContext,ClauseActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_clause);
        ButterKnife.bind(this);

        mTitle = getIntent().getStringExtra("title");
        pageId = getIntent().getStringExtra("page_id");
        // With the "no" default, pageId is never empty afterwards, and the "28" check in
        // onBackPressed fails for intents that had no id.
        if(StringUtils.isEmpty(pageId)) {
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
    	if ("28".equals(pageId)){
    		startApp();
    		
    	}else{
    		finish();    		
    	}
    }

    @OnClick({R.id.toolbar_back, R.id.toolbar_common_title, R.id.toolbar_setting})
    void backClick() {
        finish();
    }

    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // A fragment restored after recreation is reused, and the URL is read and a new fragment
        // added only when none exists, so web views don't stack up.
        mUrlLoadFragment = (UrlLoadFragment) fm.findFragmentById(R.id.fl_webview);

        if(mUrlLoadFragment == null) {
            mUrl = getIntent().getStringExtra("url");
            mUrlLoadFragment = UrlLoadFragment.newInstance(mUrl);
            fm.beginTransaction().add(R.id.fl_webview, mUrlLoadFragment).commit();
        }
    }
    
    private void startApp() {
        // The flag stops repeated back presses from starting HomeActivity or the WeChat login
        // request a second time.
        if (isJumpHome) {
            return;
        }
        isJumpHome = true;
        if(MyApplication.isWeixinGuest()) {
            weChatLogin(MyApplication.getThirdPartMode());
        }else {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }

    }
    private void weChatLogin(ThirdPartMode thirdPartMode) {
        userManager.setUrl(HttpHelper.Login.weChatLogin());
        // On success the profile is stored and statistics uploaded before going home. Errors and
        // empty responses still go home, but with no profile, so push settings are left unchanged.
        userManager.weChatLogin( thirdPartMode, new OnResultGotListener<UserProfile>() {
            @Override
            public void onResultGot(boolean fromCache, UserProfile module) {
                MyApplication.set_curUserProfile(module);
                MyApplication.getInstance().uploadStatics();
                jumpToHome(module);
                finish();
            }

            @Override
            public void onErrorOccur(NetworkErrorDesc desc) {
                jumpToHome(null);
            }

            @Override
            public void onNoDataGot() {
                jumpToHome(null);
            }
        });
    }
    private void jumpToHome(UserProfile userProfile) {
        // The push preference is initialized from the profile only when a profile was actually
        // returned.
        if (userProfile != null) {
            Share.initPushEnable(userProfile.getAllowPush());
        }

        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    private boolean isJumpHome;
    private boolean isJumpLand;

    private void jumpToLand(Intent intent) {
        if (!isJumpLand) {
            isJumpLand = true;
            startActivity(intent);
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


}
