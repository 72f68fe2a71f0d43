/*
 * Runs the app's four-tab home screen and decides which store it works against. onCreate binds the
 * views, builds the tabs, loads the store list and checks for an app update. Guests are placed at
 * the nearest store in the located city. Members with a card number longer than eight characters
 * get the store bound to that card, or the located store as a fallback. Each choice sets
 * currentStoreId and currentStoreNumber, shows the store name and posts an EventStoreChange.
 * Updates run from checkUpdate through a prompt, a Wi-Fi check and a download to a permission
 * check and a signature-checked install, with isDownload and apkPath carrying state between taps.
 */
package cn.com.torreren.home;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.torreren.R;
import cn.com.torreren.adapter.TabEntity;
import cn.com.torreren.base.BaseUserActivity;
import cn.com.torreren.base.Navigator;
import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.bean.EventBarMsg;
import cn.com.torreren.bean.EventStoreChange;
import cn.com.torreren.branchstore.RetailStoreDetail;
import cn.com.torreren.branchstore.RetailStoreDetailManager;
import cn.com.torreren.branchstore.RetailStoreSummary;
import cn.com.torreren.branchstore.RetailStoreSummaryManager;
import cn.com.torreren.common.Constants;
import cn.com.torreren.dialog.CustomForceInstallConfirmDialog;
import cn.com.torreren.dialog.CustomInstallDialog;
import cn.com.torreren.home.cart.CartFragment;
import cn.com.torreren.home.classify.ClassifyFragment;
import cn.com.torreren.land.LandingActivity;
import cn.com.torreren.manager.UpdateAppManager;
import cn.com.torreren.model.UpdateInfo;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.profile.MineFragment;
import cn.com.torreren.service.JointLoginService;
import cn.com.torreren.update.FileDownloadManager;
import cn.com.torreren.update.InstallUtils;
import cn.com.torreren.url.ScanResultActivity;
import cn.com.torreren.url.UrlGprsLocLoadUserActivity;
import cn.com.torreren.util.ActivityUtils;
import cn.com.torreren.util.CameralUtil;
import cn.com.torreren.util.DistanceUtils;
import cn.com.torreren.util.LanguageUtil;
import cn.com.torreren.util.LocationService;
import cn.com.torreren.util.NetworkTool;
import cn.com.torreren.util.Share;
import cn.com.torreren.util.StatusBarUtil;
import cn.com.torreren.util.StringUtils;
import cn.com.torreren.util.SystemUtils;
import cn.com.torreren.util.view.WebViewUtils;
import cn.com.torreren.youxianghui.HomeYouxianghuiFragment;
import cn.com.torreren.youxianghui.MemberNewCenterFragment;

import co.rentenor.base.net.NetworkHelper;
import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnResultGotListener;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.mob.MobSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页
 */
public class HomeActivity extends BaseUserActivity {

