/*
 * Builds request URLs, grouped by feature into static nested classes whose methods join a base, a
 * path and the caller's values. The static block sets the environment once, when the class loads,
 * and picks the matching server host and loyalty-site bases; setHost can replace HOST_NEW_SERVER
 * later. Builders read HOST_NEW_SERVER on every call instead of caching it, so any URL built after
 * setHost uses the new host. Some builders return root-relative "/V1/..." paths that the caller
 * joins to a base, others return absolute URLs, and some return fixed external addresses.
 */
package cn.com.torreren.net;

import cn.com.torreren.bean.EnvEnum;
import cn.com.torreren.common.Constants;

import java.net.URI;

public class HttpHelper {

    /**
     * This is the base for most builders. It always ends with a slash (every static-block value
     * does, and setHost adds one), so builders append bare names such as "login" with no
     * separator.
     */
    public static String HOST_NEW_SERVER;
    /**
     * Both loyalty bases end in "?", so getPointUrl and getMyPointUrl append "mappid=..."
     * directly. These starting values are overwritten by the static block, which runs after them
     * because it comes later in the class.
     */
    public static String YOU_XIANG_HUI_URL = "https://api.retail.example/lpwebapp/?";
    public static String JOIN_YOU_XIANG_HUI_URL = "http://social.retail.example/joinlp/?";
    public static final String MY_COUPONS_URL = "http://social.retail.example/pilot3v/index?state=app&"; // 优惠券

    /**
     * This is set only in the static block. getLinpinkaUrl and SPI.getCustomerInfo read it later
     * to choose between test and production addresses.
     */
    private static EnvEnum envEnum;

    /**
     * MetroDirectHttpConnection compares the reply's "code" field with these values. 200 or 1
     * means success. 0 means an error whose text is read from the field named by MESSAGE.
     */
    public static final int CODE_OK_200 = 200;
    public static final int CODE_OK_1 = 1;
    public static final int CODE_ERROR_0 = 0;
    public static final String OBJECT = "object";
    public static final String MESSAGE = "message";


    static {
        // The value is fixed to Pro, so the production branch is the one that runs. Changing it
        // switches all three bases together, and also changes what getLinpinkaUrl and
        // SPI.getCustomerInfo return.
        envEnum = EnvEnum.Pro;

        if(envEnum == EnvEnum.Pro) { // 生产环境地址
            HOST_NEW_SERVER = "http://nativeapp.retail.example:8080/metro/api/";
            YOU_XIANG_HUI_URL = "https://api.retail.example/lpwebapp/?";
            JOIN_YOU_XIANG_HUI_URL = "http://social.retail.example/joinlp/?";
        }else if(envEnum == EnvEnum.Test) { // 测试环境地址
            HOST_NEW_SERVER = "http://apptest.retail.example:8080/metro/api/";
            YOU_XIANG_HUI_URL = "http://api.retail.example/lpwebapptest/?";
            JOIN_YOU_XIANG_HUI_URL = "http://social.retail.example/joinlptest/?";
        }else { // 内测环境地址
            HOST_NEW_SERVER = "http://staging.agency.example:80/metro/api/";
            YOU_XIANG_HUI_URL = "http://api.retail.example/lpwebapptest/?";
            JOIN_YOU_XIANG_HUI_URL = "http://social.retail.example/joinlptest/?";
        }
    }

    public static void setHost(String currentEnv) {
        // "host[:port]" gives http://host[:port]/metro/api/; a full URL keeps its path ("/metro/api/" when it has none)
        String host = currentEnv == null ? "" : currentEnv.trim();
        if (host.length() == 0) {
            return;
        }
        // A bare host is given the http scheme. To get https, the input must include it.
        if (!host.startsWith("http://") && !host.startsWith("https://")) {
            host = "http://" + host;
        }
        int pathStart = host.indexOf('/', host.indexOf("://") + 3);
        if (pathStart < 0 || pathStart == host.length() - 1) {
            host = (pathStart < 0 ? host : host.substring(0, pathStart)) + "/metro/api/";
        }
        HOST_NEW_SERVER = host.endsWith("/") ? host : host + "/";
    }

