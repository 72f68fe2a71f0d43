/*
 * Describes one page-visit record that ORMLite maps to the STATISTICS table. The enter, exit and
 * click times are stored as preformatted strings, next to the visited page, the page redirected
 * to, the member, the action and the device type. The COL_NAME_* constants repeat the column names
 * so that queries, such as the status lookup in StatisticsManager, need no string literals. A
 * record starts at STATUS_NEW and gets its UUID from ORMLite on insert. Two nested interfaces hold
 * page identifiers: PageId in GUID form and PageIdNew as short numeric strings, many of which the
 * save filter in StatisticsManager compares against.
 */
package cn.com.torreren.util.statistics;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

@DatabaseTable(tableName = "STATISTICS")
public class Statistics
{
	public static final String	COL_NAME_ID					= "ID";
	/**
	 * generatedId on a UUID field makes ORMLite create a random UUID when the row is inserted, so
	 * InnerID stays null until create() runs or the row is loaded from the database.
	 */
	@DatabaseField(columnName = "ID", generatedId = true)
	private UUID				InnerID;

	public static final String	COL_NAME_ENTER_TIME			= "ENTER_TIME";
	@DatabaseField(columnName = "ENTER_TIME")
	@Expose
	private String				EnterTime;

	/**
	 * The constant keeps its own spelling, but its value matches the CLICK_TIME column declared
	 * just below.
	 */
	public static final String	COL_NAME_CLICKIIME			= "CLICK_TIME";
	@DatabaseField(columnName = "CLICK_TIME")
	@Expose
	private String				ClickTime;

	public static final String	COL_NAME_EXIT_TIME			= "EXIT_TIME";
	@DatabaseField(columnName = "EXIT_TIME")
	@Expose
	private String				ExitTime;

	public static final String	COL_NAME_ENTER_PAGE			= "ENTER_PAGE";
	/**
	 * Despite the column name ENTER_PAGE, this holds the id of the page the record is about and is
	 * reached through getPageId and setPageId.
	 */
	@DatabaseField(columnName = "ENTER_PAGE")
	@Expose
	private String				PageId;

	public static final String	COL_NAME_EXIT_PAGE			= "EXIT_PAGE";
	/**
	 * Stored in the EXIT_PAGE column; StatisticsManager.saveExitNew writes an empty string here
	 * rather than null when no target page is given.
	 */
	@DatabaseField(columnName = "EXIT_PAGE")
	@Expose
	private String				RedirectToPageId;

	public static final String	COL_NAME_MEMBER_ID			= "MEMBER_ID";
	@DatabaseField(columnName = "MEMBER_ID")
	@Expose
	private String				MemberId;

	public static final String	COL_NAME_ACTIONID			= "ACTION_ID";
	@DatabaseField(columnName = "ACTION_ID")
	@Expose
	private String				ActionId;

	public static final String	COL_NAME_DEVICE_TYPE		= "DEVICE_TYPE";
	@DatabaseField(columnName = "DEVICE_TYPE")
	@Expose
	private String				DeviceType;

	public static final String	COL_NAME_STATUS				= "STATUS";
	/**
	 * Defaults to STATUS_NEW, the value that submitNew queries for, so every newly created record
	 * is picked up by the next upload. Using the constant before its declaration compiles because
	 * it is a compile-time constant.
	 */
	@DatabaseField(columnName = "STATUS")
	private int					status						= STATUS_NEW;

	public static final int		STATUS_NEW					= 0;

	public static final int		STATUS_COMMITTING			= 1;

	public Statistics()
	{

	}

    public String getActionId() {
        return ActionId;
    }

    public void setActionId(String actionId) {
        ActionId = actionId;
    }

    public String getClickTime() {
        return ClickTime;
    }

    public void setClickTime(String clickTime) {
        ClickTime = clickTime;
    }

    /**
     * Only valid after the record has been inserted or loaded; before that InnerID is null and
     * toString() throws a NullPointerException.
     */
    public String getInnerID()
	{
		return InnerID.toString();
	}

