/*
 * Base scanner fragment that captures the hosting ContentActivity, the entry page id from its
 * arguments and the active user's id when it is attached. When a barcode decodes, it builds a
 * lookup URL from the format and text and opens it in UrlLoadActivity. Arguments must be set
 * before attaching, since initPageId runs inside onAttach.
 */
package cn.com.torreren.starfarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.torreren.ContentActivity;
import cn.com.torreren.R;
import cn.com.torreren.model.UserProfile;
import cn.com.torreren.profile.UserManager;
import cn.com.torreren.service.StarFarmService;
import cn.com.torreren.url.UrlLoadActivity;
import cn.com.torreren.util.StringUtils;
import cn.com.torreren.util.statistics.StatisticsManager;

import com.google.zxing.BarcodeFormat;

import org.zero.zxing.zxing.view.DecodeFragment;

/**
 * 星农圃扫码父界面
 */
public class StarFarmDecodeFragment extends DecodeFragment {
	protected ContentActivity contentActivity;
	protected String userId;
	protected String pageId;
	public static final String ENTER_PAGE = "enter_page";
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the host is not a ContentActivity, the cast failure is swallowed and
			// contentActivity stays null.
			contentActivity = (ContentActivity) activity;
		} catch (ClassCastException e) {
			
		}
		
		initPageId();
		
		UserManager mUserManager = UserManager.getInstance(contentActivity);
		
		UserProfile user = mUserManager.getActivatedUser();
		// userId stays null unless there is an activated user with a non-empty id.
		if (user != null && !StringUtils.isEmpty(user.getUserId()))
			userId = user.getUserId();
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	protected void dealParseBarcodeSuc(BarcodeFormat type, String data) {
		// 1、拼接扫码URL
		//2、跳转至UrlLoadActivity
		Intent intent = UrlLoadActivity.newIntent(getActivity(), getString(R.string.traceable_system), StarFarmService.getUrl(type, data));
		startActivity(intent);
	};
	
	protected long startEnterTime;
	
	@Override
	public void onResume() {
		super.onResume();
		// Reset on every resume and protected, so subclasses can read when the screen was last
		// shown.
		startEnterTime = System.currentTimeMillis();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		System.currentTimeMillis();
		StatisticsManager.getInstance(contentActivity);
	}
	
	protected void initPageId() {
		if (getArguments() != null) {
			// pageId stays null when the fragment has no arguments.
			pageId = getArguments().getString(ENTER_PAGE);
		}
	}
}