    /**
     * This returns a root-relative path with no host, so the caller must join it to a base.
     */
    public static class ClientVersion {

        public static String getClientVersionPath() {
            return "/V1/ClientVersion/Android";
        }
    }

    public static class Token {

        public static String getToken() {
            return "/V1/Auth/token";
        }
    }

    @Deprecated
    public static class Card {

        public static String getCardPath(String cardId) {
            return "/V1/Users/" + cardId + "/Card";
        }
    }

    public static class Member {

        /**
         * Values are appended exactly as given, with no URL encoding, and a null argument becomes
         * the text "null" in the URL. The same holds for every builder in this class that takes
         * arguments.
         */
        public static String getMemberPath(String memberNum) {
            return HttpHelper.HOST_NEW_SERVER + "autoLogin" + "?cardNumber=" + memberNum;
        }

        public static String getDefaultMemberCardInfo(String phoneNum) {
            return HttpHelper.HOST_NEW_SERVER + "getMemberInfo" + "?phoneNumber=" + phoneNum;
        }

        public static String setDefaultMemberCard() {
            return HttpHelper.HOST_NEW_SERVER+ "setDefaultMemberCard";
        }

        public static final String addNewMemberCard() {
            return HttpHelper.HOST_NEW_SERVER+ "addNewMemberCard";
        }
        public static final String scanCodeBindMember() {
            return HttpHelper.HOST_NEW_SERVER+ "scanCodeBindMember";
        }

        public static String getUserStaticInfo(String phoneCardNum) {
            // This keeps only the first 18 characters of the input. A shorter string throws
            // StringIndexOutOfBoundsException, and null throws NullPointerException.
            return "/V1/Users/GetUserByShortCardNo/" + phoneCardNum.substring(0, 18);
        }

        public static String getGuestPromotionTips() {
            return "http://apps.retail.example/template/Register/notes_cn.html";
        }

        public static String getGuestPromotionTipsEn() {
            return "http://apps.retail.example/template/Register/notes_en.html";
        }
    }

    public static class Register {

        public static String getRegisterPath() {
            return HttpHelper.HOST_NEW_SERVER + "normalRegistration";
        }

        public static String getPhoneCode(String phoneNum){
            // The type query value is fixed at 2 here. Login.getPhoneCode returns the same
            // "getMsgCode" endpoint with no query string at all.
            return  HttpHelper.HOST_NEW_SERVER + "getMsgCode"+"?mobile="+phoneNum+"&type=2";
        }
        public static String weChatRegistration()
        {
            return  HttpHelper.HOST_NEW_SERVER + "weChatRegistration";
        }
    }

    public static class Login {

        public static String getLoginPath(String phoneNum, String accessToken, String channel) {
            // The phone number and access token both go into the query string, appended as given.
            return HttpHelper.HOST_NEW_SERVER + "login" + "?phoneNumber=" + phoneNum + "&accessToken=" + accessToken;
        }

        public static String getPhoneCode(){
            return  HttpHelper.HOST_NEW_SERVER + "getMsgCode";
        }
        public static String weChatLogin()
        {
            return  HttpHelper.HOST_NEW_SERVER + "weChatLogin";
        }
        public static String getMobileAutoLogin()
        {
            return  HttpHelper.HOST_NEW_SERVER + "mobileLogin";
        }

    }

    public static class Coupon {

        public static String getCouponsPath() {
            return "https://api.retail.example/pilot3v/getlistcount";
        }

        public static String getCouponDesc(String uniqueCode) {
            return "/V1/GetCouponDescription/" + uniqueCode;
        }
    }

    public static class NewUrl {
        public static String getBanner(){
            return HOST_NEW_SERVER + "getBannerList";
        }
        public static String getScreenList(String loc){
            return HOST_NEW_SERVER + "getScreenList"+"?storeId="+loc;
        }