	public String getEnterTime()
	{
		return EnterTime;
	}

	public void setEnterTime(String enterTime)
	{
		EnterTime = enterTime;
	}

	public String getExitTime()
	{
		return ExitTime;
	}

	public void setExitTime(String exitTime)
	{
		ExitTime = exitTime;
	}

	public String getMemberId()
	{
		return MemberId;
	}

	public void setMemberId(String memberId)
	{
		MemberId = memberId;
	}

	public String getPageId()
	{
		return PageId;
	}

	public void setPageId(String pageId)
	{
		PageId = pageId;
	}

	public String getRedirectToPageId()
	{
		return RedirectToPageId;
	}

	public void setRedirectToPageId(String redirectToPageId)
	{
		RedirectToPageId = redirectToPageId;
	}

	public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    /**
     * Shares its name with the String field PageId; Java keeps type names and field names apart,
     * so both compile.
     */
    public interface PageId
	{
		String	PAGE_ID_SPLASH					= "0CF3B7E9-9BCC-47DB-A907-C8C085C17BDB";	//闪屏页

		String	PAGE_ID_LOGIN					= "71A52FA5-1114-4DDC-A3E3-486C7D48AF63";	//登陆页

		String	PAGE_ID_GUEST					= "E16982BF-D38B-459A-A194-7CA3EA21C999";	//游客模式

		String	PAGE_ID_MESSAGE					= "818CD858-DDDA-442F-9E7C-E8AC3CC78AEA";	//消息 首页

		String	PAGE_ID_TRACEABLE				= "460AD589-6A4B-4349-BF87-F6F92B57F23D";	//可追溯系统

		String	PAGE_ID_TRACEABLE_HELP			= "07C710AA-E246-4294-9F6E-FB96DF997F09";	//可追溯系统 帮助

		String	PAGE_ID_TRACEABLE_SCAN			= "025C34F3-D4AC-411A-8200-3BA77AA6C0FC";	//可追溯系统 扫一扫

		String	PAGE_ID_TRACEABLE_RESULT		= "AAC49AFE-76D1-4828-BC59-D62BC959D8BE";	//可追溯系统 结果

		String	PAGE_ID_PROMOTION				= "226C8FC3-E6BE-4DD9-B80B-0F7EF66F9248";	//促销首页
		
		String	PAGE_ID_CTG_PROMOTION		=	"39A0F95F-C088-47D8-A8C7-CF5B432E780A";	//分类商品

		String	PAGE_ID_MY_ACCOUNT				= "4305eb3d-060f-4a54-b3a9-d6d39dde333f";	//账户页面

		String	PAGE_ID_PROFILE					= "287DE381-2BBC-4EE2-BF63-57018F8BDC5C";	//profile首页

		String	PAGE_ID_STORE					= "02B31BB8-8E69-492C-ACF7-FDAD59A74218";	//商场详情

		String	PAGE_ID_ACCOUNT_DETAIL			= "aed8c987-c2a6-4bd4-a5aa-89bc817d6371";	//登陆账户信息

		String	PAGE_ID_REGISTER				= "9E25C636-E963-4346-BC4C-8950C378AC1C";	//注册页

		String	PAGE_ID_REGISTER_SCAN			= "F74A34CD-5506-42DE-88CD-477A43769318";	//注册扫一扫

		String	PAGE_ID_CATEGORY				= "B1DBCB06-8785-4AA7-AB86-E6402B5B5DEE";	//商城首页category

		String	PAGE_ID_CATEGORY_PROMOTION		= "DC195619-50FA-4AC3-8FE6-31D320D642EA";	//商城首页category里面的商品

		String	PAGE_ID_GENERAL_PROMOTION		= "51DD8CF2-9144-4D30-9EF1-FC421C45E8B5";	//促销，搜索商品，点击商城商品列表商品时统一埋

		String	PAGE_ID_MY_CARD					= "8C2133E5-8D00-4A16-9D32-6005D3B1CD5F";	//我的卡包
		