    private static final String TAG = HomeActivity.class.getCanonicalName();
    @BindView(R.id.textview_location)
    TextView textViewLocation;
    @BindView(R.id.toolbar_home_content)
    View toolbatHomeContent;
    @BindView(R.id.imageview_down)
    ImageView imageViewDown;
    @BindView(R.id.commontablayout)
    CommonTabLayout commonTabLayout;
    @BindView(R.id.textview_store_name)
    TextView textViewStoreName;
    @BindView(R.id.textview_scan)
    TextView textViewScan;
    private CartFragment cartFragment;
    private HomeYouxianghuiFragment homeYouxianghuiFragment;
    private ClassifyFragment classifyFragment;
    private HomePageFragment homePageFragment;
    /**
     * Prompt for optional updates. It is built on first use and set to null after a download
     * starts, so the next prompt builds a fresh one.
     */
    private CustomInstallDialog customInstallDialog;
    /**
     * Prompt for forced updates. It is kept after the download starts so its confirm button can be
     * tapped again to install. It is cleared only when the user declines a download on a non-Wi-Fi
     * connection.
     */
    private CustomForceInstallConfirmDialog forcedProgressDialog;
    /**
     * Runtime permissions asked for all at once in onCreate on Android 6.0 and later, with request
     * code 1. The request does not block the rest of onCreate.
     */
    private String[] perms = {Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    // 选中icon
    private int[] tabIconSelectIds = {R.drawable.ic_home_s, R.drawable.ic_fenlei_s,
            R.drawable.ic_home_huiyuan_s, R.drawable.ic_home_me_s};
    // 未选中icon
    private int[] tabIconUnSelectIds = {R.drawable.ic_home_n, R.drawable.ic_fenlei_n,
            R.drawable.ic_home_huiyuan_n, R.drawable.ic_home_me_n};
    /**
     * Tab titles, filled in initView. Index i pairs with tabIconSelectIds[i],
     * tabIconUnSelectIds[i] and the i-th fragment, so the three arrays and the fragment list must
     * keep the same order and length.
     */
    private String[] titles = new String[4];
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    /**
     * currentPosition is the tab on screen. prePosition is the tab to snap back to when a
     * selection is refused, as for tab 1, which opens a web page instead of staying selected.
     */
    private int currentPosition = 0;
    private int prePosition = 0;
    private String downloadPath = "Metro";
    private String downloadUrl = "";
    private RetailStoreDetailManager retailStoreDetailManager;
    /**
     * The chosen store. It is set by the nearest-store search, by a store detail lookup or by the
     * store picker result. The scan and category paths read it and do nothing while
     * currentStoreNumber is empty.
     */
    private String currentStoreId;
    private String currentStoreNumber;
    /**
     * Coordinates of the chosen store, not of the device, passed on to the store map screen.
     */
    private double locationLat;
    private double locationLng;
    /**
     * Display name of the chosen store: the Chinese name when the app language is zh-CN, the
     * English name otherwise.
     */
    private String storeName;
    /**
     * Set once a download completes. From then on the update prompts install apkPath instead of
     * downloading again.
     */
    private boolean isDownload = false;
    /**
     * Set from every update answer, even when no update is needed. onDestroy uses it to choose
     * between unbinding the download and only dropping its callback.
     */
    private boolean isForceUpdate = false;
    private String updateVersion = "";
    private String apkPath = "";
    /**
     * True once a location answer has been handled. Later callbacks are ignored until sign-in or
     * sign-out resets it.
     */
    private boolean isLocation = false;
    /**
     * Device position from the last successful fix. While it is null, the first store in the list
     * is used.
     */
    private LatLng mLocLatLng;
    private LocationService locationService;
    private List<RetailStoreSummary> retailStoreSummaries = new ArrayList<>(); // 门店信息列表
    private UpdateAppManager updateAppManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Asks for every permission in perms. The call returns at once, so the setup below goes on
        // while the system dialog is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, perms, 1);
        }
        // Binding must follow setContentView and come before initView and the store lookups, whose
        // callbacks write to the bound views.
        ButterKnife.bind(this);
        retailStoreDetailManager = new RetailStoreDetailManager(MobSDK.getContext());
        updateAppManager = new UpdateAppManager(getApplicationContext());
        pageId = "no";  //首页不做埋点
        navigator = new Navigator();
        initView();
        // Starts the store choice. The result arrives later through listeners: either the store
        // name is shown and an EventStoreChange is posted, or the activity finishes when no store
        // list can be loaded.
        locationStoreInfo();
        // Runs independently of the store lookup. A prompt appears only if the server reports an
        // update with a usable download URL.
        checkUpdate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //添加退出确认框
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // On any tab other than home, Back returns to the home tab and restores its
                // toolbar instead of leaving. Returning true consumes the key.
                if (currentPosition != 0) {
                    commonTabLayout.setCurrentTab(0);
                    prePosition = 0;
                    currentPosition = 0;
                    setHomeTitle();
                    return result;
                } else if (currentPosition == 0) {
                    // On the home tab, Back asks for confirmation. The key is consumed either way,
                    // so the activity closes only through the confirm button.
                    View layout = LayoutInflater.from(MobSDK.getContext()).inflate(R.layout.layout_confirm_cancel_dialog, null);
                    AlertDialog logoutDialog = new AlertDialog.Builder(this).create();
                    logoutDialog.setView(layout);
                    TextView textViewTitle = (TextView) layout.findViewById(R.id.textview_title);
                    textViewTitle.setText(getString(R.string.dialog_title));
                    TextView textMessage = (TextView) layout.findViewById(R.id.textview_message);
                    // The message is the exit_dialog text, a space, the app name and a question
                    // mark.
                    textMessage.setText(String.format("%s %s?", getString(R.string.exit_dialog), getString(R.string.app_name)));
                    TextView textViewConfirm = (TextView) layout.findViewById(R.id.textview_confirm);
                    TextView textViewCancel = (TextView) layout.findViewById(R.id.textview_cancel);
                    textViewConfirm.setText(getString(R.string.Confirm));
                    textViewCancel.setText(getString(R.string.Cancel));
                    textViewConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logoutDialog.dismiss();
                            Share.exit();
                            HomeActivity.this.finish();
                        }
                    });
                    textViewCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logoutDialog.dismiss();
                        }
                    });
                    logoutDialog.show();
                    return result;
                } else {
                    super.onBackPressed();
                }
                break;
            default:
                break;
        }
        //只有back按键需要特殊处理，其它的还是给父类处理吧
        result = super.onKeyDown(keyCode, event);
        return result;
    }

    @OnClick(R.id.imageview_down)
    void imageViewLocationClick() {
        // Fixed event identifier handed to the store map screen, together with the chosen store's
        // name, id and coordinates.
        String locationEvent = "7CA8A138-4946-4E9E-ABD2-305F9A3978D6";
        navigator.navigateStoreMapActivity(this, storeName, currentStoreId, locationLat, locationLng, userId, locationEvent);
    }

    @OnClick(R.id.textview_store_name)
    void storenameClick() {
        navigator.navigateChoiceStoreActivity(this);
    }

    @OnClick(R.id.textview_scan)
    void imageScanClick() {
        jumpToScan();
    }

    /**
     * 扫码
     */
    public void jumpToScan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, 1);
        }
        // The scan screen opens only when the camera check passes; otherwise the tap does nothing
        // visible.
        boolean isCanUse = CameralUtil.isCanUseCamara();
        if (isCanUse) {
            navigator.navigateScan(this, "29");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the store detail lookup that getStoreById may have left pending; its listener
        // writes to this activity's views.
        if (retailStoreDetailManager != null) {
            retailStoreDetailManager.cancelRequest();
        }
        WebViewUtils.clearWebViewCahce(getApplicationContext());
        // A forced update's download stops with this screen. An optional one goes on with its
        // notification; only the callback that holds this activity is dropped.
        if (isForceUpdate) {
            FileDownloadManager.getInstance(getApplicationContext()).unbind();
        } else {
            FileDownloadManager.getInstance(getApplicationContext()).registDownload(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Result of the mall page that gotoCategory opens for non-LP members. On return,
                // the open id for the member's card number is fetched again.
                case 2001:
                    // 商城页面返回后
                    if (!userManager.isGuest() && userManager != null) {  // 不是访客的情况下.用openid
                        userManager.getOpenId(getApplicationContext(), activatedUser.getCardNumber());
                    }
                    break;
                case 2002:
                    // 选择门店跳转回来后
                    currentStoreNumber = data.getStringExtra("store_number");
                    currentStoreId = data.getStringExtra("store_id");
                    getStoreById(currentStoreId);
                    // 首页小车根据storeId刷新
                    EventBus.getDefault().post(new EventStoreChange(currentStoreId, currentStoreNumber));
                    break;
                // Result of the registration screen that gotoRegist opens for guests; this
                // activity then finishes itself.
                case 2004:
                    // 登录或注册跳转回来后
                    finish();
                    break;
                default:
                    break;
            }
        }
        // The base class still sees every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives scan results on the main thread. Code 0 shows the error dialog. Any other code
     * treats the message as the bar code to look up.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processScanEvent(@NonNull EventBarMsg eventBarMsg) {
        if (eventBarMsg.getCode() == 0) {
            showScanEmptyDialog(getString(R.string.error_content_try_later));
        } else {
            showGoodInfo(this, eventBarMsg.getMsg());
        }
    }

    @Override
    protected void signInEvent() {
        super.signInEvent();
        // Clearing the flag lets the next location answer be used again. The store choice then
        // reruns for the new account state.
        isLocation = false;
        locationStoreInfo();
        //客户id一旦确认就可以发送埋点事件
        MyApplication.getInstance().uploadStatics();
    }

    @Override
    protected void signOutEvent() {
        super.signOutEvent();
        // Same reset as on sign-in, so the store choice reruns for the signed-out state.
        isLocation = false;
        locationStoreInfo();
    }

    /**
     * 定位服务
     */
    private void location() {
        // A new service is built on each call. The isLocation check in both callbacks means only
        // the first answer after a reset picks a store.
        locationService = new LocationService(getApplicationContext());
        locationService.setLocationCallback(new LocationService.LocationCallback() {
            @Override
            public void locationSuccess(BDLocation location) {
                // Only a successful fix updates mLocLatLng, and the city from the fix narrows the
                // store search.
                if (!isLocation) {
                    isLocation = true;
                    mLocLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    String city = location.getCity();
                    // This drops the last character so the located name matches store city names,
                    // e.g. "上海市" becomes "上海". A null or empty city gives an empty name.
                    String cityName = TextUtils.isEmpty(city) ? "" : city.substring(0, city.length() - 1);
                    locationShortStore(cityName);
                }
            }

            @Override
            public void locationFail(BDLocation location) {
                if (!isLocation) {
                    isLocation = true;
                    // With an empty city, only stores whose city is an empty string match; when
                    // none do, the first store in the list is used. mLocLatLng keeps any earlier
                    // fix.
                    locationShortStore("");
                    int locationCode = location.getLocType();
                    Log.e("Loading", "location error code:" + locationCode);
                }
            }
        });
        // Starts locating; the answer arrives later in one of the callbacks above.
        locationService.location();
    }

    /**
     * 获取最近门店
     *
     * @param cityName
     */
    private void locationShortStore(String cityName) {
        // Requires a non-empty store list. The first store is the fallback when no position is
        // known or no store is in the located city.
        RetailStoreSummary shortDistanceStore = retailStoreSummaries.get(0);
        if (mLocLatLng != null) {
            double minDistance = Double.MAX_VALUE;
            // Keeps only the stores whose city equals the located name; a null store city never
            // matches.
            List<RetailStoreSummary> retailStoreSummaryList = new LinkedList<>();
            int len = retailStoreSummaries.size();
            for (int i = 0; i < len; i++) {
                RetailStoreSummary shortDistanceStore1 = retailStoreSummaries.get(i);
                if (cityName.equals(shortDistanceStore1.getCity())) {
                    retailStoreSummaryList.add(shortDistanceStore1);
                }
            }
            // Starts from the first store in the city, so a city whose stores all lack coordinates
            // still yields one of its own stores.
            if (retailStoreSummaryList.size() > 0) {
                shortDistanceStore = retailStoreSummaryList.get(0);
            } else {
                shortDistanceStore = retailStoreSummaries.get(0);
            }
            for (RetailStoreSummary retailStoreSummary : retailStoreSummaryList) {
                // A store with a zero longitude or latitude counts as having no position and never
                // wins. Example: city 上海 with stores A (上海, distance 1200), B (北京) and C (上海, 0,
                // 0) gives the list [A, C]. C is skipped and A is chosen.
                if (retailStoreSummary.getLongitude() != 0 && retailStoreSummary.getLatitude() != 0) {
                    // Arguments are store longitude, store latitude, then device longitude and
                    // latitude. Only a strictly smaller distance wins, so on a tie the earlier
                    // store stays.
                    double actDistance = DistanceUtils.GetShortDistance(retailStoreSummary.getLongitude(),
                            retailStoreSummary.getLatitude(), mLocLatLng.longitude, mLocLatLng.latitude);
                    if (actDistance < minDistance) {
                        minDistance = actDistance;
                        shortDistanceStore = retailStoreSummary;
                    }
                }
            }
        }
        locationLng = shortDistanceStore.getLongitude();
        locationLat = shortDistanceStore.getLatitude();
        // Any language other than zh-CN shows the English store name.
        switch (LanguageUtil.currentLanguage) {
            case "zh-CN":
                storeName = shortDistanceStore.getName();
                break;
            default:
                storeName = shortDistanceStore.getNameEn();
                break;
        }
        textViewStoreName.setText(storeName);
        currentStoreId = shortDistanceStore.getStoreId();
        // currentStoreNumber is the text form of the summary's number. Once it is set, scans and
        // the category page work.
        currentStoreNumber = String.valueOf(shortDistanceStore.getNumber());
        // 首页小车根据storeId刷新
        EventBus.getDefault().post(new EventStoreChange(currentStoreId, currentStoreNumber));
    }


    /**
     * 门店信息，定位服务有关
     */
    private void locationStoreInfo() {
        RetailStoreSummaryManager retailStoreManager = RetailStoreSummaryManager.getRetailStoreSummaryManager(getApplicationContext());
        // The listener is set before updateStoreInfos runs, and the store choice starts only once
        // a list arrives.
        retailStoreManager.getStoreInfos(new OnResultGotListener<List<RetailStoreSummary>>() {
            @Override
            public void onResultGot(boolean locationFromCache, List<RetailStoreSummary> module) {
                // The received list replaces the field; it is the list that locationShortStore
                // searches.
                retailStoreSummaries = module;
                // A member whose card number is null or eight characters or shorter gets no store
                // chosen here.
                if (userManager.isGuest()) { //访客定位
                    location();
                } else { //游离状态根据卡号绑定门店。
                    // 会员
                    if (cardNumber != null && cardNumber.length() > 8) {
                        getStoreByCardNum(cardNumber);
                    }
                }
            }

            @Override
            public void onErrorOccur(NetworkErrorDesc desc) {
                // Without a store list the home screen cannot choose a store, so both failure
                // paths show a message and close the activity.
                Toast.makeText(getApplicationContext(), getString(R.string.http_error_store_empty), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onNoDataGot() {
                Toast.makeText(getApplicationContext(), getString(R.string.http_error_store_empty), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        retailStoreManager.updateStoreInfos();
    }

    private void showGoodInfo(Context context, String barCode) {
        // Scans are ignored until a store has been chosen; the LP joint login below needs the
        // store number.
        if (StringUtils.isEmpty(currentStoreNumber)) {
            return;
        }
        String url = HttpHelper.NewUrl.getScanResultUrl(barCode);
        //根据是否登录进入相应的url页面
        if (userManager.isGuest()) {  //未登录的情况下
            startActivity(ScanResultActivity.newIntent(this, getString(R.string.home_mall), url, "13"));
        } else { //登录过
            // Signed-in members whose memberType in the Metro preferences is LP get the scan URL
            // wrapped in a joint login for the current store. Other members get the plain URL, as
            // guests do.
            SharedPreferences spYouxianghui = getSharedPreferences("Metro", MODE_PRIVATE);
            String memberType = spYouxianghui.getString("memberType", "");
            if ("LP".equals(memberType)) {
                JointLoginService jointLoginService = new JointLoginService();
                String urlLPLogin = jointLoginService.joinLogin(url, currentStoreNumber);
                startActivity(ScanResultActivity.newIntent(this, getString(R.string.home_mall), urlLPLogin, "13"));
            } else {
                startActivity(ScanResultActivity.newIntent(this, getString(R.string.home_mall), url, "13"));
            }
        }
    }

    private void showScanEmptyDialog(String goodsInfo) {
        View layout = getLayoutInflater().inflate(R.layout.layout_no_goods_info, null);
        // Shows the given text in the no-goods layout; the close icon dismisses it.
        final AlertDialog goodsInfoDialog = new AlertDialog.Builder(this, R.style.CustomTransDialogStyle).create();
        goodsInfoDialog.setView(layout);
        TextView textViewTitle = (TextView) layout.findViewById(R.id.textview_title);
        textViewTitle.setText(getString(R.string.dialog_scan_title));
        TextView textMessage = (TextView) layout.findViewById(R.id.textview_message);
        textMessage.setText(goodsInfo);
        ImageView imageViewClose = (ImageView) layout.findViewById(R.id.imageview_close);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsInfoDialog.dismiss();
            }
        });
        goodsInfoDialog.show();
    }

    private void showScanDialog(String num, String itemName, String weight, String price) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });

        // The dialog_scan_message string is filled in order with number, item name, weight and
        // price.
        String scanDetail = String.format(getString(R.string.dialog_scan_message), num, itemName, weight, price);
        builder.setTitle(R.string.dialog_scan_title)
                .setMessage(scanDetail)
                .setPositiveButton(android.R.string.ok, null)
                .show();

    }

    private void showScanResultDialog(String num, String itemName, String weight, String price) {
        View layout = getLayoutInflater().inflate(R.layout.layout_goods_info, null);
        final AlertDialog goodsInfoDialog = new AlertDialog.Builder(this, R.style.CustomTransDialogStyle).create();
        goodsInfoDialog.setView(layout);
        TextView textViewTitle = (TextView) layout.findViewById(R.id.textview_title);
        textViewTitle.setText(getString(R.string.dialog_scan_title));
        TextView textViewNum = (TextView) layout.findViewById(R.id.textview_num);
        TextView textViewName = (TextView) layout.findViewById(R.id.textview_name);
        TextView textViewWeight = (TextView) layout.findViewById(R.id.textview_weight);
        TextView textViewPrice = (TextView) layout.findViewById(R.id.textview_price);
        ImageView imageViewClose = (ImageView) layout.findViewById(R.id.imageview_close);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsInfoDialog.dismiss();
            }
        });
        textViewNum.setText(num);
        textViewName.setText(itemName);
        textViewWeight.setText(weight);
        // Only the price goes through StringUtils.formatCNY; the other fields are shown as given.
        textViewPrice.setText(StringUtils.formatCNY(price));
        goodsInfoDialog.show();
    }

    private void initView() {
        // The tab order here fixes what positions 0 to 3 mean in the tab listener, onKeyDown and
        // the show...Position methods.
        titles[0] = getResources().getString(R.string.home_page);
        titles[1] = getResources().getString(R.string.home_mall);
        titles[2] = getResources().getString(R.string.home_youxianghui);
        titles[3] = getResources().getString(R.string.home_mine);

        tabEntities.clear();
        for (int i = 0; i < titles.length; i++) {
            tabEntities.add(new TabEntity(titles[i], tabIconSelectIds[i], tabIconUnSelectIds[i], ""));
        }
        // The home fragment is kept in a field because changeScreenLight and the show...Position
        // methods call it. The other fragments are held only by the tab layout.
        homePageFragment = HomePageFragment.newInstance();
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(homePageFragment);

        classifyFragment = ClassifyFragment.newInstance();
        fragments.add(classifyFragment);

        MemberNewCenterFragment memberCenterFragment = MemberNewCenterFragment.newInstance();
        fragments.add(memberCenterFragment);

        MineFragment mineFragment = MineFragment.newInstance();
        fragments.add(mineFragment);

        // The tab layout swaps these fragments into fl_container as tabs are selected.
        commonTabLayout.setTabData(tabEntities, this, R.id.fl_container, fragments);
        commonTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Reselecting the tab already on screen does nothing.
                if (position == currentPosition) {
                    return;
                } else {
                    switch (position) {
                        case 0:
                            prePosition = position;
                            currentPosition = position;
                            setHomeTitle();
                            changeScreenLight();
                            break;
                        // Tab 1 never stays selected. The highlight goes back to prePosition and
                        // the category web page opens instead, so currentPosition is unchanged.
                        case 1:
                            commonTabLayout.setCurrentTab(prePosition);
                            commonTabLayout.notifyDataSetChanged();
                            gotoCategory();
                            break;
                        // Tabs 2 and 3 hide the home toolbar and collapse the status bar spacer.
                        case 2:
                            prePosition = position;
                            currentPosition = position;
                            commonTabLayout.notifyDataSetChanged();
                            showMemberTitle();
                            break;
                        case 3:
                            prePosition = position;
                            currentPosition = position;
                            commonTabLayout.notifyDataSetChanged();
                            setSettingTitle(getString(R.string.home_mine));
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onTabReselect(int i) {
            }
        });

        // currentPosition is 0 after construction, so on first creation the else branch runs and
        // the home toolbar is shown.
        if (currentPosition != 0) {
            setSettingTitle(getString(R.string.home_mine));
            commonTabLayout.setCurrentTab(currentPosition);
        } else {
            currentPosition = 0;
            prePosition = 0;
            setHomeTitle();
            commonTabLayout.setCurrentTab(prePosition);
        }
    }

    private void gotoRegist() {
        // Request code 2004 makes onActivityResult finish this activity after a successful return.
        startActivityForResult(LandingActivity.newIntent(this, false), 2004);
    }

    private void gotoCategory() {
        // Does nothing until a store has been chosen, because every URL below carries the store
        // number.
        if (StringUtils.isEmpty(currentStoreNumber)) {
            return;
        }
        String recturl = Constants.MALL_URL + "/Product/CateList.aspx";
        // Checked in order: isWeixinGuest users are sent to complete their info, plain guests go
        // to registration, and members open the mall category page.
        if (MyApplication.isWeixinGuest()) {
            navigator.navigateCompleteInfo(this);
        } else {
            if (userManager.isGuest()) {
                gotoRegist();
            } else {
                SharedPreferences spYouxianghui = getSharedPreferences("Metro", MODE_PRIVATE);
                String mappidYouxianghui = spYouxianghui.getString("mappid", "");
                String cardNumberYouxianghui = spYouxianghui.getString("cardNumber", "");
                String memberType = spYouxianghui.getString("memberType", "");
                // LP members get a joint login URL. Others get the youxianghui URL built from
                // mappid and cardNumber in the Metro preferences, where a missing key gives an
                // empty string. It is opened for result 2001 so the open id is refreshed on
                // return.
                if ("LP".equals(memberType)) {
                    JointLoginService jointLoginService = new JointLoginService();
                    String url = jointLoginService.joinLogin(recturl, currentStoreNumber);
                    startActivity(UrlGprsLocLoadUserActivity.newIntent(this, getString(R.string.home_mall), url, "13"));
                } else {
                    JointLoginService jointLoginService = new JointLoginService();
                    String youxianghuiUrl = jointLoginService.joinYouxiangHui(mappidYouxianghui, cardNumberYouxianghui, recturl, currentStoreNumber);
                    startActivityForResult(UrlGprsLocLoadUserActivity.newIntent(this, getString(R.string.home_mall), youxianghuiUrl, "13"), 2001);
                }
            }
        }
    }

    private void gotoYouxianghui(int position) {
        // Each refused selection first puts the tab highlight back on prePosition, then navigates
        // away or shows a message.
        if (MyApplication.isWeixinGuest()) {
            commonTabLayout.setCurrentTab(prePosition);
            commonTabLayout.notifyDataSetChanged();
            navigator.navigateCompleteInfo(this);
        } else {
            if (userManager.isGuest()) {
                commonTabLayout.setCurrentTab(prePosition);
                commonTabLayout.notifyDataSetChanged();
                gotoRegist();
            } else {
                SharedPreferences sp = getApplicationContext().getSharedPreferences("Metro", MODE_PRIVATE);
                String openId = sp.getString(cardNumber, "");
                String unionid = sp.getString("unionid", "");
                String mappid = sp.getString("mappid", "");
                // Because && binds tighter than ||, this reads: open id longer than 10 characters,
                // or any unionid, or any mappid. The open id is stored with the card number itself
                // as the key. Example: empty open id and unionid with mappid "x" is accepted.
                if (!TextUtils.isEmpty(openId) && openId.length() > 10 ||
                        !TextUtils.isEmpty(unionid) ||
                        !TextUtils.isEmpty(mappid)) {
                    showMemberTitle();
                    currentPosition = position;
                    prePosition = position;
                } else {
                    commonTabLayout.setCurrentTab(prePosition);
                    commonTabLayout.notifyDataSetChanged();
                    toastMessage(getString(R.string.user_data_error));
                }
            }
        }
    }

    private void changeScreenLight() {
        // Called on return to the home tab. Brightness is raised only when the home pager shows
        // page 1, and nothing in this class lowers it again.
        if (homePageFragment != null) {
            int currentHomePagerPosition = homePageFragment.getCurrentPosition();
            if (currentHomePagerPosition == 1) {  //二维码页面调亮屏幕
                ActivityUtils.changeAppBrightness(this, Constants.screenBrightnessLight);
            }
        }
    }

    public void showMemberTitle() {
        // Collapses the status bar spacer to zero height and hides the home toolbar.
        viewStatusBar = findViewById(R.id.base_view_status_bar);
        ViewGroup.LayoutParams params = viewStatusBar.getLayoutParams();
        params.height = 0;
        viewStatusBar.setLayoutParams(params);
        toolbatHomeContent.setVisibility(View.GONE);
    }

    public void setHomeTitle() {
        // Restores the spacer to the real status bar height and shows the home toolbar, undoing
        // showMemberTitle.
        viewStatusBar = findViewById(R.id.base_view_status_bar);
        ViewGroup.LayoutParams params = viewStatusBar.getLayoutParams();
        params.height = StatusBarUtil.getStatusBarHeight(this);
        viewStatusBar.setLayoutParams(params);
        toolbatHomeContent.setVisibility(View.VISIBLE);
    }

    private void setSettingTitle(String title) {
        // Same layout change as showMemberTitle.
        viewStatusBar = findViewById(R.id.base_view_status_bar);
        ViewGroup.LayoutParams params = viewStatusBar.getLayoutParams();
        params.height = 0;
        viewStatusBar.setLayoutParams(params);
        toolbatHomeContent.setVisibility(View.GONE);
    }

    public void showHomePagePosition(int position) {
        // Switches back to the home tab and resets both positions. It then asks the home fragment
        // to show the inner page at position.
        setHomeTitle();
        commonTabLayout.setCurrentTab(0);
        currentPosition = 0;
        prePosition = 0;
        commonTabLayout.notifyDataSetChanged();
        if (homePageFragment != null) {
            homePageFragment.showFragemnt(position);
        }
    }

    public void showMyCardPosition(int position) {
        // Same steps as showHomePagePosition.
        setHomeTitle();
        commonTabLayout.setCurrentTab(0);
        currentPosition = 0;
        prePosition = 0;
        commonTabLayout.notifyDataSetChanged();
        if (homePageFragment != null) {
            homePageFragment.showFragemnt(position);
        }
    }

    private void getStoreByCardNum(final String cardNumber) {
        // An empty card number shows a message and leaves the store unchosen; it does not fall
        // back to location.
        if (StringUtils.isEmpty(cardNumber)) {
            Toast.makeText(getApplicationContext(), R.string.cardnum_is_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        RetailStoreSummaryManager retailStoreSummaryManager = RetailStoreSummaryManager.getRetailStoreSummaryManager(getApplicationContext());
        // A non-empty store id leads to the detail lookup. An empty id, an error or no data all
        // fall back to device location.
        retailStoreSummaryManager.getSelectedStoreIdAlways(cardNumber, new OnResultGotListener<String>() {
            @Override
            public void onResultGot(boolean b, String storeId) {
                if (!TextUtils.isEmpty(storeId)) {
                    getStoreById(storeId);
                } else {
                    location();
                }
            }

            @Override
            public void onErrorOccur(NetworkErrorDesc networkErrorDesc) {
                location();
            }

            @Override
            public void onNoDataGot() {
                location();
            }
        });
    }

    private void getStoreById(final String storeId) {
        retailStoreDetailManager.getStoreId(storeId, new OnResultGotListener<RetailStoreDetail>() {
            @Override
            public void onResultGot(boolean fromCache, RetailStoreDetail module) {
                // A failed or unreadable answer comes as (false, null): GPS placement, as on error.
                if (module == null) {
                    location();
                    return;
                }
                // Unlike the nearest-store path, the store number here comes from the detail
                // answer. The event is posted before the name is set.
                locationLng = module.getLongitude();
                locationLat = module.getLatitude();
                currentStoreId = storeId;
                currentStoreNumber = module.getStoreNumber();
                // 首页小车根据storeId刷新
                EventBus.getDefault().post(new EventStoreChange(currentStoreId, currentStoreNumber));
                switch (LanguageUtil.currentLanguage) {
                    case "zh-CN":
                        storeName = module.getStoreName();
                        break;

                    default:
                        storeName = module.getStoreNameEn();
                        break;
                }
                textViewStoreName.setText(storeName);
            }

            @Override
            public void onErrorOccur(NetworkErrorDesc networkErrorDesc) {
                location();
            }

            @Override
            public void onNoDataGot() {
                location();
            }
        });
    }

    private void checkUpdate() {
        // The installed version name is the only request parameter; the answer decides whether an
        // update is needed.
        String versionName = SystemUtils.versionName(getApplicationContext());
        Map<String, String> params = new HashMap<>();
        params.put("version", versionName);
        updateAppManager.getUpdateInfo(params, new OnResultGotListener<UpdateInfo>() {
            @Override
            public void onResultGot(boolean b, UpdateInfo updateInfo) {
                // Version and force flag are stored before the need check, so they reflect the
                // latest answer even when no prompt is shown.
                updateVersion = updateInfo.getVersion();
                isForceUpdate = updateInfo.isForcedUpdate();
                if (updateInfo.isNeedUpdate()) {  //是否需要更新
                    if (StringUtils.isEmpty(updateInfo.getAndriodFileUrl())) {
                        toastMessage(getString(R.string.download_url_is_emplty));
                    } else if (!updateInfo.getAndriodFileUrl().contains("http")) {
                        toastMessage(getString(R.string.download_url_format_incorrect));
                    } else {
                        downloadUrl = updateInfo.getAndriodFileUrl();
                        if (updateInfo.isForcedUpdate()) {  //是否强制升级
                            showFocedUpdateDialog();
                        } else {
                            showUpdateDialog();
                        }
                    }
                }
            }

            // Network errors and empty answers are ignored, and no prompt is shown.
            @Override
            public void onErrorOccur(NetworkErrorDesc networkErrorDesc) {

            }

            @Override
            public void onNoDataGot() {

            }
        });
    }

    private void showFocedUpdateDialog() {
        // The dialog is reused across calls; its texts and listener are set again each time.
        if (forcedProgressDialog == null) {
            forcedProgressDialog = new CustomForceInstallConfirmDialog(this, R.style.update_dialog);
        }
        forcedProgressDialog.setTitle(getString(R.string.dialog_title));
        forcedProgressDialog.setTvMessage(getString(R.string.select_forced_update, updateVersion));
        forcedProgressDialog.setTvConfirm(getString(R.string.update));
        forcedProgressDialog.setClickListener(new CustomForceInstallConfirmDialog.ConfirmClickListener() {
            @Override
            public void confirmClick() {
                // The first tap starts the download path. Once onComplete has set isDownload, a
                // tap installs apkPath instead.
                if (!isDownload) {
                    checkNetworkWifi();
                } else {
                    checkInstallPremission(apkPath);
                }
            }
        });
        forcedProgressDialog.show();
    }

    private void downloadApp() {
        FileDownloadManager fileDownloadManager = FileDownloadManager.getInstance(getApplicationContext());
        // The callback is registered on the shared download manager before the download starts, so
        // completion reaches this activity. onDestroy later unbinds it or drops the callback.
        fileDownloadManager.registDownload(new FileDownloadManager.DownloadCallBack() {
            @Override
            public void onStart() {

                Log.i(TAG, "onStart");
            }

            @Override
            public void onProgress(int progress) {
                Log.i(TAG, "onProgress: " + progress);
            }

            @Override
            public void onComplete(File file) {
                // The update prompts read these two fields on their next confirm tap.
                isDownload = true;
                apkPath = file.getAbsolutePath();
                Log.i(TAG, "onComplete: " + file.getAbsolutePath());
            }

            @Override
            public void onFail(String msg) {
                // The manager's failure text is shown as is. isDownload stays false, so a later
                // tap downloads again.
                toastMessage(msg);
            }
        });
        fileDownloadManager.startDownload(downloadUrl, R.drawable.metro_icon);
        // The optional prompt closes once the download starts. The forced prompt stays up so the
        // user can tap again to install when the download is done.
        if (!isForceUpdate) {
            if (customInstallDialog != null) {
                customInstallDialog.dismiss();
                customInstallDialog = null;
            }
        }
    }

    /**
     * 检测wifi
     */
    private void checkNetworkWifi() {
        // Downloads at once on Wi-Fi; on any other connection, or none, the user must confirm
        // first.
        NetworkInfo info = NetworkTool.getActiveNetworkInfo(this);
        boolean wifiConnected = NetworkTool.isWifiConnected(info);
        if (wifiConnected) {
            downloadApp();
        } else {
            networkStatusDialog();
        }
    }

    /**
     * 网络类型提示窗口
     */
    private void networkStatusDialog() {
        View layout = LayoutInflater.from(this).inflate(R.layout.layout_confirm_cancel_dialog, null);
        final AlertDialog networkDialog = new AlertDialog.Builder(this).create();
        // Touches outside the dialog do not close it, so the user must choose.
        networkDialog.setCanceledOnTouchOutside(false);
        networkDialog.setView(layout);
        TextView textViewTitle = (TextView) layout.findViewById(R.id.textview_title);
        textViewTitle.setText(getString(R.string.dialog_title));
        TextView textViewConfirm = (TextView) layout.findViewById(R.id.textview_confirm);
        TextView textViewCancel = (TextView) layout.findViewById(R.id.textview_cancel);
        TextView textMessage = (TextView) layout.findViewById(R.id.textview_message);
        textMessage.setText(getString(R.string.not_wifi_network));
        // Confirm downloads over the current connection only if some network is up; otherwise the
        // dialog stays open and shows a message.
        textViewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断网络是否关闭
                if (NetworkHelper.isNetworkConnected(getApplicationContext())) {
                    downloadApp();
                    networkDialog.dismiss();
                } else {
                    toastMessage(getString(R.string.no_network_connect));
                }
            }
        });
        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkDialog.dismiss();
                // Declining during a forced update closes the forced prompt and this activity, so
                // a forced update cannot be skipped from here. Declining an optional one only
                // closes this dialog.
                if (isForceUpdate) {
                    if (forcedProgressDialog != null) {
                        forcedProgressDialog.dismiss();
                        forcedProgressDialog = null;
                    }
                    HomeActivity.this.finish();
                }
            }
        });
        networkDialog.show();
    }

    private void showInstallAuthDialog(final String path) {
        View layout = LayoutInflater.from(this).inflate(R.layout.layout_confirm_cancel_dialog, null);
        final AlertDialog authInstallDialog = new AlertDialog.Builder(this).create();
        authInstallDialog.setCanceledOnTouchOutside(false);
        authInstallDialog.setView(layout);
        TextView textViewTitle = (TextView) layout.findViewById(R.id.textview_title);
        textViewTitle.setText(getString(R.string.dialog_title));
        TextView textViewConfirm = (TextView) layout.findViewById(R.id.textview_confirm);
        TextView textViewCancel = (TextView) layout.findViewById(R.id.textview_cancel);
        TextView textMessage = (TextView) layout.findViewById(R.id.textview_message);
        textMessage.setText(getString(R.string.auth_install_apk));
        textViewConfirm.setText(getString(R.string.dialog_setting));
        // Confirm opens the install permission setting through InstallUtils. When it is granted,
        // checkInstallPremission runs again and installs. A denial there does nothing further.
        textViewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authInstallDialog.dismiss();
                //授权安装应用
                InstallUtils.openInstallPermissionSetting(HomeActivity.this,
                        new InstallUtils.InstallPermissionCallBack() {
                            @Override
                            public void onGranted() {
                                checkInstallPremission(path);
                            }

                            @Override
                            public void onDenied() {

                            }
                        });
            }
        });
        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authInstallDialog.dismiss();
            }
        });
        authInstallDialog.show();
    }

    private void showUpdateDialog() {
        // Built once and reused until downloadApp clears it. Cancel only dismisses it, so the
        // update is not offered again until checkUpdate runs in a new onCreate.
        if (customInstallDialog == null) {
            customInstallDialog = new CustomInstallDialog(this, R.style.update_dialog);
        }
        customInstallDialog.setTitle(getString(R.string.dialog_title));
        customInstallDialog.setTvMessage(getString(R.string.select_update, updateVersion));
        customInstallDialog.setTvConfirm(getString(R.string.update));
        customInstallDialog.setClickListener(new CustomInstallDialog.DialogClickListener() {
            @Override
            public void confirmClick() {
                // Same confirm logic as the forced prompt: download first, then install once
                // isDownload is set.
                if (!isDownload) {
                    checkNetworkWifi();
                } else {
                    checkInstallPremission(apkPath);
                }
            }

            @Override
            public void cancelClick() {
                customInstallDialog.dismiss();
            }
        });
        customInstallDialog.show();
    }

    /**
     * 检测安装权限
     * path 安装包路径
     */
    private void checkInstallPremission(final String path) {
        // Granted leads straight to installApk; denied shows the dialog that sends the user to
        // grant the permission.
        InstallUtils.checkInstallPermission(this, new InstallUtils.InstallPermissionCallBack() {
            @Override
            public void onGranted() {
                installApk(path);
            }

            @Override
            public void onDenied() {
                showInstallAuthDialog(path);
            }
        });
    }

    private boolean isSignedLikeThisApp(String path) {
        // Accepts the file only if it parses as a package, carries signatures, has this app's
        // package name and has the same signature array as the installed app.
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element, so the count and order of signatures must
            // match as well. If this package cannot be found, the result is false.
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void installApk(String path) {
        // A file that fails the package and signature check never reaches the installer; the user
        // sees the generic install failure message.
        if (!isSignedLikeThisApp(path)) {
            toastMessage(getString(R.string.install_failed_try_later));
            return;
        }
        InstallUtils.installAPK(this, path, new InstallUtils.InstallCallBack() {
            @Override
            public void onSuccess() {
                //onSuccess：表示系统的安装界面被打开
                toastMessage(getString(R.string.please_install_app));
            }

            @Override
            public void onFail(Exception e) {
                toastMessage(getString(R.string.install_failed_try_later));
            }
        });
    }
}
