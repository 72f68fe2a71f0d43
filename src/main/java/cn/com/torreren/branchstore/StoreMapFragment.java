/*
 * Shows the retail stores on a Baidu map centred on one chosen store. It highlights that store,
 * plans a driving route to it from the user's position, and fills in its name, distance, address
 * and phone. onViewCreated moves the camera to the store coordinates from the arguments and
 * requests the store list. Each store-list result redraws all markers and starts a location
 * request. A location fix, or a fix without an address, calls locationUserPosition, which picks
 * the store, plans the route through loadNav and fetches details through getStoreInfo. Marker taps
 * repeat that selection for the tapped store and move the selected icon from the previous marker
 * to the tapped one.
 */
package cn.com.torreren.branchstore;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseFragment;
import cn.com.torreren.util.LanguageUtil;
import cn.com.torreren.util.StringUtils;

import co.rentenor.base.net.NetworkHelper;
import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnResultGotListener;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import java.util.ArrayList;
import java.util.List;

/**
 * @des:RetailStoreMapFragment．
 */
public class StoreMapFragment extends BaseFragment implements OnGetRoutePlanResultListener {
    private final String TAG = StoreMapFragment.class.getSimpleName();
    //////////////地图相关////////////
    @BindView(R.id.bmapView)
    MapView mMapView;
    /**
     * Stays null; it is passed as the custom location icon in the configuration built in
     * onViewCreated.
     */
    private BitmapDescriptor mCurrentMarker;
    /**
     * Replaced by each store-list result in initSummary; initMark and locationUserPosition both
     * read it.
     */
    private List<RetailStoreSummary> retailStoreSummaries = new ArrayList<>();
    private BaiduMap mBaiduMap;
    /**
     * Recreated on every loadNav call with this fragment as its result listener, and destroyed in
     * onDestroy.
     */
    private RoutePlanSearch mSearch;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    public LocationClient mLocationClient = null;
    private MyLocationData locData;
    /**
     * Set to the argument store's coordinates before the store list is requested. initMark gives
     * the store at exactly these coordinates the selected icon, and changeFirstMarker uses them to
     * find that marker again.
     */
    private LatLng firstLatLng;
    /**
     * Null until the first marker tap, which tells the click listener that the highlighted marker
     * is still the one initMark chose.
     */
    private Marker preMarker; //记录上一次地图标点
    /**
     * Route drawn by the last successful driving search; it is removed before each new driving
     * result is handled.
     */
    private MyDrivingRouteOverlay currentDrivingRoute;
    /**
     * Null until a fix with an address arrives; loadNav is only reached while it is non-null,
     * since it becomes the route's start node.
     */
    private LatLng userLocLatLng; //用户位置地理位置
    private double currentLat = 0, currentLng = 0;
    private Double lastX = 0.0;
    /**
     * Id of the store that locationUserPosition selects; it is read from the arguments and
     * defaults to empty.
     */
    private String storeId = "";
    /**
     * Read from the arguments in onCreateView; Bundle.getDouble yields 0.0 when the key is absent.
     */
    private Double storeLat = 0.0;
    private Double storeLng = 0.0;
    /**控件相关**/
    @BindView(R.id.textview_storename)
    TextView textViewStoreName;
    @BindView(R.id.textview_distance)
    TextView textViewDistance;
    @BindView(R.id.textview_storeaddress)
    TextView textViewStoreAddress;
    @BindView(R.id.textview_storephone)
    TextView textViewStorePhone;
    @BindView(R.id.toolbar_common)
    Toolbar toolbar;
    @BindView(R.id.toolbar_common_title)
    TextView toolbarTitle;
    //门店详情
    private RetailStoreDetailManager retailStoreDetailManager;

    /**
     * While false, MyDrivingRouteOverlay returns null for both the start and terminal marker
     * icons.
     */
    boolean useDefaultIcon = false;

