/*
 * Navigation helpers for the app's screens. Each method builds an Intent for one screen, usually
 * through that screen's static newIntent factory, copies its arguments into string-keyed extras
 * and starts the activity. Navigator keeps no fields, so one instance can serve any caller and
 * calls can come in any order. The first six methods use context without a null check, and every
 * later method does nothing when context is null. Four methods start their screen for a result
 * with a fixed request code and cast context to Activity for it; the rest call
 * Context.startActivity.
 */
package cn.com.torreren.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.com.torreren.ScanCodeActivity;
import cn.com.torreren.adapter.OrderItem;
import cn.com.torreren.bean.GeneralPromotion;
import cn.com.torreren.branchstore.StoreChoiceUserActivity;
import cn.com.torreren.feedback.FeedbackActivity;
import cn.com.torreren.home.CategoryActivity;
import cn.com.torreren.home.HomeActivity;
import cn.com.torreren.home.MineSettingsActivity;
import cn.com.torreren.land.CompleteInfoActivity;
import cn.com.torreren.land.LoginActivity;
import cn.com.torreren.land.RegistOldMemberActivity;
import cn.com.torreren.lipinka.LinpinkaActivity;
import cn.com.torreren.model.MetroBalance;
import cn.com.torreren.myacount.MyAccountActivity;
import cn.com.torreren.myacount.MyAccountDetailUserActivity;
import cn.com.torreren.myacount.MyCouponActivity;
import cn.com.torreren.news.NewsActivity;
import cn.com.torreren.profile.AboutMetroUserActivity;
import cn.com.torreren.profile.ECardActivity;
import cn.com.torreren.profile.ElectronicInvoiceActivity;
import cn.com.torreren.profile.InvoiceDesActivity;
import cn.com.torreren.profile.IssueInvoiceActivity;
import cn.com.torreren.profile.MineInfoActivity;
import cn.com.torreren.profile.MineInfoToCActivity;
import cn.com.torreren.profile.MineOrderAvtivity;
import cn.com.torreren.profile.OrderDetailActivity;
import cn.com.torreren.profile.OrderInvoiceDetailActivity;
import cn.com.torreren.profile.WechatUserActivity;
import cn.com.torreren.promotion.PromotionDetailUserActivity;
import cn.com.torreren.servererror.ServerErrorActivity;
import cn.com.torreren.storemap.StoreMapUserActivity;
import cn.com.torreren.url.ClauseActivity;
import cn.com.torreren.url.MemberIntroActivity;
import cn.com.torreren.url.SalesProWebActivity;
import cn.com.torreren.url.UrlLoadActivity;
import cn.com.torreren.youxianghui.MemberCenterActivity;

public class Navigator {

    /**
     * 扫码页
     *
     * @param context
     */
    public void navigateScan(Context context, String pageId) {
        Intent intent = ScanCodeActivity.newIntent(context);
        // The caller's page id travels under from_page. The scan result comes back to the caller's
        // onActivityResult with request code 2003, and the cast means a non-Activity context
        // throws ClassCastException.
        intent.putExtra("from_page", pageId);
        ((Activity) context).startActivityForResult(intent, 2003);
    }

    /**
     * 导航到home页
     * @param context
     */
    public void navigateHomeActivity(Context context) {
        // This is a plain explicit Intent with no flags, so HomeActivity is pushed onto the
        // caller's task. A non-Activity context would need FLAG_ACTIVITY_NEW_TASK, so an Activity
        // context is expected here and in the other startActivity calls.
        Intent intent = new Intent(context, HomeActivity.class);
        context.startActivity(intent);
    }

    /**
     * 导航到完善个人信息页
     *
     * @param context
     */
    public void navigateCompleteInfo(Context context) {
        // The target's own factory builds the Intent. No extras are added, so the screen opens
        // with no input from the caller.
        Intent intent = CompleteInfoActivity.newIntent(context);
        context.startActivity(intent);
    }

    /**
     * 导航到商品分类页
     *
     * @param context
     */
    public void navigateCategoryActivity(Context context) {
        Intent intent = CategoryActivity.newIntent(context);
        context.startActivity(intent);
    }

    /**
     * 导航到我的账户页
     *
     * @param context
     */
    public void navigateMyAccountActivity(Context context, String barCode, String memberName, String userId, MetroBalance metroBalance) {
        Intent intent = MyAccountActivity.newIntent(context);
        // Extra keys are plain strings, so the receiving screen must read exactly member_name,
        // barcode, balance and user_id. A renamed key on either side just yields a missing extra.
        // The balance object goes through whichever putExtra overload its type implements, and a
        // null value is stored as a null extra.
        intent.putExtra("member_name", memberName);
        intent.putExtra("barcode", barCode);
        intent.putExtra("balance", metroBalance);
        intent.putExtra("user_id", userId);

        context.startActivity(intent);
    }

