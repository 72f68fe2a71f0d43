/*
 * Keeps page-visit records on the device and uploads them in batches. getInstance builds one
 * instance on first use, bound to the application context, and its constructor fetches the ORMLite
 * DAO for Statistics. saveEnterExitNew filters a page id through needSave and inserts a NEW
 * record. Later, submitNew reads every NEW record, fills in missing member ids from the current
 * user, posts the records as JSON, and deletes them once a result comes back. The public methods
 * lock on the instance, but the deletion after an upload runs on its own thread, outside that
 * lock.
 */
package cn.com.torreren.util.statistics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.model.MetroDatabaseHelper;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.net.MetroNetworkDataAcquisition;
import cn.com.torreren.util.StringUtils;

import co.rentenor.base.Time;
import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnHttpResultGotListener;
import co.rentenor.base.utils.TimeUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StatisticsManager
{
	private final String			TAG				= "StatisticsManager";
	private static StatisticsManager	statisticsManager;
	/**
	 * Remains null when getDao throws in the constructor.
	 */
	private Dao<Statistics, UUID>		statisticsDao	= null;
	private Context mContext;

	/**
	 * Synchronized on the class, so two first calls cannot build two instances; the context passed
	 * on any later call is ignored.
	 */
	public static synchronized StatisticsManager getInstance(Context context){
		if(statisticsManager == null){
			// Holding the application context rather than the caller's context keeps the singleton
			// from retaining an Activity.
			statisticsManager = new StatisticsManager(context.getApplicationContext());
		}		
		return statisticsManager;
	}
	private StatisticsManager(Context context) {
		try
		{
			statisticsDao = MetroDatabaseHelper.getInstance(context).getDao(Statistics.class);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		mContext = context;
	}

	@Deprecated
	public synchronized String saveEnter(long time, String page, String userID)
	{
		return null;
	}

	@Deprecated
	public synchronized boolean saveExit(String id, long time, String page, String userID)
	{
		return false;
	}

	@Deprecated
	public synchronized void submit()
	{
		
	}
	
	public synchronized void submitNew()
	{
		//Check if there is any statistics need to be committed
		try
		{
			// The whole backlog of NEW rows goes out in one request, however many rows there are;
			// with no rows, nothing is posted.
			final List<Statistics> statisticsList = statisticsDao.queryForEq(Statistics.COL_NAME_STATUS, Statistics.STATUS_NEW);
			
			int itemCount = statisticsList.size();
			
			if(itemCount > 0){

				// Stays empty when there is no profile or user id, and then records without a
				// member id are sent with it still empty.
				String defaultMemberID	= "";
				// Fill in the current user's id for records without a member id
				if(MyApplication.get_curUserProfile() != null && !StringUtils.isEmpty(MyApplication.get_curUserProfile().getUserId()) ){
					defaultMemberID	= MyApplication.get_curUserProfile().getUserId();
				}

				for (Statistics statistics:statisticsList) {
					if (StringUtils.isEmpty(statistics.getMemberId()) && !StringUtils.isEmpty(defaultMemberID)) {
						// Only the in-memory objects that are about to be serialized change; the
						// database rows are not updated before they are deleted.
						statistics.setMemberId(defaultMemberID);
					}
				}

				// disableHtmlEscaping keeps characters such as <, > and & literal in the JSON
				// instead of turning them into unicode escapes.
				Gson gson = new GsonBuilder().disableHtmlEscaping().create();
				String jsonStatistics = gson.toJson(statisticsList);
				// The serialized list goes to the post as a single entry keyed jsonArray, hence a
				// capacity of 1.
				Map<String,String> dataMap = new HashMap<String, String>(1);
				dataMap.put("jsonArray",jsonStatistics);

				MetroNetworkDataAcquisition networkDataAcquisition = MetroNetworkDataAcquisition.getInstance(mContext);
				networkDataAcquisition.postData(HttpHelper.Statistics.getNewStatistics(), dataMap,new OnHttpResultGotListener() {
					// Nothing is done on error, so the rows stay NEW and are sent again on the
					// next submitNew call.
					@Override
					public void onErrorGot(NetworkErrorDesc errorDesc) {

					}
					// Any result string leads to deletion; its content is not inspected.
					@Override
					public void onPostResult(String result) {
							//Remove the submitted items from DB
							new Thread(){
								@Override
								public void run() {
									try {
										// ORMLite deletes by the ids of exactly the objects that
										// were serialized, so rows inserted after the query
										// survive until the next upload.
										statisticsDao.delete(statisticsList);
									} catch (SQLException e) {
										e.printStackTrace();
									}
								}
							}.start();
					}
				});
			}

		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Counts records per page id and logs a count under tag STATIC for the ids named in the
	 * switch; other ids are counted but not printed. Example: page ids 29, 29 and 35 log 首页:2 and
	 * 扫一扫:1.
	 */
	private void logStatis(List<Statistics> datas) {
		Map<String,Integer> staticPage = new HashMap<String,Integer>();
		for (Statistics item:datas) {
			if(!staticPage.containsKey(item.getPageId())){
				staticPage.put(item.getPageId(),1);
			}else{
				// Integer is immutable, so the incremented count has to be stored back into the
				// map.
				Integer count = staticPage.get(item.getPageId());
				count++;
				staticPage.remove(item.getPageId());
				staticPage.put(item.getPageId(),count);
			}
		}
		Iterator<Map.Entry<String,Integer>> it = staticPage.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String,Integer> item  = it.next();
			switch (item.getKey()) {
				case "1":
					Log.i("STATIC","选择商场:"+String.valueOf(item.getValue()));
					break;
				case "2":
					Log.i("STATIC","首页地图:"+String.valueOf(item.getValue()));
					break;
				case "5":
					Log.i("STATIC","官方微信:"+String.valueOf(item.getValue()));
					break;
				case "7":
					Log.i("STATIC","邮报促销:"+String.valueOf(item.getValue()));
					break;
				case "12":
					Log.i("STATIC","优享会:"+String.valueOf(item.getValue()));
					break;
				case "26":
					Log.i("STATIC","登录注册首页:"+String.valueOf(item.getValue()));
					break;
				case "25":
					Log.i("STATIC","手机登录:"+String.valueOf(item.getValue()));
					break;
				case "6":
					Log.i("STATIC","我的优惠券  卡券:"+String.valueOf(item.getValue()));
					break;
				case "13":
					Log.i("STATIC","首页 商城:"+String.valueOf(item.getValue()));
					break;
				case "28":
					Log.i("STATIC","展屏:"+String.valueOf(item.getValue()));
					break;
				case "29":
					Log.i("STATIC","首页:"+String.valueOf(item.getValue()));
					break;
				case "30":
					Log.i("STATIC","首页Banner:"+String.valueOf(item.getValue()));
					break;
				case "31":
					Log.i("STATIC","首页公告:"+String.valueOf(item.getValue()));
					break;
				case "32":
					Log.i("STATIC"," 精选商品:"+String.valueOf(item.getValue()));
					break;
				case "33":
					Log.i("STATIC","会员:"+String.valueOf(item.getValue()));
					break;
				case "15":
					Log.i("STATIC","消息:"+String.valueOf(item.getValue()));
					break;
				case "16":
					Log.i("STATIC","可追溯系统:"+String.valueOf(item.getValue()));
					break;
				case "34":
					Log.i("STATIC","我的订单:"+String.valueOf(item.getValue()));
					break;
				case "14":
					Log.i("STATIC","我的麦德龙余额:"+String.valueOf(item.getValue()));
					break;
				case "35":
					Log.i("STATIC","扫一扫:"+String.valueOf(item.getValue()));
					break;
				case "36":
					Log.i("STATIC","分享:"+String.valueOf(item.getValue()));
					break;
				case "39":
					Log.i("STATIC","版本信息:"+String.valueOf(item.getValue()));
					break;
				case "20":
					Log.i("STATIC","普通注册:"+String.valueOf(item.getValue()));
					break;
				case "21":
					Log.i("STATIC","绑定实体卡注册:"+String.valueOf(item.getValue()));
					break;
				case "22":
					Log.i("STATIC","选择注册方式:"+String.valueOf(item.getValue()));
					break;
				case "23":
					Log.i("STATIC","条款:"+String.valueOf(item.getValue()));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Inserts a record holding only the enter time, page and member, and returns its UUID string
	 * for a later saveExitNew. It returns an empty string when userID or page is empty, and null
	 * when the insert throws.
	 */
	@Deprecated
	public synchronized String saveEnterNew(long time, String page, String userID)
	{
			String id = null;
			if(TextUtils.isEmpty(userID) || TextUtils.isEmpty(page)){
				Log.e(TAG,"saveEnterNew userID ;"+userID+"page:"+page);
				id = "";
			}else{
				Statistics statistics = new Statistics();
				Time t = new Time(time);
				String timeStr = TimeUtils.formatDateTime(t);
				statistics.setEnterTime(timeStr);
				statistics.setPageId(page);
				statistics.setMemberId(userID);
				try
				{
					statisticsDao.create(statistics);
					Log.d(TAG, "user {"+userID+"} >>> enter "+page+" @ "+statistics.getInnerID());
					id = statistics.getInnerID();
				}
				catch (SQLException e)
				{
					e.printStackTrace();
				}
			}
		
		return id;
	}


	/**
	 * Records a complete visit in one insert. It returns an empty string for an empty page id, the
	 * literal "no", or a page that needSave rejects; null if the insert throws; otherwise the new
	 * row's UUID string. memberId may be empty here, because submitNew fills it in from the
	 * current user before uploading.
	 */
	public synchronized String saveEnterExitNew(String memberId,long enterTime, long exitTime, long clickTime, String pageId, String actionId)
	{
		String id = null;
		if(TextUtils.isEmpty(pageId)){
			Log.e(TAG,"saveEnterExitNew userID ;"+memberId+"page:"+pageId);
			id = "";
		}else if("no".equals(pageId)){

			return "";
		}else {

			if (!needSave(pageId)) {

				return "";
			}
			Statistics statistics = new Statistics();
			Time t = new Time(enterTime);
			String timeStr = TimeUtils.formatDateTime(t);
			statistics.setEnterTime(timeStr);

			// The exit time is always formatted, even for 0, whereas a click time of 0 is skipped
			// below and leaves CLICK_TIME null.
			String exitTimeStr = TimeUtils.formatDateTime(new Time(exitTime));
			statistics.setExitTime(exitTimeStr);

			statistics.setPageId(pageId);

			if (clickTime != 0) {
				String clickTimeStr = TimeUtils.formatDateTime(new Time(clickTime));
				statistics.setClickTime(clickTimeStr);
			}

			statistics.setActionId(actionId);
			statistics.setMemberId(memberId);


			try {
				statisticsDao.create(statistics);
				Log.d(TAG, "save memberId {" + memberId + "} >>> page " + pageId + "@" + timeStr + "@" + exitTimeStr);

				id = statistics.getInnerID();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return id;
	}

	/**
	 * Allow-list of numeric page ids worth storing; every other id, including each GUID-form id in
	 * Statistics.PageId, is dropped. Example: "19" (HOME_PAGE_ID) is saved, while "18"
	 * (PROMOTION_PAGE_ID) and "8" are not. pageId must be non-null, which the caller guarantees by
	 * checking for empty first.
	 */
	private boolean needSave(String pageId)
	{
		if(
				//login and register
				pageId.equals(Statistics.PageIdNew.USER_PAGE_ID_NOMAL_REGISTER) ||        //20
				pageId.equals(Statistics.PageIdNew.USER_PAGE_ID_BIND_CARD_REGISTER) ||    //21
				pageId.equals(Statistics.PageIdNew.USER_PAGE_ID_SELECT_REGISTER) ||        //22
				pageId.equals(Statistics.PageIdNew.USER_PAGE_ID_CLAUSE_REGISTER) ||        //23
				pageId.equals(Statistics.PageIdNew.USER_PAGE_ID_SELECT_DEFAUT_CARD) ||    //24
				pageId.equals(Statistics.PageIdNew.USER_PAGE_ID_TELPHONE_LOGIN) ||        //25
				pageId.equals(Statistics.PageIdNew.USER_PAGE_ID_HOME_LOGIN) ||            //26

				pageId.equals("28") ||                    //展屏
				pageId.equals("35") ||                    //扫一扫
				pageId.equals("42") ||
				pageId.equals("43") ||
				pageId.equals("44") ||
				pageId.equals("45") ||
				pageId.equals("46") ||

				//home page
				pageId.equals(Statistics.PageIdNew.HOME_PAGE_ID) ||                    //19
				pageId.equals(Statistics.PageIdNew.PROFILE_PAGE_ID_SETTING) ||        //27
				pageId.equals(Statistics.PageIdNew.PROFILE_PAGE_ID_MY_POINTS) ||    //12
				pageId.equals("40") ||
				pageId.equals("41") ||
				pageId.equals("29") ||                    //首页
				pageId.equals("30") ||                    //首页Banner
				pageId.equals("31") ||                    //首页公告
				pageId.equals("13") ||                    //首页 商城
				pageId.equals("7") ||                     //首页 邮报促销
				pageId.equals("32") ||                    //首页 精选商品
				pageId.equals("33") ||                    //首页 会员
				pageId.equals(Statistics.PageIdNew.MESSAGE_PAGE_ID) ||                //15  首页 消息
				pageId.equals(Statistics.PageIdNew.TRACEABLE_PAGE_ID) ||            //16  首页 可追溯系统
				pageId.equals("34") ||                    //我的订单
				pageId.equals(Statistics.PageIdNew.PROFILE_PAGE_ID_MY_BALANCE) ||    //14  首页 我的麦德龙余额
				pageId.equals(Statistics.PageIdNew.HOME_PAGE_ID_MAP) ||                //2   首页 城市商场选择 地图
				pageId.equals(Statistics.PageIdNew.HOME_PAGE_ID_CITY_STORE_CHOICE) ||    //1   首页 选择商场
				pageId.equals(Statistics.PageIdNew.HOME_PAGE_ID_WECHAT) ||            //5   首页 官方微信
				pageId.equals("36") ||                    //分享
				pageId.equals(Statistics.PageIdNew.HOME_PAGE_ID_CONTACT_US) ||        //3   首页 联系我们
				pageId.equals("39") ||                    //版本信息
				pageId.equals(Statistics.PageIdNew.PROFILE_PAGE_ID_MY_CARD) ||        //9
				pageId.equals("13") ||
				pageId.equals("47") ||//Cart
				pageId.equals("48") ||//Favorit
				pageId.equals("49") ||//Profile
				pageId.equals("50") ||//Order detail
				pageId.equals("51") ||//view orders
				pageId.equals("52")   //Headline
				)
		{
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Completes a record made by saveEnterNew: it looks the record up by the UUID string that
	 * method returned, then writes the exit time, the redirect page and the member id. It returns
	 * true only after the update succeeds, and false for an empty userID or id, an unknown id, or
	 * an SQLException.
	 */
	@Deprecated
	public synchronized boolean saveExitNew(String id, long time, String page, String userID)
	{
		boolean result = false;


		if(TextUtils.isEmpty(userID)){
			Log.e("StaticsManager","saveExitNew userID ;"+userID+"page:"+page);
		}else if(TextUtils.isEmpty(id)){
			Log.e("StaticsManager","saveExitNew id ;"+id);
		}else {
			try {
				// UUID.fromString throws IllegalArgumentException for a malformed id, and the
				// SQLException handler below does not catch it.
				Statistics statistics = statisticsDao.queryForId(UUID.fromString(id));
				if (statistics == null) {
					Log.e(TAG, "Cannot find id:" + id);
				} else {
					Time t = new Time(time);
					String timeStr = TimeUtils.formatDateTime(t);
					statistics.setExitTime(timeStr);
					statistics.setRedirectToPageId(page == null ? "" : page);
					statistics.setMemberId(userID);
					statisticsDao.update(statistics);
					Log.d(TAG, "user {" + userID + "} <<< exit " + statistics.getPageId() + " to " + page + " @ " + id);
					result = true;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
