package cn.com.torreren.service;

import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.model.UserProfile;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the entry URLs of the partner web pages.
 * <ul>
 * <li>joinLogin: a loyalty (LP) member opens a shop page signed in: the page URL gets the current
 * user's card number and mobile number and the store number.</li>
 * <li>joinYouxiangHui / joinYouxiangHuiLp: a member who has not joined the loyalty program yet
 * goes through the join page (HttpHelper.JOIN_YOU_XIANG_HUI_URL) with mappid and card number; the
 * join page sends the browser on to the given URL (the "redirect" parameter, unchanged) once the
 * member has joined.</li>
 * <li>joinLipinka: the gift card page gets the member's data as parameters.</li>
 * </ul>
 * Parameter values are URL-encoded (UTF-8); a "#fragment" of the page URL stays at the end.
 */
public class JointLoginService {

    /**
     * The page url with the current user's card number ("cardno") and mobile number ("mobile"),
     * the store number ("storeno", left out when empty) and the in-app flag. Without a current user
     * the url is returned unchanged.
     */
    public String joinLogin(String url, String storeNumber) {
        UserProfile user = MyApplication.get_curUserProfile();
        if (StringUtils.isEmpty(url) || user == null) {
            return url;
        }
        StringBuilder query = new StringBuilder();
        query.append("cardno=").append(encode(user.getCardNumber()));
        query.append("&mobile=").append(encode(user.getMobileNumber()));
        if (!StringUtils.isEmpty(storeNumber)) {
            query.append("&storeno=").append(encode(storeNumber));
        }
        query.append("&inapp");
        return appendQuery(url, query.toString());
    }

    /**
     * The join page for a shop page: mappid, card number, store number (left out when empty) and
     * the shop page url to continue to.
     */
    public String joinYouxiangHui(String mappid, String cardNumber, String url, String storeNumber) {
        StringBuilder query = new StringBuilder();
        query.append("mappid=").append(encode(mappid));
        query.append("&cardno=").append(encode(cardNumber));
        if (!StringUtils.isEmpty(storeNumber)) {
            query.append("&storeno=").append(encode(storeNumber));
        }
        query.append("&redirect=").append(encode(url));
        return appendQuery(HttpHelper.JOIN_YOU_XIANG_HUI_URL, query.toString());
    }

    /**
     * The join page for a page of the loyalty web app itself (points, exchange catalogue): mappid,
     * card number and the page url to continue to; no store.
     */
    public String joinYouxiangHuiLp(String mappid, String cardNumber, String url) {
        return joinYouxiangHui(mappid, cardNumber, url, null);
    }

    /**
     * The gift card page url with the merchant code, the channel, the member's mobile number,
     * WeChat openId, invoice title and customer number.
     */
    public String joinLipinka(String url, String merchant, String channel, String phone, String openId,
                              String invoiceName, String customerNo) {
        StringBuilder query = new StringBuilder();
        query.append("merchant=").append(encode(merchant));
        query.append("&channel=").append(encode(channel));
        query.append("&phone=").append(encode(phone));
        query.append("&openid=").append(encode(openId));
        query.append("&invoiceName=").append(encode(invoiceName));
        query.append("&customerNo=").append(encode(customerNo));
        return appendQuery(url, query.toString());
    }

    /**
     * Adds query to url: after '?' or '&' when the url already ends with one, otherwise after a new
     * '?' or '&'. A "#fragment" is kept after the query.
     */
    private static String appendQuery(String url, String query) {
        String base = url;
        String fragment = "";
        int hash = url.indexOf('#');
        if (hash >= 0) {
            base = url.substring(0, hash);
            fragment = url.substring(hash);
        }
        String separator;
        if (base.endsWith("?") || base.endsWith("&")) {
            separator = "";
        } else if (base.contains("?")) {
            separator = "&";
        } else {
            separator = "?";
        }
        return base + separator + query + fragment;
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