    /**
     * 导航到友享汇会员中心
     *
     * @param context
     * @param title
     * @param url
     */
    public void navigateMemberCenterActivity(Context context, String title, String url) {
        // Here title and url are extras set after the factory call. The web helpers further down
        // instead pass them into their factories.
        Intent intent = MemberCenterActivity.newIntent(context);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * 导航到门店导航页面
     *
     * @param context
     */
    public void navigateStoreMapActivity(Context context, String storeName, String storeId, Double lant, Double lng, String userId, String enterpage) {
        // A null context ends the call quietly, with no screen opened and no error raised. Every
        // method below repeats this guard.
        if (context != null) {
            Intent intent = StoreMapUserActivity.newIntent(context);
            intent.putExtra("store_name", storeName);
            intent.putExtra("store_id", storeId);
            // The boxed Double arguments bind to the Serializable overload of putExtra, not the
            // double one. A null latitude or longitude is therefore accepted and stored as a null
            // extra.
            intent.putExtra("location_lat", lant);
            intent.putExtra("location_lng", lng);
            intent.putExtra("user_id", userId);
            intent.putExtra("enter_page", enterpage);
            context.startActivity(intent);
        }
    }

    /**
     * 导航到门店选择页面
     *
     * @param context
     */
    public void navigateChoiceStoreActivity(Context context) {
        if (context != null) {
            // The chosen store comes back to the caller's onActivityResult under request code
            // 2002. This only works when context is an Activity.
            Intent intent = StoreChoiceUserActivity.newIntent(context);
            ((Activity) context).startActivityForResult(intent, 2002);
        }
    }

    /**
     * 导航到关于麦德龙用户版
     *
     * @param context
     */
    public void navigateAboutMetroActivity(Context context) {
        if (context != null) {
            Intent intent = AboutMetroUserActivity.newIntent(context);
            context.startActivity(intent);
        }
    }

    /***
     * 导航到微信公众号
     *
     * @param context
     */
    public void navigateWeChatActivity(Context context, String enterPage) {
        if (context != null) {
            // The WeChat screen gets only the entering page's id, under the same enter_page key
            // the store map helper uses.
            Intent intent = WechatUserActivity.newIntent(context);
            intent.putExtra("enter_page", enterPage);
            context.startActivity(intent);
        }
    }


    /**
     * 导航到webView页面
     *
     * @param context
     */
    public void navigateWebViewActivity(Context context, String title, String url, String enterPage) {
        if (context != null) {
            // UrlLoadActivity's factory takes title, url and enterPage itself, so no extras are
            // added here. ClauseActivity and MemberIntroActivity are called the same way below.
            Intent intent = UrlLoadActivity.newIntent(context, title, url, enterPage);
            context.startActivity(intent);
        }
    }

    /**
     * 导航到条款页
     *
     * @param context
     */
    public void navigateClauseActivity(Context context, String title, String url, String enterPage) {
        if (context != null) {
            Intent intent = ClauseActivity.newIntent(context, title, url, enterPage);
            context.startActivity(intent);
        }
    }

    /**
     * 导航到消息页面
     *
     * @param context
     */
    public void navigateNewsActivity(Context context, String link, String beaconId) {
        if (context != null) {
            Intent intent = NewsActivity.newIntent(context);
            intent.putExtra("link", link);
            // enter_page is always the literal "15" here, whatever page the caller is on. link is
            // the only caller-supplied extra.
            intent.putExtra("enter_page", "15");
            context.startActivity(intent);
        }
    }

    /**
     * 导航到推广详情
     *
     * @param context
     */
    public void navigatePromotionDetailActivity(Context context, String title, String enterPage, GeneralPromotion generalPromotion, String userId) {
        if (context != null) {
            Intent intent = PromotionDetailUserActivity.newIntent(context);
            intent.putExtra("title", title);
            // enterPage is stored under page_id, not enter_page as in the store map and WeChat
            // helpers, so the promotion screen must read page_id.
            intent.putExtra("page_id", enterPage);
            intent.putExtra("generalPromotion", generalPromotion);
            intent.putExtra("user_id", userId);
            context.startActivity(intent);
        }
    }

    /**
     * 导航到账户明细
     *
     * @param context
     */
    public void navigateAccountDetail(Context context, MetroBalance metroBalance) {
        if (context != null) {
            Intent intent = MyAccountDetailUserActivity.newIntent(context);
            // The account detail screen gets the same balance object under the same balance key
            // that navigateMyAccountActivity uses.
            intent.putExtra("balance", metroBalance);
            context.startActivity(intent);
        }
    }

    /***
     * 导航到老会员注册页面
     * @param context
     */
    public void navigateRegisterOldMember(Context context) {
        if (context != null) {
            // The registration result returns under request code 2006, so the caller tells it
            // apart from login (2005), store choice (2002) and scan (2003).
            Intent intent = RegistOldMemberActivity.newIntent(context);
            ((Activity) context).startActivityForResult(intent, 2006);
        }
    }

    /***
     * 导航到登录页面
     * @param context
     */
    public void navigateLogin(Context context) {
        if (context != null) {
            // The login result returns to the caller's onActivityResult with request code 2005.
            // The Activity cast applies as in the other for-result helpers.
            Intent intent = LoginActivity.newIntent(context);
            ((Activity) context).startActivityForResult(intent, 2005);
        }
    }

    /***
     * 导航到设置页面
     * @param context
     */
    public void navigateSetting(Context context) {
        if (context != null) {
            Intent intent = MineSettingsActivity.newIntent(context);
            context.startActivity(intent);
        }
    }

    /***
     * 导航到错误页面
     * @param context
     */
    public void navigateServerError(Context context) {
        if (context != null) {
            Intent intent = ServerErrorActivity.newIntent(context);
            context.startActivity(intent);
        }
    }

    public void navigateMemberIntro(Context context, String title, String url, String pageId) {
        if (context != null) {
            // All four arguments go to MemberIntroActivity's factory rather than into extras.
            Intent intent = MemberIntroActivity.newIntent(context, title, url, pageId);
            context.startActivity(intent);
        }
    }

    public void navigateLinpinka(Context context) {
        if (context != null) {
            Intent intent = LinpinkaActivity.newIntent(context);
            context.startActivity(intent);
        }
    }

    public void navigateElectronicInvoice(Context context) {
        if (context != null) {
            Intent intent = ElectronicInvoiceActivity.newIntent(context);
            context.startActivity(intent);
        }
    }

    //立即开票
    public void navigateIssueInvoice(Context context, OrderItem orderItem) {
        if (context != null) {
            Intent intent = IssueInvoiceActivity.newIntent(context);
            // The order goes in under the key order, the same key navigateOrderDetail uses for its
            // screen.
            intent.putExtra("order", orderItem);
            context.startActivity(intent);
        }
    }

    //我的唯爽汇订单
    public void navigateMineOrder(Context context) {
        if (context != null) {
            Intent intent = MineOrderAvtivity.newIntent(context);
            context.startActivity(intent);
        }
    }

    //订单详情
    public void navigateOrderDetail(Context context, OrderItem order) {
        if (context != null) {
            Intent intent = OrderDetailActivity.newIntent(context);
            intent.putExtra("order", order);
            context.startActivity(intent);
        }
    }

    //查看发票
    public void navigateInvoiceDetail(Context context, String title, String url) {
        if (context != null) {
            // Invoice detail gets title and url as separate extras, like the member center helper.
            Intent intent = OrderInvoiceDetailActivity.newIntent(context);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }

    //b端用户资料更改
    public void navigateMineToBInfo(Context context) {
        if (context != null) {
            // B-side and C-side profile editing open different activities; the caller picks the
            // right method.
            Intent intent = MineInfoActivity.newIntent(context);
            context.startActivity(intent);
        }
    }

    //c端用户资料更改
    public void navigateMineToCInfo(Context context) {
        if (context != null) {
            Intent intent = MineInfoToCActivity.newIntent(context);
            context.startActivity(intent);
        }
    }

    //我的e-card
    public void navigateMineEcard(Context context) {
        if (context != null) {
            Intent intent = ECardActivity.newIntent(context);
            context.startActivity(intent);
        }
    }


    //我的唯爽汇券
    public void navigateMyCoupons(Context context) {
        if (context != null) {
            Intent intent = MyCouponActivity.newIntent(context);
            context.startActivity(intent);
        }
    }


    //webview
    public void natvigateSalesProActivity(Context context, String title, String noLoginUrl, String loginUrl, String userId, String tag) {
        if (context != null) {
            // Both URLs, the user id and the tag go to SalesProWebActivity's factory. Navigator
            // itself does not choose between noLoginUrl and loginUrl.
            Intent intent = SalesProWebActivity.newIntent(context, title, noLoginUrl, loginUrl, userId, tag);
            context.startActivity(intent);
        }
    }

    //发票说明
    public void navigateInvoiceDes(Context context) {
        if (context != null) {
            Intent intent = InvoiceDesActivity.newIntent(context);
            context.startActivity(intent);
        }
    }

    //意见反馈
    public void navigateFeedBack(Context context) {
        if (context != null) {
            // Like the other no-argument helpers, this adds no extras and starts the screen
            // directly.
            Intent intent = FeedbackActivity.newIntent(context);
            context.startActivity(intent);
        }
    }
}