    /**
     * Packs the arguments under the keys onCreateView reads back. lat and lng are unboxed by
     * putDouble, so they must not be null. Only store_id and the two coordinates are read in this
     * class.
     */
    public static StoreMapFragment newInstance(String storeName,String storeId,Double lat,Double lng,String userId,String enterPage) {
        StoreMapFragment storeMapFragment = new StoreMapFragment();
        Bundle bundle = new Bundle();
        bundle.putString("store_name", storeName);
        bundle.putString("store_id", storeId);
        bundle.putDouble("location_lat", lat);
        bundle.putDouble("location_lng", lng);
        bundle.putString("user_id", userId);
        bundle.putString("enter_page", enterPage);
        storeMapFragment.setArguments(bundle);
        return storeMapFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageId = "2";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_store_map, container, false);
        // Fills the @BindView fields; initToolbar needs toolbar right away and onViewCreated needs
        // mMapView.
        ButterKnife.bind(this, view);
        // Read here so storeLat and storeLng are ready when onViewCreated positions the camera.
        storeId = getArguments().getString("store_id", "");
        storeLat = getArguments().getDouble("location_lat");
        storeLng = getArguments().getDouble("location_lng");
        initToolbar();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        retailStoreDetailManager = new RetailStoreDetailManager(getActivity());
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // FOLLOWING is the mode passed to the configuration; false turns off the direction display
        // and the null marker keeps the SDK's default location icon.
        mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
        mCurrentMarker = null;
        mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(mCurrentMode, false, mCurrentMarker));
        MapStatus.Builder builder1 = new MapStatus.Builder();
        // Overlook 0 keeps the map flat, without tilt.
        builder1.overlook(0);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder1.build()));
        // Marker taps repeat what locationUserPosition does for the argument store: a detail
        // request, the name in both labels, a route when the location is known, then the icon
        // swap.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only store markers built in initMark carry a store id. Returning false for other
                // markers leaves the click unhandled.
                Bundle bundle = marker.getExtraInfo();
                if (bundle == null || !bundle.containsKey("store_id")) {
                    return false;
                }
                String storeName = bundle.getString("store_name");
                double desLat = bundle.getDouble("location_lat");
                double desLon = bundle.getDouble("location_lng");
                String storeId = bundle.getString("store_id");
                getStoreInfo(storeId);
                textViewStoreName.setText(storeName);
                toolbarTitle.setText(storeName);
                if (userLocLatLng != null) {
                    loadNav(desLat, desLon);
                }
                // No earlier tap means the selected icon is still on the argument store's marker,
                // so changeFirstMarker finds it by coordinates and resets it.
                if (preMarker != null) {
                    BitmapDescriptor bitmap = BitmapDescriptorFactory
                            .fromResource(R.drawable.metro_store_n);
                    preMarker.setIcon(bitmap);
                } else {
                    changeFirstMarker();
                }
                preMarker = marker;
                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromResource(R.drawable.metro_store_s);
                marker.setIcon(bitmap);
                return true;
            }
        });
        // camera移动
        LatLng storeLocation = new LatLng(storeLat, storeLng);
        // setMapStatus jumps to the store at once, while the overlook change above is animated.
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(storeLocation)
                .build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);//更新
        // Must be set before initSummary, because initMark compares every store against it when
        // the list arrives.
        firstLatLng = new LatLng(storeLat, storeLng);
        initSummary();
    }

    private void initToolbar() {
        // The host must be an AppCompatActivity, or this cast throws ClassCastException.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        // The built-in title is hidden; toolbarTitle shows the store name instead.
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    @OnClick(R.id.imageview_location)
    public void locationClick() {
        // Before a fix with an address, userLocLatLng is null and displayUserlocation shows the
        // GPS toast instead.
        displayUserlocation(userLocLatLng);
    }

    private void initSummary() {
        RetailStoreSummaryManager retailStoreManager = RetailStoreSummaryManager.getRetailStoreSummaryManager(getActivity().getApplicationContext());
        retailStoreManager.getStoreInfos(new OnResultGotListener<List<RetailStoreSummary>>() {
            @Override
            public void onResultGot(boolean fromCache, List<RetailStoreSummary> module) {
                // The callback can arrive after the fragment is detached; getActivity() is null
                // then, and getString would throw.
                if (getActivity() == null) {
                    return;
                }
                retailStoreSummaries = module;
                // initMark clears the map first, so the second result also removes any route drawn
                // after the first one.
                initMark();
                getLocation();
            }

            @Override
            public void onErrorOccur(NetworkErrorDesc desc) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.http_error_store_empty), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNoDataGot() {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.http_error_store_empty), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 选定当前门店，显示门店信息并规划路线
     */
    private void locationUserPosition() {
        double locationLng;
        double locationLat;
        String storeName;
        RetailStoreSummary shortDistanceStore;
        // Requires a non-empty retailStoreSummaries, since element 0 is read before the loop.
        shortDistanceStore = retailStoreSummaries.get(0);
        int len = retailStoreSummaries.size();
        // With stores A, B and C and storeId matching B, the loop stops at B; with no match,
        // shortDistanceStore ends as C, the last store.
        for (int i = 0; i < len; i++) {
            shortDistanceStore = retailStoreSummaries.get(i);
            if (storeId.equals(retailStoreSummaries.get(i).getStoreId())) {
                shortDistanceStore = retailStoreSummaries.get(i);
                break;
            }
        }
        locationLng = shortDistanceStore.getLongitude();
        locationLat = shortDistanceStore.getLatitude();
        storeName = shortDistanceStore.getName();
        // English names are used only when the current language is en.
        if (LanguageUtil.currentLanguage == "en") {
            storeName = shortDistanceStore.getNameEn();
        }
        toolbarTitle.setText(storeName);
        textViewStoreName.setText(storeName);

        if (userLocLatLng != null) {
            loadNav(locationLat, locationLng);
        }
        // The detail request uses the picked store's id, which may differ from storeId when
        // nothing matched.
        getStoreInfo(shortDistanceStore.getStoreId());
    }

    public void getLocation() {
        // The store list answers from the cache and then from the server, so this runs twice:
        // the earlier client is stopped, or its fix would reach a fragment that has left.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        // A new client is created per call, bound to the current activity.
        mLocationClient = new LocationClient(getActivity());
        BDLocationListener myListener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location == null || mBaiduMap == null) {
                    return;
                }
                // Only fixes with an address update the user position. Other fixes still select
                // the store, and a route is planned only if an earlier fix set userLocLatLng.
                if (location.hasAddr()) {
                    // 构造定位数据
                    locData = new MyLocationData.Builder()
                            .latitude(location.getLatitude())
                            .longitude(location.getLongitude()).build();
                    // 设置定位数据
                    mBaiduMap.setMyLocationData(locData);
                    currentLat = location.getLatitude();
                    currentLng = location.getLongitude();
                    userLocLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    // Stopping after the first usable fix gives one fix per getLocation call;
                    // onResume starts the client again.
                    mLocationClient.stop();
                    displayUserlocation(userLocLatLng);
                    // Runs after userLocLatLng is set, so loadNav is reached with a valid start
                    // point.
                    locationUserPosition();
                } else {
                    locationUserPosition();
                }
            }
        };
        mLocationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        // Needed because the listener acts on a fix only when hasAddr is true.
        option.setIsNeedAddress(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // bd09ll is the coordinate system the Baidu map draws in, so fixes go to setMyLocationData
        // without conversion.
        option.setCoorType("bd09ll"); // 设置返回的定位结果坐标系
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    /**
     * A null argument means no fix with an address has arrived yet.
     */
    private void displayUserlocation(LatLng userLocLatLng) {
        // 构造定位数据
        if (userLocLatLng != null) {
            locData = new MyLocationData.Builder()
                    .latitude(userLocLatLng.latitude)
                    .longitude(userLocLatLng.longitude).build();
            // 设置定位数据
            mBaiduMap.setMyLocationData(locData);
        } else {
            // toastMessage comes from BaseFragment.
            toastMessage(getString(R.string.location_failed_open_gps));
        }
    }

    /**
     * Each call destroys the previous RoutePlanSearch, creates a new one and registers this
     * fragment. The latest instance is destroyed in onDestroy.
     */
    private void loadNav(double desLat, double desLon) {
        if (mSearch != null) {
            mSearch.destroy();
        }
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);
        LatLng endPointTest = new LatLng(desLat, desLon);
        // userLocLatLng is non-null here because both callers check it first.
        PlanNode stNode = PlanNode.withLocation(userLocLatLng);
        PlanNode enNode = PlanNode.withLocation(endPointTest);
        // When offline, the new search is left idle and locationError shows the no-route message
        // and the "- km" placeholder.
        if (!NetworkHelper.isNetworkConnected(getContext().getApplicationContext())) {
            locationError();
        } else {
            //开车路径规划
            mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
        }
    }

    /**
     * mark准备
     */
    private void initMark() {
        // Clearing removes old markers and any route, so repeated store lists do not stack
        // duplicate overlays.
        mBaiduMap.clear();
        List<OverlayOptions> options = new ArrayList<>();
        for (int i = 0; i < retailStoreSummaries.size(); i++) {
            RetailStoreSummary storeInfo = retailStoreSummaries.get(i);
            LatLng point = new LatLng(storeInfo.getLatitude(), storeInfo.getLongitude());
            BitmapDescriptor bitmap;
            // Exact double equality: a store at 31.2, 121.4 is selected only when the arguments
            // carried exactly 31.2, 121.4. Every store sharing those coordinates gets the selected
            // icon.
            if (storeInfo.getLatitude() == firstLatLng.latitude && storeInfo.getLongitude() == firstLatLng.longitude) {
                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.metro_store_s);
            } else {
                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.metro_store_n);
            }
            // The click listener and changeFirstMarker read these keys back from the marker.
            Bundle bundle = new Bundle();
            bundle.putDouble("location_lat", storeInfo.getLatitude());
            bundle.putDouble("location_lng", storeInfo.getLongitude());
            bundle.putString("store_id", storeInfo.getStoreId());
            if (LanguageUtil.currentLanguage == "en") {
                bundle.putString("store_name", storeInfo.getNameEn());
            } else {
                bundle.putString("store_name", storeInfo.getName());
            }
            OverlayOptions option = new MarkerOptions()
                    .position(point)
                    .icon(bitmap).extraInfo(bundle);
            options.add(option);
        }
        mBaiduMap.addOverlays(options);
    }

    /**
     * 改变第一个mark
     */
    private void changeFirstMarker() {
        if (firstLatLng != null) {
            // Both includes add the same point, so the bounds cover only firstLatLng.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            LatLng center = firstLatLng;
            LatLng northeast = firstLatLng;
            builder = builder.include(center);
            builder = builder.include(northeast);
            LatLngBounds bounds = builder.build();
            List<Marker> markerList = mBaiduMap.getMarkersInBounds(bounds);
            for (Marker item : markerList) {
                Bundle markBundle = item.getExtraInfo();
                if (markBundle != null) {
                    double firstLat = markBundle.getDouble("location_lat");
                    double firstLon = markBundle.getDouble("location_lng");
                    // Uses the same exact-equality test as initMark; the first matching marker is
                    // reset and the search stops.
                    if (firstLat == firstLatLng.latitude && firstLon == firstLatLng.longitude) {
                        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.metro_store_n);
                        item.setIcon(bitmap);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Shared by the offline case in loadNav and failed driving results; distance shows the "- km"
     * placeholder.
     */
    public void locationError() {
        Toast.makeText(getActivity(), R.string.no_route, Toast.LENGTH_SHORT).show();
        textViewDistance.setText("- km");
    }

    /**
     * Adds one balloon marker with no extra info, so the click listener returns false for it.
     */
    private void addOverlay(LatLng point) {
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.map_ballon_u);
        //在地图上添加Marker，并显示
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap);
        mBaiduMap.addOverlay(option);
    }

    /**
     * loadNav only issues drivingSearch, so this result type has nothing to handle here.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
        //移除上一次的路线
        if (currentDrivingRoute != null) {
            // Removed before the error check, so a failed search leaves no stale route on the map.
            currentDrivingRoute.removeFromMap();
        }
        // Any error other than NO_ERROR, including a null result, ends in locationError.
        if (drivingRouteResult == null || drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR || drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            locationError();
            return;
        }

        if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            // Only the first route line is drawn and measured.
            currentDrivingRoute = new MyDrivingRouteOverlay(mBaiduMap);
            // The store-selection listener from onViewCreated keeps handling marker clicks.
            currentDrivingRoute.setData(drivingRouteResult.getRouteLines().get(0));
            currentDrivingRoute.addToMap();
            // getDistance is in metres: 12345 becomes 12.345 before StringUtils.roundTwo formats
            // it and " km" is appended.
            double distance = drivingRouteResult.getRouteLines().get(0).getDistance() / 1000.0;
            textViewDistance.setText(StringUtils.roundTwo(String.valueOf(distance)) + " km");
        } else {
            locationError();
        }
    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
    }

    /**
     * The detail result may come from the cache and then from the server, and each non-null one
     * overwrites the labels.
     */
    private void getStoreInfo(String storeId) {
        //请求详细信息
        retailStoreDetailManager.getStoreId(storeId, new OnResultGotListener<RetailStoreDetail>() {
            @Override
            public void onResultGot(boolean fromCache, RetailStoreDetail retailStoreDetail) {
                // Any non-null result, from the cache or the server, updates the fields. A null
                // result leaves the previous store's address and phone shown.
                if (retailStoreDetail != null) {
                    String address = retailStoreDetail.getAddress();
                    if (LanguageUtil.currentLanguage == "en") {
                        address = retailStoreDetail.getAddressEn();
                    }
                    if (StringUtils.isEmpty(address)) {
                        textViewStoreAddress.setText(R.string.no_address_data);
                    } else {
                        textViewStoreAddress.setText(address);
                    }
                    if (StringUtils.isEmpty(retailStoreDetail.getPhone())) {
                        textViewStorePhone.setText("");
                    } else {
                        textViewStorePhone.setText(retailStoreDetail.getPhone());
                    }
                }
            }

            @Override
            public void onErrorOccur(NetworkErrorDesc networkErrorDesc) {
                // Only the address label changes; the phone label keeps its previous text.
                textViewStoreAddress.setText(R.string.get_address_error);
            }

            @Override
            public void onNoDataGot() {
                textViewStoreAddress.setText(R.string.no_address_data);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the location client (a store list that arrives after onPause starts one),
        // search, map and pending detail request before super.onDestroy.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        if (mSearch != null) {
            mSearch.destroy();
        }
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        if (retailStoreDetailManager != null) {
            retailStoreDetailManager.cancelRequest();
        }
        // super runs last, after the map and requests are released.
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // mLocationClient is still null on the first resume, because it is created only once the
        // store list arrives; the first location request then comes from getLocation.
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
        if (mLocationClient != null) {
            mLocationClient.start();
            // requestLocation is issued only if the client reports it started.
            if (mLocationClient.isStarted()) {
                mLocationClient.requestLocation();
            }
        }
    }

    /**
     * Drawing overlay for a driving route whose start and end icons depend on useDefaultIcon.
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {
        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return useDefaultIcon ? BitmapDescriptorFactory.fromResource(R.drawable.map_start) : null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return useDefaultIcon ? BitmapDescriptorFactory.fromResource(R.drawable.map_end) : null;
        }
    }
}
