/*
 * Shows the result of a scan as a web page in a WebView under a titled toolbar. onCreate reads the
 * title, URL and page id from the intent built by newIntent and the member type from preferences,
 * then init loads the URL if the device is online. Links with WeChat, Alipay, mail or phone
 * schemes go to the system, and everything else stays in the WebView. The back paths close the
 * screen and report RESULT_OK unless the member type is "LP".
 */
package cn.com.torreren.url;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserActivity;
import cn.com.torreren.util.CameralUtil;
import cn.com.torreren.util.view.WebViewUtils;
import cn.com.torreren.widget.ProgressBarWebView;

import co.rentenor.base.net.NetworkHelper;

public class ScanResultActivity extends BaseUserActivity {
    @BindView(R.id.toolbar_common_title)
    TextView toolbarTitle;
    @BindView(R.id.webview)
    ProgressBarWebView webView;

    private String mUrl = "";
    private String mTitle = "";
    /**
     * Only the value "LP" changes behaviour: it keeps the back paths from setting RESULT_OK.
     */
    private String memberType = ""; // 用户类型

    /**
     * The page_id extra is read into the inherited pageId field in onCreate.
     */
    public static final Intent newIntent(Context packageContext, String title, String url, String pageId) {
        Intent intent = new Intent(packageContext, ScanResultActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("page_id", pageId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanresult);
        ButterKnife.bind(this);
        mTitle = getIntent().getStringExtra("title");
        mUrl = getIntent().getStringExtra("url");
        pageId = getIntent().getStringExtra("page_id");
        memberType = getSharedPreferences("Metro", 0).getString("memberType", "");

        initToolbar();
        init();
    }

    private void initToolbar() {
        toolbarTitle.setText(mTitle);
    }

    @Override
    public void onBackPressed() {
        // Non-LP members return RESULT_OK to the caller; "LP" members leave the default
        // RESULT_CANCELED.
        if (!"LP".equals(memberType)) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @OnClick(R.id.imageview_scan)
    void onScanClick() {
        // When the camera is usable, the scanner is opened with "29". This screen finishes in both
        // cases, so without a usable camera the tap just closes it.
        boolean isCanUse = CameralUtil.isCanUseCamara();
        if (isCanUse) {
            navigator.navigateScan(this, "29");
        }
        finish();
    }

    /**
     * All three ids close the screen the same way the back key does.
     */
    @OnClick({R.id.toolbar_common_back, R.id.imageView_toolbar_backTrans, R.id.imageView_toolbar_scan})
    void backClick() {
        if (!"LP".equals(memberType)) {
            setResult(RESULT_OK);
        }
        finish();
    }

    private void init() {
        // When offline, only a toast is shown and nothing is loaded.
        if (!NetworkHelper.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.toast_network, Toast.LENGTH_SHORT).show();
        } else {
            // On Android 6.0 and up, only the coarse permission is checked, but both location
            // permissions are requested with code 1, and loading does not wait for the answer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionCheck = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                }
            }
            final WebSettings webSettings = webView.getSettings();
            WebViewUtils.setWebSetting(webSettings, getApplicationContext());

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                    // app schemes are handed to the system, everything else loads in place
                    try {
                        if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("mailto:")
                                || url.startsWith("tel:")) {
                            // If no installed app handles the scheme, startActivity throws and the
                            // catch returns false, leaving the URL to the WebView.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        }
                    } catch (Exception e) {
                        return false;
                    }

                    // Loading in place keeps every other link inside this screen instead of an
                    // external browser.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                }

            });
            webView.loadUrl(mUrl);
        }
    }
}
