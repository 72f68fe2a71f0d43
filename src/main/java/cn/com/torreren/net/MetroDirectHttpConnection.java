/*
 * Runs a request through the inherited connection after fetching an access token, then sorts the
 * JSON reply into success, client error or server error for the caller's listener.
 * getDataOnCallBack first gets the token through setHttpToken, which adapts
 * MetroNetworkDataAcquisition's listener to an SDK callback. It then sets an "Authorization:
 * AuthToken ..." header, calls getData, and reads "error_code" or "code" from the reply. A
 * token-expired code clears the stored token and repeats the whole sequence once. Error text for
 * other codes comes from getDesc, which maps the ErrorCode values to string resources.
 */
package cn.com.torreren.net;

import android.content.Context;

import cn.com.torreren.R;

import co.rentenor.base.net.DirectHttpConnection;
import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnResultGotListener;
import co.rentenor.sdk.core.SDKCallback2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 继承了DirectHttpConnection 方法，就可以随便拿来用
 */
public class MetroDirectHttpConnection extends DirectHttpConnection {

    public MetroDirectHttpConnection(Context context) {
        super(context);
    }

    public MetroDirectHttpConnection(Context context, String urlPath) {
        super(context, urlPath);
    }

    public MetroDirectHttpConnection(Context context, Map<String, String> headers) {
        super(context, headers);
    }

    /**
     * This adds a server-error callback to the inherited listener. Each branch of
     * getDataOnCallBack calls exactly one of onPostResult, onClientErrorResult or
     * onServerErrorResult, except the retry branch, which hands off to the repeated request.
     */
    public interface OnMetroHttpResultGotListener extends OnHttpResultGotListener {

        void onServerErrorResult(ErrorDesc errorDesc);
    }

    /**
     * This is the public entry point. It always starts with the retry flag false, so one token
     * refresh is allowed per call.
     */
    public void getDataOnCallBack(final String url, final OnMetroHttpResultGotListener onHttpResultGotListener) {
        getDataOnCallBack(url, onHttpResultGotListener, false);
    }

    /**
     * tokenRetried is true only on the repeated request started after a token-expired reply. It
     * stops the method from recursing again if the server keeps answering with an expired code.
     */
    private void getDataOnCallBack(final String url, final OnMetroHttpResultGotListener onHttpResultGotListener, final boolean tokenRetried) {

        // The whole request runs inside the token callback, so no data is fetched until the token
        // lookup has answered. If the lookup fails, the listener gets a server error and no
        // request is sent.
        setHttpToken(new SDKCallback2<String>() {
            @Override
            public void onError(ErrorDesc desc) {
                onHttpResultGotListener.onServerErrorResult(desc);
            }

            @Override
            public void onInvoke(String s) {
                Map<String, String> headers = new HashMap<String, String>();
                // A null token, which comes from the no-data case of setHttpToken, still sends the
                // header, with the value "AuthToken " and nothing after it.
                headers.put("Authorization", "AuthToken " + (s == null ? "" : s));
                setHttpHeads(headers);

                // The raw reply string is kept as-is, because on success it is passed unchanged to
                // onPostResult for the caller to parse.
                final String json = getData(url);

                try {
                    final JSONObject jsonObject = new JSONObject(json);

                    // "error_code" takes priority. A reply that has it is treated as a client
                    // error even if it also has "code".
                    if (jsonObject.has("error_code")) { // 这个是客户端的错误
                        ErrorDesc errorDesc = new ErrorDesc();

                        errorDesc.setError(jsonObject.getInt("error_code"));
                        // getString throws JSONException when "error_message" is missing. The
                        // catch below then reports an unknown server error instead of a client
                        // error.
                        errorDesc.setDesc(jsonObject.getString("error_message"));

                        onHttpResultGotListener.onClientErrorResult(errorDesc);
                    } else {
                        // getInt throws JSONException when "code" is missing or not a number,
                        // which also ends in the catch below.
                        int code = jsonObject.getInt("code");

                        if (code == HttpHelper.CODE_OK_200 || code == HttpHelper.CODE_OK_1) {

                            onHttpResultGotListener.onPostResult(json);
                        } else if (!tokenRetried && (code == ErrorCode.ERROR_TOKEN_OUTTIME ||
                                code == ErrorCode.ERROR_TOKEN_OUTTIME_2)) {
                            // 重新获取token,重新去请求数据
                            MetroNetworkDataAcquisition.setAccessToken("");
                            // For codes 1008 and 1028, the stored token is cleared first so that
                            // the next getAccessToken call cannot hand back the same expired
                            // value. If the repeated request gets 1008 or 1028 again, it falls to
                            // the error branch below, where getDesc supplies the text.
                            getDataOnCallBack(url, onHttpResultGotListener, true);

                        } else {
                            ErrorDesc errorDesc = new ErrorDesc();
                            errorDesc.setError(code);

                            // For code 0, the server's own "message" text is used. optString
                            // returns "" if that field is absent. Every other code uses the local
                            // text from getDesc.
                            if (code == HttpHelper.CODE_ERROR_0) { // 错误码等于0
                                errorDesc.setDesc(jsonObject.optString(HttpHelper.MESSAGE));
                            } else {
                                errorDesc.setDesc(context.getString(getDesc(code)));
                            }

                            onHttpResultGotListener.onServerErrorResult(errorDesc);
                        }
                    }
                } catch (JSONException e) {
                    // This catches a body that is not JSON, as well as a missing or mistyped
                    // field, and reports all of them as the same unknown server error.
                    e.printStackTrace();
                    onHttpResultGotListener.onServerErrorResult(getUnknowError()); // 代表原生端的错误
                }
            }
        });
    }