		String	PAGE_ID_MY_COUPONS					= "1D5C2161-D689-4A0B-8F1A-B94FE916D0E5";	//我的优惠券

		String	PAGE_ID_MAP						= "7CA8A138-4946-4E9E-ABD2-305F9A3978D6";	//地图页
		
		String	PAGE_ID_SCAN_GOOD				= "137C0DC6-894F-4D16-83AC-35EE5F52D956";	//扫一扫
		
		String	PAGE_ID_CITY_STORE_CHOICE	=	"264B6D33-9987-481B-BEC0-3B33FA4147F9";	//城市/商场选择页面
		
		String	PAGE_ID_LANGUAGE	=	"A24FC320-3521-4C8F-9363-D9711D7C9A2E";	//语言选择页面
		
		String	PAGE_ID_WECHAT	=	"397D8880-144A-4CE6-BE4B-DA6C911CD4C3";	//微信
		
		String	PAGE_ID_ABOUT	=	"E44E11C9-8E87-45BF-8C4C-932C0D47675F";	//关于
		
		String	PAGE_ID_SETTINGS	=	"1C7540DF-154E-4FA4-B3FF-C2AF92CB65FB";	//设置
		
		String	PAGE_ID_MY_POINTS	=	"AC66550F-63AE-4E41-91AF-0F801E731226";	//我的优享会积分
		
		String	PAGE_ID_LAND = "D70BEABE-A83F-4133-8ABF-86EDD9CDA08C";	//登陆
		
		String	PAGE_ID_GUEST_PROMOTION = "779878F4-C578-4CA0-A50E-27F70373EE9B";	//登陆前的促销首页埋点
	}

	//New page id
	public interface PageIdNew
	{
		/**
		 * Values are strings rather than ints so that they can be stored in, and compared against,
		 * the String PageId column as they are.
		 */
		String	HOME_PAGE_ID					= "19";	//首页

		String	HOME_PAGE_ID_CITY_STORE_CHOICE	= "1";	//首页---选择商场

		String	HOME_PAGE_ID_MAP				= "2";	//首页---地图

		String	HOME_PAGE_ID_CONTACT_US			= "3";	//首页---联系我们

		String	HOME_PAGE_ID_WECHAT				= "5";	//首页---微信公众号

		String	PROMOTION_PAGE_ID				= "18";	//促销首页

		String	PROMOTION_PAGE_ID_MYCOUPONS		= "6";	//促销---我的优惠券

		String	PROMOTION_PAGE_ID_HAIBAO		= "7";	//促销---邮寄海报

		String	PROMOTION_PAGE_ID_CATEGORY		= "8";	//促销---分类

		String	PROFILE_PAGE_ID					= "17";	//我的页面

		String	PROFILE_PAGE_ID_MY_CARD			= "9";	//我的卡包

		String	PROFILE_PAGE_ID_MY_POINTS		= "12";	//我的优享会积分

		String	PROFILE_PAGE_ID_METRO_MAIL		= "13";	//麦德龙邮箱

		String	PROFILE_PAGE_ID_MY_BALANCE		= "14";	//我的麦德龙余额

		String	PROFILE_PAGE_ID_SETTING			= "27";	//设置页面

		String	MESSAGE_PAGE_ID					= "15";	//消息首页

		String	TRACEABLE_PAGE_ID				= "16";	//可追溯系统

		String	USER_PAGE_ID_NOMAL_REGISTER		= "20";	//注册普通的注册

		String	USER_PAGE_ID_BIND_CARD_REGISTER	= "21";	//绑定实体卡的注册

		String	USER_PAGE_ID_SELECT_REGISTER	= "22";	//首页 --- 选择注册方式

		String	USER_PAGE_ID_CLAUSE_REGISTER	= "23";	//注册时会员条款

		String	USER_PAGE_ID_SELECT_DEFAUT_CARD	= "24";	//订单支付中--选择默认卡

		String	USER_PAGE_ID_TELPHONE_LOGIN		= "25";	//手机登录

		String	USER_PAGE_ID_HOME_LOGIN			= "26";	//登录注册首页

	}
}
