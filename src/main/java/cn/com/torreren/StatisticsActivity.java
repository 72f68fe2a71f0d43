/*
 * Base activity that logs how long a page is on screen. onCreate resolves the user and page ids,
 * onStart stamps the entry time, and onStop saves the interval through StatisticsManager.
 * Subclasses get these values through the protected fields.
 */
package cn.com.torreren;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;

import cn.com.torreren.model.UserProfile;
import cn.com.torreren.profile.UserManager;
import cn.com.torreren.util.StringUtils;
import cn.com.torreren.util.statistics.StatisticsManager;

/**
 * 用于统计用户在每个页面停留时间的基类
 */
public class StatisticsActivity extends AppCompatActivity {
	public final static String USER_ID = "user_id";
	public final static String PAGE_ID = "page_id";
	protected StatisticsManager statisticsManager;
	protected String userId = "";
	protected String pageId;
	protected long startEnterTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		statisticsManager = StatisticsManager.getInstance(this);
		// The "user_id" extra wins. The activated user's id is used only when the extra is missing
		// or empty, and if there is no such user, userId keeps the extra's null or empty value.
		userId = getIntent().getStringExtra(USER_ID);
		if (TextUtils.isEmpty(userId)) {
			UserProfile activatedUser;
			UserManager userManager = UserManager.getInstance(this);
			activatedUser = userManager.getActivatedUser();
			if (activatedUser != null) {
				if (!StringUtils.isEmpty(activatedUser.getUserId())) {
					userId = activatedUser.getUserId();
				}
			}
		}
		// page_id has no fallback; without the extra, null is what onStop logs.
		pageId = getIntent().getStringExtra(PAGE_ID);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes and reports the item as handled; every other item goes to the superclass.
		boolean onback = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				onback = true;
				finish();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return onback;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Set on every onStart, so each return to the page opens a new interval that onStop
		// closes.
		startEnterTime = System.currentTimeMillis();
	}

	/**
	 * Records the stay on this page, from onStart until now.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		statisticsManager.saveEnterExitNew(userId, startEnterTime, System.currentTimeMillis(), 0, pageId, "");
	}
}