    /**
     * Wraps the access-token lookup so that all three outcomes reach the SDK callback: a token, an
     * error, or no token at all.
     */
    protected void setHttpToken(final SDKCallback2<String> callback) {
        MetroNetworkDataAcquisition.getAccessToken(new OnResultGotListener<String>() {
            @Override
            public void onResultGot(boolean fromCache, String entity) {
                // The fromCache flag is ignored, so a cached token and a fresh token are handled
                // the same way.
                callback.onInvoke(entity);
            }

            @Override
            public void onErrorOccur(NetworkErrorDesc errorDesc) {
                // The network error details are dropped, and the caller sees only the generic
                // unknown error.
                callback.onError(getUnknowError());
            }

            @Override
            public void onNoDataGot() {
                // Passing null still lets the request go ahead, just with an empty token.
                callback.onInvoke(null);
            }
        });
    }

    /**
     * Returns a string resource id, not the text itself. The caller resolves it with
     * context.getString. Any code without a case, ERROR_SERVER among them, gets
     * R.string.unknow_error.
     */
    public static int getDesc(int code) {
        int result = R.string.unknow_error;

        // Some codes share a case and so share a message, for example 1005 with 1022 and 2001 with
        // 2002. When called through getDataOnCallBack, codes 1008 and 1028 arrive here only after
        // the one retry has already been used.
        switch (code) {
            case MetroDirectHttpConnection.ErrorCode.ERROR_TOKEN:
                result = R.string.http_error_token;
                break;
            case MetroDirectHttpConnection.ErrorCode.ERROR_VERIFICATION:
                result = R.string.http_error_verification;
                break;
            case MetroDirectHttpConnection.ErrorCode.ERROR_LOGIN:
                result = R.string.http_error_login;
                break;
            case MetroDirectHttpConnection.ErrorCode.ERROR_REGISTER:
                result = R.string.http_error_lack_of_register_params;
                break;
            case MetroDirectHttpConnection.ErrorCode.ERROR_MEMBER_DATA_EMPTY:
            case MetroDirectHttpConnection.ErrorCode.ERROR_MEMBER_DATA_EMPTY_2:
                result = R.string.http_error_member_data_empty;
                break;
            case MetroDirectHttpConnection.ErrorCode.ERROR_SIGN_OUT:
                result = R.string.http_error_fail_to_sign_out;
                break;
            case MetroDirectHttpConnection.ErrorCode.ERROR_CARD_NUMBER_EMPTY:
                result = R.string.http_error_card_number_empty;
                break;
            case MetroDirectHttpConnection.ErrorCode.ERROR_NO_MESSAGES:
            case MetroDirectHttpConnection.ErrorCode.ERROR_TOKEN_OUTTIME:
                result = R.string.http_error_no_messages;
                break;
            case MetroDirectHttpConnection.ErrorCode.ERROR_VERIFICATION_OUTIME:
                result = R.string.http_error_verification_outtime;
                break;
            case MetroDirectHttpConnection.ErrorCode.ERROR_VERIFICATION_UNMATCHED:
                result = R.string.http_error_verification_unmatched;
                break;
            case MetroDirectHttpConnection.ErrorCode.ERROR_NO_VERIFICATION_TIME:
                result = R.string.http_error_no_verification_time;
                break;
            case MetroDirectHttpConnection.ErrorCode.ERROR_CARD_NUMBER_AND_VERIFICATION_EMPTY:
                result = R.string.http_error_card_number_verification_empty;
                break;
            case MetroDirectHttpConnection.ErrorCode.ERROR_LOGIN_PARAMS_LACK:
                result = R.string.http_error_lack_of_login_params;
                break;
            case MetroDirectHttpConnection.ErrorCode.ERROR_VERIFICATION_UNEXIST:
                result = R.string.http_error_verification_unexisted;
                break;
            case MetroDirectHttpConnection.ErrorCode.ERROR_MEMBER_UNREGISTERED:
                result = R.string.http_error_member_unregistered;
                break;
            case MetroDirectHttpConnection.ErrorCode.ERROR_MEMBER_UNEXIST:
                result = R.string.http_error_member_unexisted;
                break;
            case MetroDirectHttpConnection.ErrorCode.ERROR_MEMBER_REGISTERED_BEFORE:
                result = R.string.http_error_member_registered_before;
                break;
            case MetroDirectHttpConnection.ErrorCode.ERROR_VERIFICATION_DISABLED:
                result = R.string.http_error_verification_disabled;
                break;
            case MetroDirectHttpConnection.ErrorCode.ERROR_FAIL_TO_REGISTER:
                result = R.string.http_error_member_fail_to_register;
                break;
            case MetroDirectHttpConnection.ErrorCode.ERROR_PHONENUM_EXIST:
                result = R.string.http_error_phonenum_existed;
                break;
            case MetroDirectHttpConnection.ErrorCode.ERROR_FAIL_TO_DELETE:
                result = R.string.http_error_fail_to_delete;
                break;
            case MetroDirectHttpConnection.ErrorCode.ERROR_MSG_ID_EMPTY:
                result = R.string.http_error_msg_id_empty;
                break;
            case MetroDirectHttpConnection.ErrorCode.ERROR_DATA_LACK:
                result = R.string.http_error_lack_of_data;
                break;
            case MetroDirectHttpConnection.ErrorCode.ERROR_FAIL_TO_UPDATE:
                result = R.string.http_error_fail_to_update;
                break;
            case MetroDirectHttpConnection.ErrorCode.ERROR_NO_DATA:
                result = R.string.http_error_no_data;
                break;
            case MetroDirectHttpConnection.ErrorCode.ERROR_LIMITED_VISIT:
            case MetroDirectHttpConnection.ErrorCode.ERROR_TOKEN_OUTTIME_2:
                result = R.string.http_error_limited_to_visite;
                break;
            case MetroDirectHttpConnection.ErrorCode.ERROR_TOKEN_SCHEME:
                result = R.string.http_error_token_scheme;
                break;
            case MetroDirectHttpConnection.ErrorCode.ERROR_TOKEN_EMPTY:
                result = R.string.http_error_token_empty;
                break;
            case MetroDirectHttpConnection.ErrorCode.ERROR_PHONENUM_EMPTY:
                result = R.string.http_error_phonenum_empty;
                break;

            case MetroDirectHttpConnection.ErrorCode.ERROR_CATEGORY_DETAIL:
            case MetroDirectHttpConnection.ErrorCode.ERROR_CATEGORY_DETAIL_2:
                result = R.string.http_error_category_detail;
                break;
            case MetroDirectHttpConnection.ErrorCode.ERROR_STORE:
                result = R.string.http_error_store_empty;
                break;
            case MetroDirectHttpConnection.ErrorCode.ERROR_LOC:
                result = R.string.http_error_loc_empty;
                break;

            case MetroDirectHttpConnection.ErrorCode.ERROR_COUPONS:
            case MetroDirectHttpConnection.ErrorCode.ERROR_COUPONS_2:
                result = R.string.http_error_coupons_empty;
                break;
            case MetroDirectHttpConnection.ErrorCode.ERROR_GENERAL_PROMOTION:
                result = R.string.http_error_generalpros_empty;
                break;
            case MetroDirectHttpConnection.ErrorCode.ERROR_CTG_PROMOTION:
                result = R.string.http_error_ctgpros_empty;
                break;
            case MetroDirectHttpConnection.ErrorCode.ERROR_CATEGORY_PROMOTION:
                result = R.string.http_error_category_empty;
                break;

        }

        return result;
    }

