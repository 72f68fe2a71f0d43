/*
 * Abstract base for fragments shown in a ContentActivity. On attach it captures the host and the
 * active user, and on create it works out guest status and the statistics manager. On each resume
 * it pushes the subclass's title to the host's action bar.
 */
package cn.com.torreren.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.torreren.ContentActivity;
import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.model.UserProfile;
import cn.com.torreren.profile.UserManager;
import cn.com.torreren.util.statistics.Statistics;
import cn.com.torreren.util.statistics.StatisticsManager;

import org.apache.commons.lang3.StringUtils;

public abstract class AbsMetroFragment extends Fragment implements Statistics.PageId {
	protected Context mContext;
	protected ContentActivity contentActivity;
	protected UserProfile activatedUser;
	protected StatisticsManager statisticsManager;
	protected boolean isGuest;
	protected UserManager userManager;

	protected String nextPage;
	protected String userId;
	protected String statisticsId;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// Stays null for any other host, which is why onResume checks it before setting the
			// title.
			contentActivity = (ContentActivity) activity;
		} catch (ClassCastException e) {
			// host is not a ContentActivity
		}

		activatedUser = MyApplication.get_curUserProfile();
		userManager = UserManager.getInstance(getActivity());
		// Overwrites the value read from the application just above, so the UserManager's active
		// user is the one kept; with no user, userId becomes an empty string.
		activatedUser = userManager.getActivatedUser();
		userId = activatedUser == null ? "" : activatedUser.getUserId();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		statisticsManager = StatisticsManager.getInstance(getActivity());
		// Depends on onAttach having run first; a user whose login account is blank, such as only
		// spaces, counts as a guest just like no user at all.
		isGuest = activatedUser == null
				|| StringUtils.isBlank(activatedUser.getLoginAccount());
	}


	@Override
	public void onResume() {
		super.onResume();
		if (getTitle() != null && contentActivity != null)
			contentActivity.setActionBarTitle(getTitle());
	}

	public void setStatisticsId(String statisticsId) {
		this.statisticsId = statisticsId;
	}

	public abstract String getTitle();

}
