/*
 * Counts menu clicks per store in a shared singleton and can reload or flatten them as JSON. Each
 * clickX method passes a fixed row index to count. count fetches or creates that store's table (a
 * copy of clickCount's menu codes with zero counts) and increments column 1. restoreCount reads
 * the click_count setting and maps each saved menu code back to its row through a switch.
 * commitCount, when a card number is active, emits every row of every store as store/menu/counter,
 * and otherwise resets memory and the saved settings.
 */
package cn.com.torreren.util;

import android.content.Context;

import cn.com.torreren.profile.UserManager;

import co.rentenor.base.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralStatistics {
	/**
	 * *_INDEX values are row positions in clickCount and in every per-store table, so they must
	 * follow its row order; HOME_INDEX 0 is the {MENU_HOME, 0} row.
	 */
	private static final int HOME_INDEX = 0;
	private static final int STORE_INDEX = 1;
	private static final int CALL_INDEX = 2;
	private static final int INDOOR_MAP_INDEX = 3;
	private static final int WECHAT_INDEX = 4;
	private static final int PROMOTION_INDEX = 5;
	private static final int FOOD_NONFOOD_INDEX = 6;
	private static final int SPECIAL_OFFERS_INDEX = 7;
	private static final int HOT_OFFERS_INDEX = 8;
	private static final int MY_METRO_INDEX = 9;
	private static final int METRO_CARD_INDEX = 10;
	private static final int SHOPPING_LIST_INDEX = 11;
	private static final int SETTINGS_INDEX = 12;
	private static final int LANGUAGE_INDEX = 13;
	private static final int UPDATE_INDEX = 14;
	private static final int COPYRIGHT_INDEX = 15;
	private static final int ASSORTMENT_INDEX = 16;
	private static final int FOOD_INDEX = 17;
	private static final int NONFOOD_INDEX = 18;
	private static final int MESSAGE_INDEX = 19;
	private static final int MY_COUPONS_INDEX = 20;

	/**
	 * MENU_* are the codes kept in column 0 of each row and written as the "menu" field.
	 * restoreCount's switch maps each code back to its row.
	 */
	public static final int MENU_HOME = 1;
	public static final int MENU_STORE = 2;
	public static final int MENU_CALL = 21;
	public static final int MENU_INDOOR_MAP = 22;
	public static final int MENU_WECHAT = 23;
	public static final int MENU_PROMOTION = 3;
	public static final int MENU_FOOD_NONFOOD = 31;
	public static final int MENU_SPECIAL_OFFERS = 32;
	public static final int MENU_HOT_OFFERS = 33;
	public static final int MENU_MY_METRO = 4;
	public static final int MENU_METRO_CARD = 41;
	public static final int MENU_SHOPPING_LIST = 43;
	public static final int MENU_SETTINGS = 44;
	public static final int MENU_LANGUAGE = 441;
	public static final int MENU_UPDATE = 442;
	public static final int MENU_COPYRIGHT = 443;
	public static final int MENU_ASSORTMENT = 5;
	public static final int MENU_FOOD = 51;
	public static final int MENU_NONFOOD = 52;

	public static final int MENU_MESSAGE = 6;
	public static final int MENU_MY_COUPONS = 7;


	private UserManager userManager;
	private static GeneralStatistics statistics;
	private Context context;
	private long appStartTime;
	// The menus in report order; each store counts in its own copy (countsOf), kept in countMap.
	private int[][] clickCount = {
			{MENU_HOME, 0},
			{MENU_STORE, 0},
			{MENU_CALL, 0},
			{MENU_INDOOR_MAP, 0},
			{MENU_WECHAT, 0},
			{MENU_PROMOTION, 0},
			{MENU_FOOD_NONFOOD, 0},
			{MENU_SPECIAL_OFFERS, 0},
			{MENU_HOT_OFFERS, 0},
			{MENU_MY_METRO, 0},
			{MENU_METRO_CARD, 0},
			{MENU_SHOPPING_LIST, 0},
			{MENU_SETTINGS, 0},
			{MENU_LANGUAGE, 0},
			{MENU_UPDATE, 0},
			{MENU_COPYRIGHT, 0},
			{MENU_ASSORTMENT, 0},
			{MENU_FOOD, 0},
			{MENU_NONFOOD, 0},
			{MENU_MESSAGE, 0},
			{MENU_MY_COUPONS, 0}
	};
	/**
	 * Store id to that store's int[][] table, held as Object and cast back in countsOf and
	 * commitCount.
	 */
	private  Map<String, Object> countMap = new HashMap<String, Object>();

	private GeneralStatistics(Context context) {
		this.context = context;
		userManager = UserManager.getInstance(context);
	}

	/**
	 * 单例模式获取GeneralStatistics 对象
	 *
	 * @param context 上下文对象
	 * @return GeneralStatistics 实例对象
	 */
	synchronized public static GeneralStatistics getIntance(Context context) {
		// The method is synchronized, so concurrent first calls create one instance. Contexts
		// passed on later calls are ignored.
		if (statistics == null) {
			statistics = new GeneralStatistics(context);
		}
		return statistics;
	}

	/**
	 * To add a menu, define a MENU_ code and an _INDEX, put a row at that index in clickCount, add
	 * a case in restoreCount, and add a click method like the ones here.
	 */
	public void clickHome(String storeId) {
		count(storeId, HOME_INDEX);
	}

	public void clickCall(String storeId) {
		count(storeId, CALL_INDEX);
	}

	public void clickIndoorMap( String storeId) {
		count(storeId, INDOOR_MAP_INDEX);
	}

	public void clickWechat( String storeId) {
		count(storeId, WECHAT_INDEX);
	}

	public void clickStore(String storeId) {
		count(storeId, STORE_INDEX);
	}

	public void clickPromotion( String storeId) {
		count(storeId, PROMOTION_INDEX);
	}

	public void clickMyMetro( String storeId) {
		count(storeId, MY_METRO_INDEX);
	}

	public void clickAssortment( String storeId) {
		count(storeId, ASSORTMENT_INDEX);
	}

	public void clickMessage( String storeId) {
		count(storeId, MESSAGE_INDEX);
	}


	public void clickMetroCard( String storeId) {
		count(storeId, METRO_CARD_INDEX);
	}

	public void clickShoppinglist( String storeId) {
		count(storeId, SHOPPING_LIST_INDEX);
	}

	public void clickSetting( String storeId) {
		count(storeId, SETTINGS_INDEX);
	}

	public void clickLanguage( String storeId) {
		count(storeId, LANGUAGE_INDEX);
	}

	public void clickUpdate( String storeId) {
		count(storeId, UPDATE_INDEX);
	}

	public void clickCopyright( String storeId) {
		count(storeId, COPYRIGHT_INDEX);
	}

	public void clickFood( String storeId) {
		count(storeId, FOOD_INDEX);
	}

	public void clickNonfood(String storeId) {
		count(storeId, NONFOOD_INDEX);
	}

	public void clickMyCoupons( String storeId) {
		count(storeId, MY_COUPONS_INDEX);
	}

	public void clickFoodNonfood( String storeId) {
		count(storeId, FOOD_NONFOOD_INDEX);
	}

	public void clickSpecialOffers( String storeId) {
		count(storeId, SPECIAL_OFFERS_INDEX);
	}

	public void clickHotOffers( String storeId) {
		count(storeId, HOT_OFFERS_INDEX);
	}

	/**
	 * One click on the menu at index, in the store's own table.
	 */
	private void count(String storeId, int index) {
		int[][] counts = countsOf(storeId);
		// For a new store "S1", clickHome builds an all-zero table and turns row 0 into
		// {MENU_HOME, 1}.
		counts[index][1] += 1;
		// Needed so a newly built table is kept. For a known store, this re-stores the same array.
		countMap.put(storeId, counts);
	}

	/**
	 * The click counts of one store; for a store with none yet, a new table of the menus with
	 * zero counts.
	 */
	private int[][] countsOf(String storeId) {
		int[][] counts = (int[][]) countMap.get(storeId);
		if (counts == null) {
			// Fresh rows are built, so stores never share rows with each other or with clickCount.
			// Only clickCount's column 0 is read.
			counts = new int[clickCount.length][];
			for (int i = 0; i < clickCount.length; i++) {
				counts[i] = new int[]{clickCount[i][0], 0};
			}
		}
		return counts;
	}

	/**
	 * 重置点击数
	 */
	private void resetCount() {
		for(int i = 0; i < clickCount.length; i++) {
			// countsOf never reads these counts; the template only supplies menu codes.
			clickCount[i][1] = 0;
		}
		// Clears the saved snapshot and sets the success flag, so isCommitSuccess then reports
		// true.
		Utils.saveGlobalSetting(context,"click_count", "");
		Utils.saveGlobalSetting(context,"click_success", true);
		countMap.clear();
	}

	public void setAppStartTime(long appStartTime) {
		this.appStartTime = appStartTime;
	}

	/**
	 * 判断当前通用点击统计是否提交成功
	 *
	 * @return true / 上一次提交成功 false / 上一次提交失败
	 */
	public boolean isCommitSuccess() {
		// Defaults to true when the flag has never been saved.
		return Utils.getGlobalSettingBoolean(context,"click_success", true);
	}

	/**
	 * 将通用点击统计保存到文件
	 *
	 * @param count 计数数据（JSON 格式）
	 */
	private void storeCount(String count) {
		Utils.saveGlobalSetting(context,"click_count", count);
		// false marks the saved counts as not yet committed.
		Utils.saveGlobalSetting(context,"click_success", false);
		Utils.saveGlobalSetting(context, "app_start_time", appStartTime);
	}

	/**
	 * 从文件中恢复上次保存的点击数
	 */
	public void restoreCount() {
		// Becomes 0 when no start time was ever saved.
		appStartTime = Utils.getGlobalSettingLong(context, "app_start_time", 0);
		String result = Utils.getGlobalSetting(context, "click_count");

		try {
			// Input that is not an object with a "data" array throws JSONException, which is
			// logged. Rows before a failing row are already applied.
			JSONObject jsonData = new JSONObject(result);
			JSONArray jsonArray = jsonData.getJSONArray("data");
			int len = jsonArray.length();
			for(int i = 0; i < len; i++) {
				JSONObject tmp = jsonArray.getJSONObject(i);
				// optString yields "" for a row without a store field.
				String storeId = tmp.optString("store");
				int[][] counts = countsOf(storeId);

				// org.json's getInt also converts numeric strings, so the string values
				// commitCount writes read back as ints.
				int menu = tmp.getInt("menu");
				int count = tmp.getInt("counter");
				// A code that matches no case changes no count. The store's table is still created
				// and kept by the put below.
				switch( menu ) {
					case MENU_HOME:
						counts[HOME_INDEX][1] = count;
						break;
					case MENU_STORE:
						counts[STORE_INDEX][1] = count;
						break;
					case MENU_CALL:
						counts[CALL_INDEX][1] = count;
						break;
					case MENU_INDOOR_MAP:
						counts[INDOOR_MAP_INDEX][1] = count;
						break;
					case MENU_WECHAT:
						counts[WECHAT_INDEX][1] = count;
						break;
					case MENU_PROMOTION:
						counts[PROMOTION_INDEX][1] = count;
						break;
					case MENU_FOOD_NONFOOD:
						counts[FOOD_NONFOOD_INDEX][1] = count;
						break;
					case MENU_SPECIAL_OFFERS:
						counts[SPECIAL_OFFERS_INDEX][1] = count;
						break;
					case MENU_HOT_OFFERS:
						counts[HOT_OFFERS_INDEX][1] = count;
						break;
					case MENU_MY_METRO:
						counts[MY_METRO_INDEX][1] = count;
						break;
					case MENU_METRO_CARD:
						counts[METRO_CARD_INDEX][1] = count;
						break;
					case MENU_SHOPPING_LIST:
						counts[SHOPPING_LIST_INDEX][1] = count;
						break;
					case MENU_SETTINGS:
						counts[SETTINGS_INDEX][1] = count;
						break;
					case MENU_LANGUAGE:
						counts[LANGUAGE_INDEX][1] = count;
						break;
					case MENU_UPDATE:
						counts[UPDATE_INDEX][1] = count;
						break;
					case MENU_COPYRIGHT:
						counts[COPYRIGHT_INDEX][1] = count;
						break;
					case MENU_ASSORTMENT:
						counts[ASSORTMENT_INDEX][1] = count;
						break;

					case MENU_MESSAGE:
						counts[MESSAGE_INDEX][1] = count;
						break;
					case MENU_MY_COUPONS:
						counts[MY_COUPONS_INDEX][1] = count;
						break;
					case MENU_FOOD:
						counts[FOOD_INDEX][1] = count;
						break;
					case MENU_NONFOOD:
						counts[NONFOOD_INDEX][1] = count;
						break;
				}

				// A restored count replaces any count already tallied for that row.
				countMap.put(storeId, counts);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void commitCount() {
		// With no active card number, the tally is discarded instead of built.
		if(org.apache.commons.lang3.StringUtils.isEmpty(userManager.getActivateCardNumber())) {
			resetCount();
			return;
		}

		try {
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			if(countMap != null && countMap.size() > 0) {
				Iterator<Map.Entry<String, Object>> iterator = countMap.entrySet().iterator();
				while(iterator.hasNext()) {
					Map.Entry<String, Object> entry = iterator.next();
					String storeId = entry.getKey();
					// Only int[][] values are ever put into countMap, so this cast holds.
					int[][] val = (int[][])entry.getValue();
					int len = val.length;
					// All rows are emitted, zeros included, so each store yields 21 objects and
					// two stores yield 42.
					for(int i = 0; i < len; i++) {
						JSONObject tmp = new JSONObject();
						tmp.put("store", storeId);
						// Menu and counter are written as strings, which restoreCount's getInt
						// accepts.
						tmp.put("menu", String.valueOf(val[i][0]));
						tmp.put("counter", String.valueOf(val[i][1]));
						jsonArray.put(tmp);
					}

				}

			}
			// The "data" key and field names match what restoreCount parses.
			jsonObject.put("data", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


}