    /**
     * Reply codes used as case labels in getDesc. A switch requires every label to be distinct, so
     * a repeated value here would stop the class from compiling. The constants are not declared in
     * numeric order (1009 comes before 1008, and 1029 before 1028), so check the numbers, not
     * their position, before adding a new one.
     */
    public static class ErrorCode {

        public static final int ERROR_CATEGORY_DETAIL = 2001; // 品类不存在
        public static final int ERROR_CATEGORY_DETAIL_2 = 2002; // 品类商品不存在
        public static final int ERROR_STORE = 2003; // 商店不存在
        public static final int ERROR_LOC = 2004; // 商店所在城市不存在

        public static final int ERROR_COUPONS = 3001; // 优惠券不存在
        public static final int ERROR_COUPONS_2 = 3002; // 优惠券详情不存在
        public static final int ERROR_GENERAL_PROMOTION = 3003; // 普通促销不存在
        public static final int ERROR_CTG_PROMOTION = 3004; // 品类促销不存在
        public static final int ERROR_CATEGORY_PROMOTION = 3005; // 品类不存在

        /**
         * 登录注册时对应的error code错误码
         */
        public static final int ERROR_TOKEN = 1001; // accetoken不存在
        public static final int ERROR_VERIFICATION = 1002; // authcode不存在
        public static final int ERROR_LOGIN = 1003; // 登录失败
        public static final int ERROR_REGISTER = 1004; // 注册失败
        public static final int ERROR_MEMBER_DATA_EMPTY = 1005; // 用户数据为空
        public static final int ERROR_MEMBER_DATA_EMPTY_2 = 1022; // 用户数据为空
        public static final int ERROR_SIGN_OUT = 1006; // 退出登录失败
        public static final int ERROR_CARD_NUMBER_EMPTY = 1007; // 用户卡号为空
        public static final int ERROR_NO_MESSAGES = 1009; // no messages
        public static final int ERROR_TOKEN_OUTTIME = 1008; // 登录过期
        public static final int ERROR_VERIFICATION_OUTIME = 1010; // 验证码过期
        public static final int ERROR_VERIFICATION_UNMATCHED = 1011; //验证码不匹配
        public static final int ERROR_NO_VERIFICATION_TIME = 1012; // 请稍后重试
        public static final int ERROR_CARD_NUMBER_AND_VERIFICATION_EMPTY = 1013; // 请填写您的会员卡号和验证码
        public static final int ERROR_LOGIN_PARAMS_LACK = 1014; // 请填写您的会员卡号和验证码
        public static final int ERROR_VERIFICATION_UNEXIST = 1015;
        public static final int ERROR_MEMBER_UNREGISTERED = 1016;
        public static final int ERROR_MEMBER_UNEXIST = 1017;
        public static final int ERROR_MEMBER_REGISTERED_BEFORE = 1018;
        public static final int ERROR_VERIFICATION_DISABLED = 1019;
        public static final int ERROR_FAIL_TO_REGISTER = 1020;
        public static final int ERROR_PHONENUM_EXIST = 1021; // 该手机号已经注册过，请登录
        public static final int ERROR_FAIL_TO_DELETE = 1023; // 提交删除失败
        public static final int ERROR_MSG_ID_EMPTY = 1024; // 消息ID为空
        public static final int ERROR_DATA_LACK = 1025; // 请填写姓名或邮箱
        public static final int ERROR_FAIL_TO_UPDATE = 1026; // 提交数据失败
        public static final int ERROR_NO_DATA = 1027; // 没有数据
        public static final int ERROR_LIMITED_VISIT = 1029; // 请登录以获取更多功能
        public static final int ERROR_TOKEN_OUTTIME_2 = 1028; // token过期，请重新登录获取更多功能
        public static final int ERROR_PHONENUM_EMPTY = 1032;
        public static final int ERROR_TOKEN_SCHEME = 1030; // token schemes不匹配
        public static final int ERROR_TOKEN_EMPTY = 1031; // token为空

        /**
         * No case in getDesc handles this code, so it gets the unknown-error text.
         */
        public static final int ERROR_SERVER = 9001;
    }

}
