/*
 * Shows a promotion web page whose URL arrives in the "promotion_detail" intent extra, and logs
 * page enter and exit events through StatisticsManager. The "is_tips" extra switches between
 * promotion mode and tips mode: it sets the title, hides or wires the tips link, and picks the
 * page ids passed to the statistics calls. Tapping the tips link opens this same activity in tips
 * mode with request code 9, and returning from it records a fresh enter. landId, returned by
 * saveEnter, must be set before saveExit uses it in onClick and onDestroy.
 */
package cn.com.torreren.land;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.torreren.R;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.util.LanguageUtil;
import cn.com.torreren.util.statistics.Statistics;
import cn.com.torreren.util.statistics.StatisticsManager;

import org.apache.commons.lang3.StringUtils;

public class GuestPromotionDetailActivity extends AppCompatActivity implements View.OnClickListener, Statistics.PageId {

    private WebView wvPromotionDetail;
    /**
     * Required; an absent or empty value makes onCreate call finish().
     */
    private String detailUrl;
    private ProgressBar loadingProgressBar;
    private boolean isTips;
    private TextView tipsTextView;
    /**
     * The identifier returned by the latest saveEnter, passed back to the matching saveExit.
     */
    private String landId;
    private StatisticsManager statisticsManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtil.setLanguage(getApplicationContext());
        setContentView(R.layout.guest_promotion_detail);
        Intent intent = getIntent();
        detailUrl = intent.getStringExtra("promotion_detail");
        isTips = intent.getBooleanExtra("is_tips", false);
        if (StringUtils.isEmpty(detailUrl)) {
            finish();
        }
        statisticsManager = StatisticsManager.getInstance(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(R.drawable.rectangle_solid_metro_blue);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        tipsTextView = (TextView) findViewById(R.id.tv_tips);
        if (isTips) {
            actionBar.setTitle(R.string.dialog_title);//tips
            // Hiding the link in tips mode keeps a tips page from opening another tips page.
            tipsTextView.setVisibility(View.GONE);
            landId = statisticsManager.saveEnter(System.currentTimeMillis(), "E16982BF-D38B-459A-A194-7CA3EA21C999", "");
        } else {
            actionBar.setTitle(R.string.promotion_detail_mail);//promotion detail
            tipsTextView.setOnClickListener(this);
            landId = statisticsManager.saveEnter(System.currentTimeMillis(), "779878F4-C578-4CA0-A50E-27F70373EE9B", "");
        }

        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init() {
        loadingProgressBar = (ProgressBar) findViewById(R.id.pb_loading);
        wvPromotionDetail = ((WebView) findViewById(R.id.wv_promotion_detail));
        wvPromotionDetail.getSettings().setJavaScriptEnabled(true);
        wvPromotionDetail.loadUrl(detailUrl);
        // The spinner stays visible until a page finishes loading, then is hidden.
        wvPromotionDetail.setWebViewClient(new WebViewClient() {
            @Override public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingProgressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow simply closes this screen; other items fall through to the
            // superclass.
            case android.R.id.home: // 点击返回图标事件
                finish();
                return true;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        if (isTips) {
            statisticsManager.saveExit(landId, System.currentTimeMillis(), "779878F4-C578-4CA0-A50E-27F70373EE9B", "");
        } else {
            statisticsManager.saveExit(landId, System.currentTimeMillis(), "D70BEABE-A83F-4133-8ABF-86EDD9CDA08C", "");
        }
        super.onDestroy();
        // The WebView is detached from its parent layout and from its own children before
        // destroy(), and the field is nulled so nothing uses the destroyed view.
        if (wvPromotionDetail != null) {
            RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rl_container);
            rootLayout.removeAllViews();
            wvPromotionDetail.removeAllViews();
            wvPromotionDetail.destroy();
            wvPromotionDetail = null;
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Matches the request code used when opening the tips page. The new enter id replaces
            // landId, so the next exit pairs with it.
            case 9:
                landId = statisticsManager.saveEnter(System.currentTimeMillis(), "779878F4-C578-4CA0-A50E-27F70373EE9B", "");
                break;
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tips: {
                Intent intent = new Intent(this, GuestPromotionDetailActivity.class);
                intent.putExtra("is_tips", true);
                // Only "zh-CN" selects the Chinese tips URL; any other language, for example "en",
                // gets the English one.
                switch (LanguageUtil.currentLanguage) {
                    case "zh-CN":
                        intent.putExtra("promotion_detail", HttpHelper.Member.getGuestPromotionTips());
                        break;
                    default: //英文
                        intent.putExtra("promotion_detail", HttpHelper.Member.getGuestPromotionTipsEn());
                }
                startActivityForResult(intent, 9);
                // Recorded after the tips page starts, which closes this page's visit while tips
                // are shown; onActivityResult opens a new visit on return.
                statisticsManager
                        .saveExit(landId, System.currentTimeMillis(), "E16982BF-D38B-459A-A194-7CA3EA21C999", "");
            }
            break;
            default:
        }
    }
}