        public static String getNotice(){
            return HOST_NEW_SERVER + "getAnnouncementList";
        }
        public static String getPostGoods(){
            return HOST_NEW_SERVER + "getPostGoods";
        }
        public static String getChoiceMall(){
            return HOST_NEW_SERVER + "getChosenList";
        }
        /**
         * For example, mappid "m1" gives the base followed by
         * "mappid=m1&stay&inapp#pointsRedeemCatalog". Everything after "#" is a fragment, so the
         * browser keeps it and does not send it to the server.
         */
        public static String getPointUrl(String mappid){
            return YOU_XIANG_HUI_URL + "mappid="+mappid+"&stay&inapp#pointsRedeemCatalog";
        }
        public static String getMyPointUrl(String mappid){
            return YOU_XIANG_HUI_URL + "mappid="+mappid+"&stay&inapp#pointsDetail";
        }

        public static String getUnReadMessage(){
            return HOST_NEW_SERVER + "getUnReadMessageCount";
        }

        public static String getExchange(){
            return HOST_NEW_SERVER + "getExchange";
        }

        public static String getScanResultUrl(String result){
            // This is built on Constants.MALL_URL, not on HOST_NEW_SERVER, so setHost has no
            // effect on it.
            return Constants.MALL_URL + "/scan/result.aspx?barcode=" + result;
        }
        public static String getScoreExchange(){
            return HOST_NEW_SERVER + "getScoreExchangeList";
        }
        public static String getScoreActivity(){
            return HOST_NEW_SERVER + "getScoreActivityList";
        }
        public static String getTestTimeOut(){
            return HOST_NEW_SERVER + "getTest";
        }
        public static String getInvoiceList(){
            return HOST_NEW_SERVER + "getPosInfoList";
        }
        public static String issueInvoiceUrl() {
            return HOST_NEW_SERVER + "issueInvoice";
        }
        public static String queryInvoiceUrl() {
            return HOST_NEW_SERVER + "queryInvoice";
        }
        public static String queryMyInvoiceList() {
            return HOST_NEW_SERVER + "queryMyInvoiceList";
        }
        public static String updateInfoUrl() {
            return HOST_NEW_SERVER + "getUpdateRemind";
        }
        public static String addFeedBack() {
            return HOST_NEW_SERVER + "addFeedBack";
        }
        public static String updateFeedBackFile() {
            return HOST_NEW_SERVER + "uploadFeedbackFile";
        }
        public static String getLinpinkaUrl() {
            // Only the Test environment gets the test address. Pro and the third environment both
            // get the production address, which is the opposite split from SPI.getCustomerInfo.
            return envEnum == EnvEnum.Test ? "http://test.giftcard.example/vcweixin/mdlApp/togoEPurse?"
                    : "https://pay.giftcard.example/vcweixin/mdlApp/togoEPurse?";
        }
    }

    public static class Assortment {

        /**
         * The list path puts pageIndex in the query string, while getAssortmentDetail puts it in
         * the path as the last segment.
         */
        public static String getAssortment(String assortmentId, String storeId, int pageIndex) {
            return "/V1/Assortment/" + assortmentId + "/" + storeId + "?pageindex=" + pageIndex;
        }

        public static String getAssortmentDetail(String assortmentId, String storeId, int pageIndex) {
            return "/V1/Assortment/Details/" + assortmentId + "/" + storeId + "/" + pageIndex;
        }
    }

    public static class Promotion {

        public static String getGeneralPromotionPath(String country) {
            return HttpHelper.HOST_NEW_SERVER + "getPromotionList/" + country;
        }

        public static String getCategoryPromotionPath(String country, int id) {
            return HttpHelper.HOST_NEW_SERVER + "getCategoryPromotionList/" + country;
        }

        public static String getGuestPromotion() {
            return "/V1/Promotion/VisitorPromotion";
        }

    }

    public static class GoodsCategoryURL {

        public static String getGoodsCategoryPath() {
            return HttpHelper.HOST_NEW_SERVER + "getCategoryList";
        }

    }

    public static class Store {

        public static String getAllStoreSummary() {
            return HttpHelper.HOST_NEW_SERVER + "getStoreCityList";
        }

