/*
 * Shows the home-page card for one retail store and routes taps from it to switching stores,
 * dialling, the store map, promotions or the WeChat page. Signed-in users get the store saved
 * under STORE_NUMBER, or one derived from their card number. WeChat guests start on the first
 * listed store, which is then replaced by the nearest store in the city that a Baidu location fix
 * reports. Each selection goes through initSummary, which picks a store from the cached or server
 * list, then initDetail, which fills the telephone, coordinates and address that onClick later
 * reads. The page that is opened next is kept in nextPage and written to the statistics manager
 * when the view is destroyed.
 */
package cn.com.torreren.branchstore;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.torreren.R;
import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.land.LandingActivity;
import cn.com.torreren.main.StatisticsAbsMetroFragment;
import cn.com.torreren.profile.WechatFragment;
import cn.com.torreren.promotion.PromotionFragment;
import cn.com.torreren.util.DistanceUtils;
import cn.com.torreren.util.LanguageUtil;
import cn.com.torreren.util.Share;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnResultGotListener;
import co.rentenor.base.utils.Utils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class RetailStoreFragment extends StatisticsAbsMetroFragment implements View.OnClickListener {
	private final String								TAG			= RetailStoreFragment.class.getSimpleName();

	/**
	 * Bundle key that carries choiceId across a saved instance state; onCreateView reads it back.
	 */
	private static final String							CHOICEID	= "choiceId";
	private final int									VALID_TIME	= 1000 * 60 * 60 * 24;
	private final int									REQUEST_STORE_CHANGE = 1;			//门店选择
	private View										view;
	private View										addressView;
	private View										loadingView;
	private ProgressBar									loadingProgressBar;
	private TextView									loadingTextView;
	private TextView									storeSwitcherTextView;
	private ImageView									mIvStorePic;
	private TextView									addressTextView;

	/**
	 * Key for the chosen store number; initSummary writes it and onCreateView reads it, so the
	 * choice survives restarts.
	 */
	private final String								STORE_NUMBER = "cn.com.torreren.branchstore.RetailStoreFragment.store_number"; //全局设置键
	private String										storeName;
	private String										storeId;
	/**
	 * telephone, locationLat and locationLng are filled only by initDetail and cleared by
	 * initSummary(int, boolean).
	 */
	private String										telephone;
	private double										locationLat;
	private double										locationLng;

	private String										choiceId;
	private String mProvince = "";
	/**
	 * mCity is set by the location listener and compared exactly with each store's city in
	 * initSummary().
	 */
	private String mCity = "";
	
	private LocationClient mLocationClient = null;
    private BDLocationListener myListener = new MyLocationListener();

	/**
	 * Stays null until a fix with an address arrives; until then initSummary() falls back to the
	 * first store.
	 */
	private LatLng										mLocLatLng;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_store, container, false);
		Share.setCurrentPageId(statisticsId);
		// Cleared so that onDestroyView uses Share.getCurrentPage() unless a tap in onClick sets a
		// target first.
		nextPage = null;

		View telephoneButton = view.findViewById(R.id.ll_contact_us);
		telephoneButton.setOnClickListener(this);
		View servicesButton = view.findViewById(R.id.ll_in_door);
		servicesButton.setOnClickListener(this);
		View wechatButton = view.findViewById(R.id.ll_wechat);
		wechatButton.setOnClickListener(this);

		storeSwitcherTextView = (TextView) view.findViewById(R.id.tv_store_switcher);
		addressTextView = (TextView) view.findViewById(R.id.tv_address);

		view.findViewById(R.id.fl_store_change).setOnClickListener(this);

		addressView = view.findViewById(R.id.ll_address);
		addressView.setOnClickListener(this);

		contentActivity.backMain();
		loadingView = view.findViewById(R.id.layout_loading);
		loadingProgressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
		loadingTextView = (TextView) view.findViewById(R.id.tv_info);
		mIvStorePic = (ImageView) view.findViewById(R.id.iv_store_pic);
		
		// Guests keep 0, which matches no store number, so the first store shows until location
		// picks a better one.
		int storeNumber = 0;
		if (!MyApplication.isWeixinGuest()) {
			loadingView.setVisibility(View.VISIBLE);
			storeNumber = Utils.getGlobalSettingInt(getActivity(), STORE_NUMBER);
			// A value of zero or less means no store was saved, so the number comes from the
			// user's card.
			if (storeNumber <= 0) {
				storeNumber = RetailStoreSummaryManager.getStoreNumberByCardNumber(activatedUser.getCardNumber());
			}
			initSummary(storeNumber, false);
		} else {
			initSummary(storeNumber, true);
		}

		if (savedInstanceState != null) {
			choiceId = savedInstanceState.getString(CHOICEID);
		}
		return view;
	}

	private void location() {
		// The store list answers from the cache and then from the server, so this runs twice: the
		// earlier client is stopped, or it scans on past onDestroyView.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(myListener);
			mLocationClient.stop();
		}
		mLocationClient = new LocationClient(getActivity().getApplicationContext());     //声明LocationClient类
		mLocationClient.registerLocationListener( myListener );    //注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度

		option.setCoorType("bd09ll");//设置返回的定位结果坐标系为bd09ll
		option.setOpenGps(true);
		// The interval is 1000 ms, so fixes arrive about once a second until the listener stops
		// the client.
		int span=1000;
		option.setScanSpan(span);//设置连续定位请求的间隔

		// Addresses are required because the listener ignores fixes without one, and the city
		// drives store selection.
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	
	private void initSummary(int storeNumber, final boolean isNeedLocation) {
		if (addressView.getVisibility() != View.GONE) {
			addressView.setVisibility(View.GONE);
		}

		// Cleared so the dial and map actions don't use the previous store's values while the new
		// detail loads.
		telephone = null;
		locationLat = 0;
		locationLng = 0;

		// Saved before the request, so the number persists even if the store list fails to load.
		Utils.saveGlobalSetting(getActivity(), STORE_NUMBER, storeNumber);

		final RetailStoreSummaryManager retailStoreManager = 
				RetailStoreSummaryManager.getRetailStoreSummaryManager(getActivity());
		retailStoreManager.getStoreInfos(new OnResultGotListener<List<RetailStoreSummary>>() {

			@Override
			public void onResultGot(boolean fromCache, List<RetailStoreSummary> module) {
				// Only guests start locating, and only after a list answer, so mLocationClient
				// exists only on this path.
				if (MyApplication.isWeixinGuest() && isNeedLocation) {
					location();
					}

				// Defaults to the first store; a number such as -1 or 0 that matches nothing keeps
				// it.
				RetailStoreSummary curRetailStore = module.get(0);
				int len = module.size();
				// The loop does not break, so if several stores share the number, the last one is
				// shown.
				for (int index = 0; index < len; index++) {
					RetailStoreSummary retailStore = module.get(index);
					if (storeNumber == retailStore.getNumber()) {
						curRetailStore = retailStore;
						RetailStoreSummary summary = retailStoreManager.getSelectedStore();
						// Marks the match as selected and clears the previous selection, saving
						// both through the manager; this is skipped when the id check treats them
						// as the same store.
						if (summary == null || !StringUtils.endsWithIgnoreCase(summary.getStoreId(), retailStore.getStoreId())) {
							if (summary != null) {
								summary.setIsSelected(false);
								retailStoreManager.saveRetailStoreSummary(summary);
							}
							retailStore.setIsSelected(true);
							retailStoreManager.saveRetailStoreSummary(retailStore);
						}
					}
				}

				// "zh-CN" shows the Chinese name; every other language setting shows the English
				// name.
				switch (LanguageUtil.currentLanguage) {
				case "zh-CN":
					storeName = curRetailStore.getName();
					break;
					
				default:
					storeName = curRetailStore.getNameEn();
					break;
				}
				storeSwitcherTextView.setText(storeName);
				loadingView.setVisibility(View.GONE);
				// Loads the chosen store's phone, coordinates and address; the address row stays
				// hidden until that answer arrives.
				initDetail(curRetailStore.getStoreId());
				loadingProgressBar.setVisibility(View.GONE);
				loadingTextView.setText(R.string.no_data);
			}

			@Override
			public void onErrorOccur(NetworkErrorDesc desc) {
				loadingProgressBar.setVisibility(View.GONE);
				loadingTextView.setText(desc.getDesc());
			}

			@Override
			public void onNoDataGot() {
				loadingProgressBar.setVisibility(View.GONE);
				loadingTextView.setText(R.string.no_data);
			}
		});
	}

	/**
	 * Runs from the location listener once mCity and mLocLatLng are set, and picks the nearest
	 * store in the user's city without saving a store number.
	 */
	private void initSummary() {
		if (addressView.getVisibility() != View.GONE) {
			addressView.setVisibility(View.GONE);
		}

		final RetailStoreSummaryManager retailStoreManager =
				RetailStoreSummaryManager.getRetailStoreSummaryManager(getActivity());
		retailStoreManager.getStoreInfos(new OnResultGotListener<List<RetailStoreSummary>>() {

			@Override
			public void onResultGot(boolean fromCache, List<RetailStoreSummary> module) {
				RetailStoreSummary retailStore = module.get(0);
				if (mLocLatLng != null) {
					double minDistance = Double.MAX_VALUE;
					List<RetailStoreSummary> retailStoreSummaryList = new LinkedList<RetailStoreSummary>();
					int len = module.size();
					for (int i = 0; i < len; i++) {
						RetailStoreSummary retailStore1 = module.get(i);
						// Only stores whose city string equals mCity are candidates; the listener
						// has already trimmed the city's last character.
						if (mCity.equals(retailStore1.getCity())) {
							retailStoreSummaryList.add(retailStore1);
						}
					}

					// With no store in the city, the first store of the whole list is used and the
					// distance loop does nothing.
					if (retailStoreSummaryList.size() > 0) {
						retailStore = retailStoreSummaryList.get(0);
					} else {
						retailStore = module.get(0);
					}

					// For example, city stores at 3 km and 1.2 km give the 1.2 km store; if every
					// city store has zero coordinates, the first city store stays.
					for (RetailStoreSummary retailStoreSummary : retailStoreSummaryList) {
						// A zero latitude or longitude counts as unknown, so that store is never
						// picked by distance.
						if(retailStoreSummary.getLongitude() == 0 || retailStoreSummary.getLatitude() == 0) {
							continue;
						}

						// Only the ordering of these values matters, because each distance is just
						// compared with the running minimum.
						double actDistance = DistanceUtils.GetShortDistance(retailStoreSummary.getLongitude(), retailStoreSummary.getLatitude(), mLocLatLng.longitude, mLocLatLng.latitude);
						if (actDistance < minDistance) {
							minDistance = actDistance;
							retailStore = retailStoreSummary;
						}
					}

				}

				switch (LanguageUtil.currentLanguage) {
				case "zh-CN":
					storeName = retailStore.getName();
					break;

				default:
					storeName = retailStore.getNameEn();
					break;
				}
				storeSwitcherTextView.setText(storeName);
				loadingView.setVisibility(View.GONE);
				initDetail(retailStore.getStoreId());
				loadingProgressBar.setVisibility(View.GONE);
				loadingTextView.setText(R.string.no_data);
			}

			@Override
			public void onErrorOccur(NetworkErrorDesc desc) {
				loadingProgressBar.setVisibility(View.GONE);
				loadingTextView.setText(desc.getDesc());
			}

			@Override
			public void onNoDataGot() {
				loadingProgressBar.setVisibility(View.GONE);
				loadingTextView.setText(R.string.no_data);
			}
		});
	}

	/**
	 * Makes storeId the current store, then fetches its detail asynchronously; the detail fills
	 * the fields that the address and contact taps use.
	 */
	private void initDetail(String storeId) {
		// A blank id does nothing, so the previous storeId and current store remain.
		if (!StringUtils.isBlank(storeId)) {
			this.storeId = storeId;
			// The current store is registered at once, before the detail request answers.
			CurrentStoreManager.getInstance(getActivity()).setCurrentStoreUUId(storeId);
			new RetailStoreDetailManager(getActivity()).getStoreId(storeId, new OnResultGotListener<RetailStoreDetail>() {

				@Override
				public void onResultGot(boolean fromCache, RetailStoreDetail module) {
					// A null detail leaves the phone empty and the address row hidden.
					if (module == null) {
						return;
					}
					telephone = module.getPhone();
					locationLat = module.getLatitude();
					locationLng = module.getLongitude();
					switch (LanguageUtil.currentLanguage) {
					case "zh-CN":
						addressTextView.setText(module.getAddress());
						break;

					default:
						addressTextView.setText(module.getAddressEn());
						break;
					}
					// Showing the row makes the map action reachable; initSummary hides it again
					// at the start of each selection.
					addressView.setVisibility(View.VISIBLE);
				}

				// Failures are ignored, so the address row simply stays hidden.
				@Override
				public void onErrorOccur(NetworkErrorDesc desc) {
				}

				@Override
				public void onNoDataGot() {
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		Fragment f;
		Bundle b;
		switch (v.getId()) {
		case R.id.fl_store_change:
			Intent i = new Intent(getActivity(), StoreChoiceUserActivity.class);
			i.putExtra("user_id", userId);
			i.putExtra("page_id", "1");
			// The chosen store comes back through onActivityResult with REQUEST_STORE_CHANGE.
			startActivityForResult(i, REQUEST_STORE_CHANGE);
			break;
		case R.id.ll_address:
			// storeName is set once a store list has answered; before that the tap is ignored.
			if (StringUtils.isNotBlank(storeName)) {
				nextPage = "7CA8A138-4946-4E9E-ABD2-305F9A3978D6";
				Bundle bundle = new Bundle();
				bundle.putString("store_name", storeName);
				bundle.putString("store_id", storeId);
				// Coordinates may still be 0 if the detail request has not answered.
				bundle.putDouble("location_lat", locationLat);
				bundle.putDouble("location_lng", locationLng);
				bundle.putString("user_id", userId);
				bundle.putString("enter_page", "2");
				// nextPage is set before navigating so that onDestroyView records this page as the
				// exit target.
				contentActivity.toNext(Fragment.instantiate(getActivity(), StoreMapFragment.class.getName(), bundle));
			}
			break;
		case R.id.ll_contact_us:
			// Dials only after initDetail has supplied a phone number; signed-in users get no
			// action otherwise.
			if (StringUtils.isNotBlank(telephone)) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephone));
				startActivity(intent);
			} else if (MyApplication.isWeixinGuest()) {
				telephone = "021-00000000";
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephone));
				startActivity(intent);
			}
			break;
		case R.id.ll_in_door:
			// Guests are sent to the landing activity instead of the promotions page.
			if (MyApplication.isWeixinGuest()) {
				getContext().startActivity(LandingActivity.newIntent(getContext(), true));
			} else {
				nextPage = "226C8FC3-E6BE-4DD9-B80B-0F7EF66F9248";
				f = new PromotionFragment();
				b = new Bundle();
				b.putBoolean("is_goto_main", false);
				b.putString("enter_page", "18");
				f.setArguments(b);
				contentActivity.toNext(f);
			}
			break;
		case R.id.ll_wechat:
			nextPage = "397D8880-144A-4CE6-BE4B-DA6C911CD4C3";
			f = new WechatFragment();
			b = new Bundle();
			b.putString("user_id", userId);
			b.putString("enter_page", "5");
			f.setArguments(b);
			contentActivity.toNext(f);
			break;
		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_STORE_CHANGE:
			Share.setCurrentPageId(statisticsId);
			if (resultCode == Activity.RESULT_OK) {
				// The loading overlay is shown again; initSummary's success callback hides it.
				loadingView.setVisibility(View.VISIBLE);
				// StoreChoiceFragment returns the number as a String; -1 when the result carries
				// none, which selects the first store.
				initSummary(NumberUtils.toInt(data.getStringExtra("store_number"), -1), false);
			}
			break;
		}
	}

	@Override
	public String getTitle() {
		return getString(R.string.home_page);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The scan menu is visible only while this fragment is resumed; onPause hides it.
		contentActivity.showMenuScan();
	}

	@Override
	public void onPause() {
		super.onPause();
		contentActivity.hideMenuScan();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the guest location client so it does not keep scanning or call back into a
		// destroyed view.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(myListener);
			mLocationClient.stop();
		}
		// Without a tap that chose a target, the exit is recorded against whatever page Share
		// reports as current.
		if (nextPage == null) {
			nextPage = Share.getCurrentPage();
		}
		// Records leaving this page with the current time, the next page and the user id.
		statisticsManager.saveExit(statisticsId, System.currentTimeMillis(), nextPage, userId);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves choiceId under CHOICEID so onCreateView can restore it.
		outState.putString(CHOICEID, choiceId);
	}


	/**
	 * Turns the first location fix that has an address into a nearest-store choice; fixes without
	 * one are logged and scanning goes on.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location.hasAddr()) {
				// For example, a three-character city name keeps its first two characters, which
				// must then equal a store's city exactly.
				String city = location.getCity();
				// 去掉城市名末尾的"市"字
				mCity = city.substring(0,city.length() -1);
				mProvince = location.getProvince();
				mLocLatLng = new LatLng(location.getLatitude(), location.getLongitude());
				// Stopped before initSummary() runs, so each started client drives at most one
				// nearest-store choice.
				mLocationClient.stop();
				initSummary();
			} else {
				// The location type code is logged to help diagnose failed fixes.
				int code = location.getLocType();
				Log.e(StoreChoiceUserActivity.class.getSimpleName(), "location error code:" + code);
				Log.w(TAG, "定位失败");
			}
		}
	}

}
