/*
 * Shows the page named by the "link" extra in an in-app WebView, under a toolbar titled by the
 * "title" extra. For links starting with "http", onCreate stores a time two hours ahead in the
 * private "Metro" preferences, keyed by the "beaconId" extra, and keeps the link as detailUrl.
 * init then loads that URL only when the network is connected. onDestroy detaches and destroys the
 * WebView.
 */
package cn.com.torreren;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.torreren.base.BaseUserActivity;
import cn.com.torreren.util.StringUtils;
import cn.com.torreren.widget.ProgressBarWebView;

import co.rentenor.base.net.NetworkHelper;

public class WebActivity extends BaseUserActivity {
	private String detailUrl;
	private String title;
	@BindView(R.id.wv_promotion_detail)
	ProgressBarWebView wvPromotionDetail;
	@BindView(R.id.toolbar_common_title)
	TextView toolbarTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		ButterKnife.bind(this);
		Intent intent = getIntent();
		String linkTem = intent.getStringExtra("link");
		title = intent.getStringExtra("title");
		initToolbar();
		// Links not starting with "http" leave detailUrl null and store no timestamp.
		if (linkTem != null && linkTem.startsWith("http")) {
			String beaconId = intent.getStringExtra("beaconId");
			SharedPreferences sp = getSharedPreferences("Metro", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			// 1000 * 60 * 60 * 2 is 7,200,000 ms, so the stored value is the current time plus two
			// hours.
			edit.putLong(beaconId, System.currentTimeMillis() + 1000 * 60 * 60 * 2);
			// commit writes synchronously, so the value is on disk before the page starts loading.
			edit.commit();
			detailUrl = linkTem;
		}
		init();
	}

	private void initToolbar() {
		// Without a title extra, the toolbar keeps the text from the layout.
		if (!StringUtils.isEmpty(title)) {
			toolbarTitle.setText(title);
		}

	}

	@OnClick({R.id.toolbar_friend_back, R.id.toolbar_common_back, R.id.toolbar_common_back_rl})
	void backClick() {
		finish();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void init() {
		// Offline, only a toast appears and nothing is loaded.
		if (!NetworkHelper.isNetworkConnected(this)) {
			Toast.makeText(this, R.string.toast_network, Toast.LENGTH_SHORT).show();
		} else {
			wvPromotionDetail.getSettings().setJavaScriptEnabled(true);
			wvPromotionDetail.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			wvPromotionDetail.loadUrl(detailUrl);
		}


	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The container is emptied first so the WebView is off the window before destroy. Nulling
		// the field makes a repeated call skip this block.
		if (wvPromotionDetail != null) {
			LinearLayout rl_container = (LinearLayout) findViewById(R.id.rl_container);
			rl_container.removeAllViews();
			wvPromotionDetail.removeAllViews();
			wvPromotionDetail.destroy();
			wvPromotionDetail = null;
		}
	}
}