        public static String getStoreDetail(String storeId) {
            return HttpHelper.HOST_NEW_SERVER + "getStore/" + storeId;
        }
        public static String getStoreInfo() {
            return HttpHelper.HOST_NEW_SERVER + "getStoreInfo";
        }

    }

    public static class Message {
        public static String getMessage(String phoneNum, String lastData, String nextpage, String pagesize) {
            // For example, phone "p", lastData "d", nextpage "2" and pagesize "20" give
            // HOST_NEW_SERVER + "getMessage/p/d?nextPage=2&pageSize=20".
            return HttpHelper.HOST_NEW_SERVER + "getMessage/" + phoneNum+"/"+lastData+"?nextPage="+nextpage+"&pageSize="+pagesize;
        }

        public static String changeMessage() {
            return HttpHelper.HOST_NEW_SERVER + "changeDelStatus";
        }
        public static String delMessage() {
            return HttpHelper.HOST_NEW_SERVER + "deleteMessageById";
        }
    }

    public static class Banner {

        public static String getBanner() {
            // the old API's root-relative path, on the app's server
            return URI.create(HOST_NEW_SERVER).resolve("/V1/Promotion/Banner").toString();
        }
    }

    public static class Statistics {

        public static String getStatistics() {
            return "/V1/PageViewHistory/PageViewHistoryUpload/";
        }
        public static String getNewStatistics(){
            return HOST_NEW_SERVER + "uploadAppVisitInfo";
        }
        public static String getCrashPath() {
            return "/V1/FileUpload";
        }

        /**
         * This returns a root-relative path of five segments whose last segment is always "10".
         * getAssortmentStatisics builds the same shape under "Assortment".
         */
        public static String getClickStatistics(String metroNum, String storeId, String
                classId) {
            return "/V1/DataCollect/Menu" + "/" + metroNum + "/" + storeId + "/" + classId +
                    "/" + "10";

        }

        public static String getAssortmentStatisics(String metroNum, String storeId, String classId) {
            return "/V1/DataCollect/Assortment" + "/" + metroNum + "/" + storeId + "/" + classId + "/" + "10";
        }
    }

    public static class Weather {
        public static String getWeather(){
            return HttpHelper.HOST_NEW_SERVER+"getWeatherInfo";
        }
    }

    public static class UpdateAvatar {
        public static String getUpdateAvatarPath(){
            return HttpHelper.HOST_NEW_SERVER+"uploadAvata";
        }
    }

    public static class SignOut {

        public static String getSignOutPath() {
            return HttpHelper.HOST_NEW_SERVER + "logout";
        }
    }

    public static class MyMetroBalance {

        public static String getMyMetroBalancePath() {
            return "http://social.retail.example/app/getcc"; // 我的账户
        }

    }

    public static class ActivationInfo {

        public static String getActivationInfoPath() {
            return HttpHelper.HOST_NEW_SERVER + "activation/";
        }
    }

    public static class SPI{
        public static String getCustomerInfo(){
            // Only Pro gets the production address. Test and the third environment both get the
            // test one.
            if(envEnum == EnvEnum.Pro) { // 生产
                return "https://api.retail.example/retailapis/querycardholder";
            }else{
                return "https://api.retail.example/retailapis_test/querycardholder";
            }
        }
        public static String getMemberDetails(){
            return "https://api.retail.example/lp/GetLPMemberDetails";
        }


    }

    public static class StarFarm {
        public static String getUrlCN(String cardId) {
            return "http://trace.supplier.example/Layout.aspx?PageName=product.aspx&tracknum=" + cardId + "&ACType=WeChat";
        }

        public static String getUrlEN(String cardId) {
            return "http://trace.supplier.example/Layout.aspx?PageName=product.aspx&tracknum=" + cardId + "&ACType=WeChat";
        }
    }

    public static class YouXiangHui {

        public static String getOpenId(String cardId, String phoneNum, String authcode) {
            return "https://api.retail.example/retailapis/queryopenidbycardnoandmobile?mobile=" + phoneNum + "&authcode=" +
                    authcode + "&cardno=" + cardId;
        }

        public static String getPhoneCode() {
            return "https://api.retail.example/retailapis/sms/getcode";
        }

    }


}
