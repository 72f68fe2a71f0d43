/*
 * UserManager is a process-wide singleton that sends member and login requests through
 * MetroNetworkDataAcquisition and keeps user profiles in a local ORMLite table. Login-style calls
 * (register, getUser, mobileAutoLogin, weChatLogin, scanCodeBindMember) pass the response body to
 * synchronize. synchronize builds a profile from the JSON, merges fields from any stored row with
 * the same card number, and caches the result in activatedUser. It then starts getOpenId, which
 * saves card data to SharedPreferences and posts an EventBus event. getActivatedUser reads that
 * cache first and the database second, and the card number, login account, score and guest checks
 * all derive from it. The calls that use the url field need setUrl to have been called first.
 */
package cn.com.torreren.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.com.torreren.R;
import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.bean.BaseModel;
import cn.com.torreren.bean.EventMemberMessage;
import cn.com.torreren.bean.Register;
import cn.com.torreren.bean.RegisterDefaultCard;
import cn.com.torreren.bean.RegisterResBean;
import cn.com.torreren.bean.ScoreResult;
import cn.com.torreren.bean.UserCardInfo;
import cn.com.torreren.model.MetroBalance;
import cn.com.torreren.model.MetroDatabaseHelper;
import cn.com.torreren.model.UserProfile;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.net.MetroNetworkDataAcquisition;
import cn.com.torreren.service.DeviceActivationService;
import cn.com.torreren.thirdpartlogin.ThirdPartMode;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnHttpResultGotListener;
import co.rentenor.base.netFactory.OnResultGotListener;
import co.rentenor.base.utils.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UserManager {
    /**
     * Endpoint used by register, both getUser overloads, getDefalutByTelphone and cancelRequest;
     * it stays null until setUrl is called.
     */
    private String url;
    private MetroNetworkDataAcquisition networkDataAcquisition;
    /**
     * In-memory copy of the logged-in profile. synchronize and getActivatedUser set it and reset
     * clears it; deleting database rows leaves it untouched.
     */
    private UserProfile activatedUser;
    private final String TAG = "UserManager";

    /**
     * Private so that instances come only from getInstance; it stores the context in the static
     * field that every later database and resource call reads.
     */
    private UserManager(Context context) {
        mContext = context;
        networkDataAcquisition = MetroNetworkDataAcquisition.getInstance(mContext);
    }

    /**
     * volatile so that the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile UserManager userManager = null;

    /**
     * Static, and written only by the constructor, so it holds the application context passed on
     * the first getInstance call.
     */
    private static Context mContext;

    /**
     * The first call creates the instance under a class lock and keeps only the application
     * context, so the singleton never holds an Activity; later calls ignore their argument.
     */
    public static UserManager getInstance(Context mcontext) {
        if (userManager == null) {
            synchronized (UserManager.class) {
                if (userManager == null) {
                    userManager = new UserManager(mcontext.getApplicationContext());
                }
            }
        }

        return userManager;
    }

    /**
     * Passes a null card number, so when the request fails the offline fallback
     * getUserByCardNumber(null) returns null and the network error is forwarded unchanged.
     */
    public void getUser(final OnResultGotListener<UserProfile> onResultGotListener) {
        getUser(null, onResultGotListener);
    }

    /**
     * Posts the given parameters to url and parses the body as BaseModel<RegisterResBean>. The
     * listener receives the parsed model whether or not it reports success.
     */
    public void register(Map<String, String> params, final OnResultGotListener<BaseModel<RegisterResBean>> onResultGotListener) {
        networkDataAcquisition.postData(this.url, params, new OnHttpResultGotListener() {
            @Override
            public void onPostResult(String s) {
                try {
                    //解析结果
                    Type t = new TypeToken<BaseModel<RegisterResBean>>() {
                    }.getType();
                    Gson gson = new Gson();//引用gson
                    BaseModel<RegisterResBean> resBeanBaseModel = gson.fromJson(s, t);
                    //成功则更新本地数据库
                    if(resBeanBaseModel.isSuccess()){//成功
                        // Local state changes only when the model reports success and its status
                        // is 0; any other outcome reaches the listener with nothing stored.
                        if(resBeanBaseModel.getStatus() == 0){
                            UserProfile userProfile = synchronize(s);
                            // Clears any third-party login mode and publishes the synchronized
                            // profile as the application's current user, so later getActivatedUser
                            // calls stop returning a WeChat guest.
                            MyApplication.setThirdPartMode(null);
                            MyApplication.set_curUserProfile(userProfile);
                            DeviceActivationService.uploadFirstActivitionInfos();
                        }

                    }
                    // 返回结果
                    onResultGotListener.onResultGot(false, resBeanBaseModel);


                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception here empties the whole user table before the unknown error is
                    // reported. That includes a parse failure and an exception thrown by the
                    // listener's own onResultGot.
                    clearAllUsers();

                    NetworkErrorDesc errorDesc = NetworkErrorDesc.getUnknownError();
                    errorDesc.setDesc(mContext.getString(R.string.unknow_error));
                    onResultGotListener.onErrorOccur(errorDesc);
                }
            }

            @Override
            public void onErrorGot(NetworkErrorDesc networkErrorDesc) {
                onResultGotListener.onErrorOccur(networkErrorDesc);
            }

        });
    }

    /**
     * Network first, with a local fallback. A fresh response is synchronized and delivered with
     * false. On a network error, a stored row for cardNumber is delivered with true, and only when
     * none exists is the error passed on.
     */
    public void getUser(final String cardNumber, final OnResultGotListener<UserProfile> onResultGotListener) {
        networkDataAcquisition.postData(this.url, null, new OnHttpResultGotListener() {
            @Override
            public void onPostResult(String s) {
                try {
                    UserProfile userProfile = synchronize(s);
                    DeviceActivationService.uploadFirstActivitionInfos();
                    onResultGotListener.onResultGot(false, userProfile);
                } catch (Exception e) {
                    Log.e(TAG, "Exception", e);
                    clearAllUsers();
                    NetworkErrorDesc errorDesc = NetworkErrorDesc.getUnknownError();
                    errorDesc.setDesc(mContext.getString(R.string.unknow_error));
                    onResultGotListener.onErrorOccur(errorDesc);
                }
            }

            @Override
            public void onErrorGot(NetworkErrorDesc networkErrorDesc) {
                UserProfile userProfile = getUserByCardNumber(cardNumber);
                if (userProfile != null) {
                    onResultGotListener.onResultGot(true, userProfile);
                } else {
                    onResultGotListener.onErrorOccur(networkErrorDesc);
                }
            }
        });
    }
    /**
     * Posts the user id to the mobile auto-login path and handles the reply like getUser, but a
     * network error has no local fallback.
     */
    public void mobileAutoLogin(String userId, final OnResultGotListener<UserProfile> onResultGotListener){
        Map<String, String> params = new HashMap<>();
        params.put("userid", userId);
        networkDataAcquisition.postData(HttpHelper.Login.getMobileAutoLogin(),params, new OnHttpResultGotListener() {

            @Override
            public void onPostResult(String s) {
                try {
                    UserProfile userProfile = synchronize(s);
                    DeviceActivationService.uploadFirstActivitionInfos();
                    onResultGotListener.onResultGot(false, userProfile);
                } catch (Exception e) {
                    Log.e(TAG, "Exception", e);
                    clearAllUsers();
                    NetworkErrorDesc errorDesc = NetworkErrorDesc.getUnknownError();
                    errorDesc.setDesc(mContext.getString(R.string.unknow_error));
                    onResultGotListener.onErrorOccur(errorDesc);
                }
            }

            @Override
            public void onErrorGot(NetworkErrorDesc networkErrorDesc) {
                onResultGotListener.onErrorOccur(networkErrorDesc);

            }
        });
    }
    /**
     * Passes the raw response body straight to the listener. It neither clears activatedUser nor
     * deletes rows; reset and clearUserByCardNumber do that.
     */
    public void signOut(String mobile, final OnResultGotListener<String> onResultGotListener) {
        Map<String, String> params = new HashMap<>();
        params.put("phoneNumber", mobile);
        networkDataAcquisition.postData(HttpHelper.SignOut.getSignOutPath(), params, new OnHttpResultGotListener() {
            @Override
            public void onPostResult(String s) {
                onResultGotListener.onResultGot(true, s);
            }

            @Override
            public void onErrorGot(NetworkErrorDesc networkErrorDesc) {
                onResultGotListener.onErrorOccur(networkErrorDesc);

            }
        });
    }

    /**
     * 暂时根据手机号返回默认的
     *
     * @param telphone
     */
    public void getDefalutByTelphone(final String telphone, final OnResultGotListener<UserProfile> onResultGotListener) {
        // The request sends no parameters, so telphone is used only by the offline fallback.
        // Unlike getUser, success does not upload activation info.
        networkDataAcquisition.postData(this.url, null, new OnHttpResultGotListener() {
            @Override
            public void onPostResult(String s) {
                try {
                    UserProfile userProfile = synchronize(s);
                    onResultGotListener.onResultGot(false, userProfile);
                } catch (Exception e) {
                    Log.e(TAG, "Exception", e);
                    clearAllUsers();
                    NetworkErrorDesc errorDesc = NetworkErrorDesc.getUnknownError();
                    errorDesc.setDesc(mContext.getString(R.string.unknow_error));
                    onResultGotListener.onErrorOccur(errorDesc);
                }
            }

            @Override
            public void onErrorGot(NetworkErrorDesc networkErrorDesc) {
                UserProfile userProfile = getUserByTelphone(telphone);
                if (userProfile != null) {
                    onResultGotListener.onResultGot(true, userProfile);
                } else {
                    onResultGotListener.onErrorOccur(networkErrorDesc);
                }
            }
        });
    }

    /**
     * The card number comes from getActivatedUser. With no user, or a blank card number, the
     * listener gets the unknown error at once and no request is sent.
     */
    public void getUserStaticInfo(final OnHttpResultGotListener httpResultGotListener) {
        String cardNumber = getActivateCardNumber();
        if (StringUtils.isNotBlank(cardNumber)) {
            networkDataAcquisition.getData(HttpHelper.Member.getUserStaticInfo(cardNumber), httpResultGotListener);
        } else {
            NetworkErrorDesc errorDesc = NetworkErrorDesc.getUnknownError();
            errorDesc.setDesc(mContext.getString(R.string.unknow_error));
            httpResultGotListener.onErrorGot(errorDesc);
        }
    }

    /**
     * The JSON is parsed before activatedUser is assigned, so a JSONException leaves the previous
     * cached user in place. The login account defaults to the mobile number and the profile is
     * marked activated.
     */
    public UserProfile synchronize(String string) throws JSONException, SQLException {
        Log.i("userinfo", "profile response received");
        activatedUser = getUserFromNet(string);
        UserProfile userProfile = getUserByCardNumber(activatedUser.getCardNumber());
        activatedUser.setLoginAccount(activatedUser.getMobileNumber());
        activatedUser.setIsActivated(true);

        // A stored row for the same card number overrides the defaults. Copying its id means a
        // later saveUser updates that row instead of inserting a second one, and its name,
        // language, login account, activation and push settings are kept.
        if (userProfile != null) {
            activatedUser.setId(userProfile.getId());
            activatedUser.setFirstName(userProfile.getFirstName());
            activatedUser.setLoginAccount(userProfile.getLoginAccount());
            activatedUser.setLanguage(userProfile.getLanguage());
            activatedUser.setLastName(userProfile.getLastName());
            activatedUser.setIsActivated(userProfile.isActivated());
            activatedUser.setAllowPush(userProfile.getAllowPush());
        }
        // Starts the asynchronous openId lookup. The method returns right away, so the
        // SharedPreferences entries may appear after the caller already has the profile.
        getOpenId(mContext, activatedUser.getCardNumber());
        return activatedUser;
    }

    /**
     * Expects the profile under the top-level key "object". cardNumber is the one required field,
     * and a missing one throws JSONException; every other field falls back to an empty string or
     * 0.
     */
    private UserProfile getUserFromNet(String string) throws JSONException {
        UserProfile userProfile;
        JSONObject masterObj = new JSONObject(string);
        UserProfile bean = new UserProfile();
        JSONObject jsonObject = masterObj.getJSONObject("object");
        bean.setUserId(jsonObject.optString("id"));
        bean.setCardNumber(jsonObject.getString("cardNumber"));//非空
        bean.setNickName(jsonObject.optString("name", ""));
        bean.setMobileNumber(jsonObject.optString("phoneNumber", ""));
        bean.setCouponCount(jsonObject.optInt("couponCount", 0));
        bean.setScore(jsonObject.optInt("score", 0));

        bean.setAvatarUrl(jsonObject.optString("avatar", ""));
        bean.setCompanyName(jsonObject.optString("companyName", ""));
        bean.setCompanyMobile(jsonObject.optString("companyMobile", ""));
        bean.setBankAccount(jsonObject.optString("bankAccount", ""));
        bean.setBankName(jsonObject.optString("bankName", ""));
        bean.setThreeSectionNumber(jsonObject.optString("threeSectionNumber", ""));//三段号
        bean.setVatNo(jsonObject.optString("vatNo", ""));//VATNo
        bean.setStreet1(jsonObject.optString("street1", ""));
        bean.setStreet2(jsonObject.optString("street2", ""));
        bean.setBranchID(jsonObject.optString("branchID", ""));//branchID
        bean.setEmail(jsonObject.optString("email", ""));
        bean.setGender(jsonObject.optString("gender", ""));
        bean.setBirthday(jsonObject.optString("birthday", ""));
        // Stamps the login time, and the md5 covers the whole response body, not just the "object"
        // part.
        bean.setLastLoginTime(System.currentTimeMillis());
        String md5 = Utils.md5(string);
        bean.setMd5(md5);

        userProfile = bean;
        return userProfile;
    }


    private MetroBalance getBalanceFromNet(String string) throws JSONException {
        MetroBalance metroBalance;
        JSONObject masterObj = new JSONObject(string);
        MetroBalance bean = new MetroBalance();
        JSONObject jsonObject = masterObj.getJSONObject("results");

        metroBalance = bean;
        return metroBalance;
    }

    /**
     * Returns null for a blank card number without querying. Otherwise it returns the first row
     * whose CARD_NUMBER matches. A SQLException is logged and also gives null, so callers cannot
     * tell a failure from no match.
     */
    public UserProfile getUserByCardNumber(String cardNumber) {
        UserProfile userProfile = null;
        if (StringUtils.isBlank(cardNumber)) {
            return userProfile;
        }
        try {
            Dao<UserProfile, ?> userProfileDao = MetroDatabaseHelper.getInstance(mContext)
                    .getUserProfileDao();

            QueryBuilder<UserProfile, ?> builder = userProfileDao.queryBuilder();
            builder.where().eq("CARD_NUMBER", cardNumber);
            userProfile = userProfileDao.queryForFirst(builder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, "SQLException", e);

        }

        return userProfile;
    }

    /**
     * Same pattern as getUserByCardNumber, matching the MOBILE_NUMBER column; a blank number or a
     * SQL failure gives null.
     */
    public UserProfile getUserByTelphone(String telphone) {
        UserProfile userProfile = null;
        if (StringUtils.isBlank(telphone)) {
            return userProfile;
        }
        try {
            Dao<UserProfile, ?> userProfileDao = MetroDatabaseHelper.getInstance(mContext)
                    .getUserProfileDao();

            QueryBuilder<UserProfile, ?> builder = userProfileDao.queryBuilder();
            builder.where().eq("MOBILE_NUMBER", telphone);
            userProfile = userProfileDao.queryForFirst(builder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, "SQLException", e);

        }

        return userProfile;
    }


    /**
     * Same pattern again, on the LOGIN_ACCOUNT column.
     */
    public UserProfile getUserByLoginAccount(String loginAccount) {
        UserProfile userProfile = null;
        if (StringUtils.isBlank(loginAccount)) {
            return userProfile;
        }
        try {
            Dao<UserProfile, ?> userProfileDao = MetroDatabaseHelper.getInstance(mContext)
                    .getUserProfileDao();

            QueryBuilder<UserProfile, ?> builder = userProfileDao.queryBuilder();
            builder.where().eq("LOGIN_ACCOUNT", loginAccount);
            userProfile = userProfileDao.queryForFirst(builder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, "SQLException", e);

        }

        return userProfile;
    }

    /**
     * createOrUpdate inserts the profile or updates the row with the same id. A null profile is
     * ignored, and a SQLException propagates before the application's current user is changed.
     */
    public void saveUser(UserProfile userProfile) throws SQLException {
        if (userProfile != null) {
            Dao<UserProfile, ?> userProfileDao = MetroDatabaseHelper.getInstance(mContext)
                    .getUserProfileDao();
            // A profile from synchronize carries the id of the matching stored row, if any, so a
            // repeat login with the same card number updates that row.
            userProfileDao.createOrUpdate(userProfile);
            MyApplication.set_curUserProfile(userProfile);
            MyApplication.setThirdPartMode(null);
        }
    }

    /**
     * Returns null, not an empty list, when the query fails.
     */
    public List<UserProfile> getAllUsers() {
        List<UserProfile> userProfiles = null;
        try {
            Dao<UserProfile, ?> userProfileDao = MetroDatabaseHelper.getInstance(mContext)
                    .getUserProfileDao();
            userProfiles = userProfileDao.queryForAll();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return userProfiles;

    }

    /**
     * Lookup order: a WeChat guest returns the third-party mode object, then the cached
     * activatedUser, then the database. Only a database hit is cached for later calls.
     */
    public UserProfile getActivatedUser() {
        UserProfile userProfile = null;
        if (MyApplication.isWeixinGuest()) {
            return MyApplication.getThirdPartMode();
        }
        if (activatedUser != null) {
            return activatedUser;
        } else {
            try {
                Dao<UserProfile, ?> userProfileDao = MetroDatabaseHelper.getInstance(mContext)
                        .getUserProfileDao();
                // Exactly one activated row becomes the cached user. Zero rows give null. Two or
                // more rows, for example two cards each marked activated, cause every user row to
                // be deleted and null to be returned.
                List<UserProfile> userProfiles = userProfileDao.queryForEq("IS_ACTIVATED", true);
                if (userProfiles.size() == 1) {
                    userProfile = activatedUser = userProfiles.get(0);
                    Log.d(TAG, "ActivatedUser.NickName:"
                            + activatedUser.getNickName() + ", CardNumber:"
                            + activatedUser.getCardNumber() + ", LoginAccount:"
                            + activatedUser.getLoginAccount());
                } else if (userProfiles.size() > 1) {
                    userProfileDao.delete(getAllUsers());
                    Log.e(TAG, "数据出错！！删除所有数据");
                } else {
                    Log.w(TAG, "当前没有登录用户");
                }

            } catch (SQLException e) {
                Log.e(TAG, "SQLException", e);

            }
        }

        return userProfile;
    }

    /**
     * Synchronized so that two callers cannot both miss the lookup and each create a guest row. It
     * returns the first row with an empty login account, otherwise creates one with an empty card
     * number, and gives null on a SQL failure.
     */
    public synchronized UserProfile getGuest() {
        UserProfile userProfile = null;
        try {
            Dao<UserProfile, ?> userProfileDao = MetroDatabaseHelper.getInstance(mContext)
                    .getUserProfileDao();
            QueryBuilder<UserProfile, ?> builder = userProfileDao.queryBuilder();
            builder.where().eq("LOGIN_ACCOUNT", "");
            userProfile = userProfileDao.queryForFirst(builder.prepare());
            if (userProfile == null) {
                userProfile = new UserProfile();
                userProfile.setCardNumber("");
                userProfileDao.create(userProfile);
            }
        } catch (SQLException e) {
            Log.e(TAG, "SQLException", e);
            userProfile = null;
        }
        return userProfile;
    }

    /**
     * Null when there is no activated user.
     */
    public String getActivateCardNumber() {
        UserProfile userProfile = getActivatedUser();
        return userProfile != null ? userProfile.getCardNumber() : null;
    }

    /**
     * Null when there is no activated user; isGuest treats that as a guest.
     */
    public String getActivateLoginAccount() {
        UserProfile userProfile = getActivatedUser();
        return userProfile != null ? userProfile.getLoginAccount() : null;
    }

    /**
     * Falls back to 0 when no user is activated.
     */
    public float getScore() {
        UserProfile userProfile = getActivatedUser();
        return userProfile != null ? userProfile.getScore() : 0;

    }

    public boolean isGuest() {
        // A null or blank login account counts as a guest. The welcome log reads the activatedUser
        // field directly, not the value just looked up.
        boolean guest = StringUtils.isBlank(getActivateLoginAccount());
        if (guest) {
            Log.d(TAG, "您当前是游客状态");
        } else {
            Log.d(TAG, activatedUser.getLoginAccount() + "欢迎您，您现在已经登录");
        }
        return guest;
    }

    /**
     * A null profile also counts as a guest, matching the blank-account rule.
     */
    public boolean isGuest(UserProfile userProfile) {
        return userProfile == null || StringUtils.isBlank(userProfile.getLoginAccount());
    }

    /**
     * Looks the row up by card number and deletes it. The cached activatedUser is kept, so reset
     * is needed for getActivatedUser to stop returning it.
     */
    public void clearUserByCardNumber(String cardNumber) {
        try {
            Dao<UserProfile, ?> userProfileDao = MetroDatabaseHelper.getInstance(mContext)
                    .getUserProfileDao();
            userProfileDao.delete(getUserByCardNumber(cardNumber));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears only the memory cache; the next getActivatedUser reloads from the database's
     * activated rows.
     */
    public void reset() {
        activatedUser = null;

    }

    /**
     * An unconditional delete that removes every stored profile, guest rows included;
     * activatedUser is left as it is.
     */
    public void clearAllUsers() {
        try {
            Dao<UserProfile, ?> userProfileDao = MetroDatabaseHelper.getInstance(mContext)
                    .getUserProfileDao();
            DeleteBuilder<UserProfile, ?> deleteBuilder = userProfileDao.deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Cancels by URL, so only requests sent to the current url value are affected.
     */
    public void cancelRequest() {
        networkDataAcquisition.cancelRequest(this.url);
    }

    /**
     * 获取验证码
     *
     * @param mobile
     * @param type
     * @param onResultGotListener
     */
    public void getSmsCode(String mobile, String type, final OnResultGotListener<BaseModel> onResultGotListener) {
        // Both values are sent as given. The parsed BaseModel goes to the listener even when it
        // reports failure; only a body that will not parse becomes an error.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("type", type);
        networkDataAcquisition.postData(HttpHelper.Login.getPhoneCode(), params, new OnHttpResultGotListener() {
            @Override
            public void onPostResult(String s) {
                // The body is logged only when non-empty. An empty body, or one that is not JSON,
                // is reported as the unknown error.
                if (!StringUtils.isEmpty(s)) {
                    Log.w("SmsCode", s);
                }
                //解析s
                Gson gson = new Gson();
                BaseModel baseModel = BaseModel.fromJson(gson, s, BaseModel.class);
                if (baseModel == null) {
                    reportUnknownError(onResultGotListener);
                    return;
                }
                onResultGotListener.onResultGot(true, baseModel);

            }

            @Override
            public void onErrorGot(NetworkErrorDesc networkErrorDesc) {
                onResultGotListener.onErrorOccur(networkErrorDesc);

            }
        });
    }

    /**
     * 获得会籍卡可用积分
     *
     * @param memberPath
     * @param cardNumber
     * @param onResultGotListener
     */

    public void getMtroMemberScore(String memberPath, String cardNumber, final OnResultGotListener<UserCardInfo> onResultGotListener) {
        // Sends cardno as a GET parameter; the body is XML that should contain an AvailablePoints
        // element.
        Map<String, String> params = new HashMap<>();
        params.put("cardno", cardNumber);
        networkDataAcquisition.getDataResponse(memberPath, params, new OnHttpResultGotListener() {

            @Override
            public void onErrorGot(NetworkErrorDesc networkErrorDesc) {
                onResultGotListener.onErrorOccur(networkErrorDesc);

            }

            @Override
            public void onPostResult(String s) {
                UserCardInfo userCardInfo = getAvailablePointsFromXml(s);
                // A body that cannot be parsed, or that has no AvailablePoints element, produces
                // null here. The listener receives it as a normal result, not as an error.
                onResultGotListener.onResultGot(true, userCardInfo);

            }
        });
    }

    /**
     * 测试
     *
     * @param memberPath
     * @param cardNumber
     * @param onResultGotListener
     */

    public void getMtroMemberScoreTest(String memberPath, String cardNumber, final OnResultGotListener<UserCardInfo> onResultGotListener) {
        // Same request as getMtroMemberScore, but the body is read as JSON ScoreResult.
        Map<String, String> params = new HashMap<>();
        params.put("cardno", cardNumber);
        networkDataAcquisition.getDataResponse(memberPath, params, new OnHttpResultGotListener() {

            @Override
            public void onErrorGot(NetworkErrorDesc networkErrorDesc) {
                onResultGotListener.onErrorOccur(networkErrorDesc);

            }

            @Override
            public void onPostResult(String s) {
                // Starts at "0" and stays there on any failure. For example, an empty body makes
                // Gson return null, and the NullPointerException that follows is caught.
                String result = "0";
                try {
                    Gson gson = new Gson();
                    ScoreResult scoreResult = gson.fromJson(s, ScoreResult.class);
                    result = scoreResult.getResult();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                UserCardInfo userCardInfo = new UserCardInfo(result);
                onResultGotListener.onResultGot(true, userCardInfo);

            }
        });
    }

    /**
     * 获取我的轨交卡支付宝账号余额信息
     *
     * @param memberPath
     * @param cardNumber
     * @param onResultGotListener
     */
    public void getMyMetroBalanceData(String memberPath, String cardNumber, final OnResultGotListener<String> onResultGotListener) {
        // Posts the card number and returns the raw response body without parsing it.
        Map<String, String> params = new HashMap<>();
        params.put("cardnumber", cardNumber);
        networkDataAcquisition.postDataResponse(memberPath, params, new OnHttpResultGotListener() {

            @Override
            public void onErrorGot(NetworkErrorDesc networkErrorDesc) {
                onResultGotListener.onErrorOccur(networkErrorDesc);

            }

            @Override
            public void onPostResult(String s) {
                onResultGotListener.onResultGot(true, s);

            }
        });
    }

    /**
     * 根据会籍卡号获取openId
     *
     * @param cardNum
     */
    public void getOpenId(final Context context, String cardNum) {
        // Looks up the customer record for the card. The error callback is empty, so a failed
        // lookup leaves the stored values unchanged and posts no event.
        Map<String, String> params = new HashMap<>();
        params.put("cardno", cardNum);
        networkDataAcquisition.getDataResponse(HttpHelper.SPI.getCustomerInfo(),
                params, new OnHttpResultGotListener() {
                    @Override
                    public void onPostResult(String resultString) {
                        try {
                            JSONObject resultObject = new JSONObject(resultString);
                            // All six keys are required. If MAPPID is missing, for example,
                            // getString throws before apply, so none of the staged edits, even
                            // openId, are saved.
                            JSONObject cardInfoXMLObject = resultObject.getJSONObject("cardholders");
                            String openId = cardInfoXMLObject.getString("OpenID");
                            String unionid = cardInfoXMLObject.getString("UnionID");
                            SharedPreferences sp = context.getApplicationContext().getSharedPreferences("Metro", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("openId", openId);
                            editor.putString("unionid", unionid);
                            String mappid = cardInfoXMLObject.getString("MAPPID");
                            String memberType = cardInfoXMLObject.getString("MemberType");
                            editor.putString("mappid", mappid);
                            editor.putString("memberType", memberType);
                            String cardNumber = cardInfoXMLObject.getString("CardNumber");
                            editor.putString("cardNumber", cardNumber);
                            // The openId is stored a second time under the returned card number,
                            // so a later lookup can find the openId for a given card.
                            editor.putString(cardNumber, openId);
                            editor.apply();
                            // The event is posted only after a complete successful write, so
                            // subscribers can read the saved values.
                            EventBus.getDefault().post(new EventMemberMessage());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onErrorGot(NetworkErrorDesc networkErrorDesc) {

                    }
                });
    }

    /**
     * Sends the openId and unionId from the third-party login. The listener receives true and the
     * synchronized profile, or true and null when parsing or a database call fails; that failure
     * is not reported as an error.
     */
    public void weChatLogin(ThirdPartMode thirdPartMode, final OnResultGotListener<UserProfile> onResultGotListener) {
        Map<String, String> params = new HashMap<>();
        params.put("weChatOpenId", thirdPartMode.getOpenId());
        params.put("weChatUnionId", thirdPartMode.getUnionId());

        networkDataAcquisition.postData(HttpHelper.Login.weChatLogin(), params, new OnHttpResultGotListener() {
            @Override
            public void onPostResult(String s) {

                UserProfile userProfile = null;
                try {
                    userProfile = synchronize(s);
                    DeviceActivationService.uploadFirstActivitionInfos();

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                onResultGotListener.onResultGot(true, userProfile);
            }

            @Override
            public void onErrorGot(NetworkErrorDesc networkErrorDesc) {
                onResultGotListener.onErrorOccur(networkErrorDesc);

            }
        });

    }

    /**
     * 设置默认会籍卡
     *
     * @param registerDefaultCard
     * @param onResultGotListener
     */
    public void setDefaultMemberCard(RegisterDefaultCard registerDefaultCard, final OnResultGotListener<String> onResultGotListener) {
        // Posts the card owner's details and returns the raw body with false.
        Map<String, String> params = new HashMap<>();
        params.put("phoneNumber", registerDefaultCard.getPhoneNumber());
        params.put("firstName", registerDefaultCard.getFirstName());
        params.put("lastName", registerDefaultCard.getLastName());
        params.put("cardNumber", registerDefaultCard.getCardNumber());
        networkDataAcquisition.postData(HttpHelper.Member.setDefaultMemberCard(), params, new OnHttpResultGotListener() {
            @Override
            public void onPostResult(String s) {
                onResultGotListener.onResultGot(false, s);
            }

            @Override
            public void onErrorGot(NetworkErrorDesc networkErrorDesc) {
                onResultGotListener.onErrorOccur(networkErrorDesc);

            }
        });
    }

    /**
     * 扫码绑定会籍卡
     *
     * @param registerDefaultCard
     * @param onResultGotListener
     */
    public void scanCodeBindMember(RegisterDefaultCard registerDefaultCard, final OnResultGotListener<BaseModel<UserProfile>> onResultGotListener) {
        // The SMS code is sent under the accessToken parameter along with the owner and card
        // details.
        Map<String, String> params = new HashMap<>();
        params.put("phoneNumber", registerDefaultCard.getPhoneNumber());
        params.put("firstName", registerDefaultCard.getFirstName());
        params.put("lastName", registerDefaultCard.getLastName());
        params.put("cardNumber", registerDefaultCard.getCardNumber());
        params.put("accessToken", registerDefaultCard.getSmsCode());
        networkDataAcquisition.postData(HttpHelper.Member.scanCodeBindMember(), params, new OnHttpResultGotListener() {
            @Override
            public void onPostResult(String s) {
                //解析结果
                Type t = new TypeToken<BaseModel<UserProfile>>() {
                }.getType();
                Gson gson = new Gson();//引用gson
                // A body that cannot be parsed becomes the unknown error. A parsed model that
                // reports failure still reaches the listener without synchronizing.
                BaseModel<UserProfile> userProfileBaseModel = BaseModel.fromJson(gson, s, t);
                if (userProfileBaseModel == null) {
                    reportUnknownError(onResultGotListener);
                    return;
                }
                //成功则更新本地数据库
                if(userProfileBaseModel.isSuccess()){//成功
                    try {
                        // On success the same body is parsed again by synchronize, which needs an
                        // "object" with a cardNumber. If that fails, the unknown error is reported
                        // instead of the model.
                        synchronize(s);
                        DeviceActivationService.uploadFirstActivitionInfos();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        reportUnknownError(onResultGotListener);
                        return;
                    } catch (SQLException e) {
                        e.printStackTrace();
                        reportUnknownError(onResultGotListener);
                        return;
                    }
                }
                // 返回结果
                onResultGotListener.onResultGot(false, userProfileBaseModel);
            }

            @Override
            public void onErrorGot(NetworkErrorDesc networkErrorDesc) {

                onResultGotListener.onErrorOccur(networkErrorDesc);

            }
        });
    }

    /**
     * 虚拟会籍卡接口
     *
     * @param register
     * @param onResultGotListener
     */
    public void addNewMemberCard(Register register, final OnResultGotListener<String> onResultGotListener) {
        // Posts the registration fields and returns the raw body with false.
        Map<String, String> params = new HashMap<>();
        params.put("phoneNumber", register.getPhoneNumber());
        params.put("firstName", register.getFirstName());
        params.put("lastName", register.getLastName());
        params.put("identityType", register.getIdentityType());
        params.put("identityId", register.getIdentityId());
        params.put("customerType", register.getCustomerType());
        params.put("storeId", register.getStoreId());
        networkDataAcquisition.postData(HttpHelper.Member.addNewMemberCard(), params, new OnHttpResultGotListener() {
            @Override
            public void onPostResult(String s) {
                onResultGotListener.onResultGot(false, s);
            }

            @Override
            public void onErrorGot(NetworkErrorDesc networkErrorDesc) {
                onResultGotListener.onErrorOccur(networkErrorDesc);

            }
        });
    }

    /**
     * Shared error path that fills the unknown-error descriptor with the localized message.
     */
    private void reportUnknownError(OnResultGotListener<?> onResultGotListener) {
        NetworkErrorDesc errorDesc = NetworkErrorDesc.getUnknownError();
        errorDesc.setDesc(mContext.getString(R.string.unknow_error));
        onResultGotListener.onErrorOccur(errorDesc);
    }

    /**
     * A null root, for example from malformed XML, makes the tag lookup throw inside the try, so
     * the result is null. A missing AvailablePoints tag also gives null, because item(0) is null.
     */
    private UserCardInfo getAvailablePointsFromXml(String mXmlData) {
        Element node = getRootElement(mXmlData);
        UserCardInfo userCardInfo;

        try {
            Element availablePointsNode = (Element) node.getElementsByTagName("AvailablePoints").item(0);
            String availablePoints = availablePointsNode.getTextContent();
            userCardInfo = new UserCardInfo(availablePoints);
        } catch (Exception e) {
            e.printStackTrace();
            userCardInfo = null;
        }
        return userCardInfo;
    }

    /**
     * Encodes the string as UTF-8 and parses it with DOM. Any failure, including null input, is
     * logged and returns null, and the stream is closed on every path.
     */
    public Element getRootElement(String mXmlData) {
        ByteArrayInputStream ba = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Reject DOCTYPE declarations so no external entities get resolved
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // Parser does not support the feature
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            ba = new ByteArrayInputStream(mXmlData.getBytes("utf-8"));
            Document document = builder.parse(ba);
            return document.getDocumentElement();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (ba != null) {
                try {
                    ba.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 获取有效优惠券数量
     *
     * @param mappId
     * @param onResultGotListener
     */
    public void getCouponCount(String mappId, final OnResultGotListener<String> onResultGotListener) {
        // Sends mappid as a GET parameter. The count is taken straight from the body text, not
        // parsed as JSON.
        Map<String, String> params = new HashMap<>();
        params.put("mappid", mappId);
        networkDataAcquisition.getDataResponse(HttpHelper.Coupon.getCouponsPath(), params, new OnHttpResultGotListener() {
            @Override
            public void onPostResult(String s) {
                //如果获得的字符串中存在关键字：campaigncount，默认为是0
                String count = "0";
                // Takes the text between the first ':' and the first '}'. For {"campaigncount":3},
                // i is 16 and j is 18, giving "3". Whitespace around the number is kept, and "0"
                // stays when either character is missing or sits at index 0.
                if (s.contains("campaigncount")) {
                    int i = s.indexOf(':');
                    int j = s.indexOf('}');
                    if (i > 0 && j > 0) {
                        count = s.substring(i + 1, j);
                    }
                }
                onResultGotListener.onResultGot(true, count);
            }

            @Override
            public void onErrorGot(NetworkErrorDesc networkErrorDesc) {
                onResultGotListener.onErrorOccur(networkErrorDesc);
            }
        });

    }

    public void getTestTimeOut( final OnResultGotListener<String> onResultGotListener) {

        // GETs the test endpoint and passes the raw body to the listener.
        networkDataAcquisition.getData(HttpHelper.NewUrl.getTestTimeOut(), new OnHttpResultGotListener() {
            @Override
            public void onPostResult(String s) {
                    onResultGotListener.onResultGot(true, s);
            }

            @Override
            public void onErrorGot(NetworkErrorDesc networkErrorDesc) {
                onResultGotListener.onErrorOccur(networkErrorDesc);
            }
        });
    }
}
