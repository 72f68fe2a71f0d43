/*
 * Barcode scanner screen built on DecodeActivity. It routes each decoded result by the "from_page"
 * extra read in onCreate. Code "29" posts the text over EventBus or opens ScanResultActivity, and
 * code "21" hands the text back to the caller as an activity result. Separately, the time between
 * onResume and onPause is logged as a visit to page "35", using the user id that initStaticsPage
 * collects.
 */
package cn.com.torreren;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.bean.EventBarMsg;
import cn.com.torreren.model.UserProfile;
import cn.com.torreren.profile.UserManager;
import cn.com.torreren.service.StarFarmService;
import cn.com.torreren.url.ScanResultActivity;
import cn.com.torreren.util.LanguageUtil;
import cn.com.torreren.util.StringUtils;
import cn.com.torreren.util.statistics.StatisticsManager;

import com.google.zxing.BarcodeFormat;

import org.greenrobot.eventbus.EventBus;
import org.zero.zxing.zxing.DecodeActivity;

public class ScanCodeActivity extends DecodeActivity {
	private UserManager userManager;
	private UserProfile activatedUser;
	private String pageId;
	private String userId;
	private StatisticsManager statisticsManager;
	private long startEnterTime;

	public static final Intent newIntent(Context packageContext) {
		Intent intent = new Intent(packageContext, ScanCodeActivity.class);
		return intent;
	}
	private String actionId = "";
	private String fromPage = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LanguageUtil.setLanguage(getApplicationContext());
		initStaticsPage();
		fromPage = getIntent().getStringExtra("from_page");
	}


	@Override
	protected void dealParseBarcodeSuc(BarcodeFormat barcodeFormat, String msg) {
		// Caller "29" is split by format: EAN-13 and QR codes feed EventBarMsg or
		// ScanResultActivity, and every other format opens the URL that StarFarmService builds
		// from the format and text.
		if ("29".equals(fromPage)) {
			if (barcodeFormat.equals(BarcodeFormat.EAN_13)) {
				// An empty EAN-13 text neither posts nor finishes, so the scanner stays open.
				if (!StringUtils.isEmpty(msg)) {
					EventBus.getDefault().post(new EventBarMsg(1, msg));
					finish();
				}
			} else if (barcodeFormat.equals(BarcodeFormat.QR_CODE)) {
				// Text containing "http" anywhere, not only as a prefix, is opened as a link.
				// Empty or other text goes out as EventBarMsg type 0, and both paths then finish.
				if (!StringUtils.isEmpty(msg) && msg.contains("http")) {
					startActivity(ScanResultActivity.newIntent(this, getString(R.string.scan), msg, "no"));
				} else {
					EventBus.getDefault().post(new EventBarMsg(0, msg));
				}
				finish();
			} else {
				startActivity(ScanResultActivity.newIntent(this,
						getString(R.string.traceable_system), StarFarmService
								.getUrl(barcodeFormat, msg), "16"));
				finish();
			}
		} else if ("21".equals(fromPage)) {
			Intent intent = new Intent();
			intent.putExtra("scan_code", msg);
			setResult(RESULT_OK, intent);
			finish();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Restamped on each resume, so every visible stretch is logged as its own interval.
		startEnterTime = System.currentTimeMillis();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// userId stays null when there is no activated user with a non-empty id, and actionId is
		// the empty string this class sets.
		statisticsManager.saveEnterExitNew(userId, startEnterTime, System.currentTimeMillis(), 0, pageId,
				actionId);
	}

	/**
	 * Prepares what onPause logs: the statistics manager, the activated user's id and the fixed
	 * page id.
	 */
	private void initStaticsPage() {
		statisticsManager = StatisticsManager.getInstance(this);
		activatedUser = MyApplication.get_curUserProfile();
		userManager = UserManager.getInstance(this);
		activatedUser = userManager.getActivatedUser();
		if (activatedUser != null) {
			if (!StringUtils.isEmpty(activatedUser.getUserId())) {
				userId = activatedUser.getUserId();
			}
		}
		pageId = "35";
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		// Returns true for every item, so no menu selection reaches the superclass handler.
		return true;
	}
}
