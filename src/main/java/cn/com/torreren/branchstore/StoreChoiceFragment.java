/*
 * Lets the user pick a retail store: distinct cities are read from a local database into a
 * four-column grid, and the chosen city's stores fill a two-column grid. On view creation it binds
 * views, builds the city adapter, loads the cities, then starts a location request. A successful
 * fix moves the user's city to the front, selects it, loads its stores and highlights the store
 * nearest the user. Tapping a city moves it to the front and reloads the store grid. Tapping a
 * store ends the host activity with RESULT_OK and the store's number and id. The callbacks share
 * cityList, storeList, citySelectIndex and mCityName.
 */
package cn.com.torreren.branchstore;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.torreren.R;
import cn.com.torreren.adapter.BaseRecyclerAdapter;
import cn.com.torreren.adapter.DividerGridItemDecoration;
import cn.com.torreren.base.BaseFragment;
import cn.com.torreren.model.MetroDatabaseHelper;
import cn.com.torreren.util.DistanceUtils;
import cn.com.torreren.util.LocationService;
import cn.com.torreren.util.StringUtils;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnResultGotListener;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StoreChoiceFragment extends BaseFragment {

    private static final String TAG = StoreChoiceFragment.class.getCanonicalName();
    private LocationService locationService;
    /**
     * User coordinates from the last successful location; while null, initSummary skips the
     * distance search and keeps the first store of the fetched result.
     */
    private LatLng mLocLatLng;
    /**
     * Stays empty until a location succeeds; matched with equals in initSummary and
     * changeCurrentCityPosition, but ignoring case in the success loop.
     */
    private String mCityName = "";//获取当前城市
    private RetailStoreSummaryManager retailStoreSummaryManager;
    /**
     * Both grids use the same adapter type, and setCity tells them apart; storeChoiceAdapter is
     * rebuilt whenever initViewStores finds stores.
     */
    private CityStoreChoiceAdapter cityChoiceAdapter, storeChoiceAdapter;
    /**
     * Index into cityList of the selected city; -1 before any choice, and reset to 0 by
     * initViewCitys and changeSelectCity because the selected city is moved to the front.
     */
    private int citySelectIndex = -1;

    @BindView(R.id.toolbar_common)
    Toolbar toolbar;
    @BindView(R.id.toolbar_common_title)
    TextView toolbarTitle;
    @BindView(R.id.tv_location_info)
    TextView locationTextView;
    @BindView(R.id.llayout_select_store)
    LinearLayout layoutSelectStore;
    @BindView(R.id.textview_fold)
    TextView textViewAppend;
    @BindView(R.id.recyclerview_city)
    RecyclerView recyclerViewCity;
    @BindView(R.id.recyclerview_store)
    RecyclerView recyclerViewStore;
    /**
     * Stores of the selected city; initViewStores replaces it with the manager's result, and store
     * taps index into it.
     */
    private List<RetailStoreSummary> storeList = new ArrayList<>();
    /**
     * Every distinct city from the database, reordered so the current or chosen city sits at index
     * 0.
     */
    private List<RetailStoreSummary> cityList = new ArrayList<>();
    /**
     * Empty starting content for the city adapter; the grid is later filled through refresh.
     */
    private List<RetailStoreSummary> noAppendCitys = new ArrayList<>();

    /**
     * No arguments are put into a Bundle; all state is built at runtime.
     */
    public static StoreChoiceFragment newInstace() {
        StoreChoiceFragment fragment = new StoreChoiceFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.pageId = "1";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_choice, container, false);
        // Binding must happen before initToolbar, which uses the bound toolbar and title views.
        ButterKnife.bind(this, view);
        initToolbar();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initViewStores needs the manager, initView creates cityChoiceAdapter, and
        // loadCityData fills cityList, all before the location callback can use them.
        retailStoreSummaryManager = RetailStoreSummaryManager.getRetailStoreSummaryManager(getActivity());
        initView();
        loadCityData();
        location();
    }

    /**
     * The service gets the application context; the callback below drives city and store
     * selection, and the request starts only after the callback is set.
     */
    private void location() {
        locationService = new LocationService(getActivity().getApplicationContext());
        locationService.setLocationCallback(new LocationService.LocationCallback() {

            @Override
            public void locationSuccess(BDLocation location) {
                double currentLat = location.getLatitude();
                double currentLng = location.getLongitude();
                mLocLatLng = new LatLng(location.getLatitude(),
                        location.getLongitude());
                String city = location.getCity();
                // Drops the last character of the reported city name. The trimmed name is what
                // gets compared with each city's getCity() below and in initSummary. A null or
                // empty city gives an empty name.
                mCityName = StringUtils.isEmpty(city) ? "" : city.substring(0, city.length() - 1);
                locationTextView.setText(mCityName);
                Log.d(TAG, "获取用户当前位置。Lat：" + currentLat
                        + "，lng：" + currentLng + "city:" + city
                        + ", code:" + location.getCityCode());

                // Clear every city selection before marking the located one.
                for (RetailStoreSummary summary : cityList) {
                    summary.setSelect(false);
                }
                // Moving the located city to index 0 before folding keeps it inside the four cells
                // shown; if the name matched exactly, the loop below finds it at index 0.
                changeCurrentCityPosition();
                initViewCitys();
                for (int i = 0, len = cityList.size(); i < len; i++) {

                    RetailStoreSummary cityItem = cityList.get(i);
                    if (!mCityName.equalsIgnoreCase(cityItem.getCity())) {
                        continue;
                    }
                    citySelectIndex = i;
                    initViewStores(cityItem.getCityId());
                    cityItem.setSelect(true);
                    // initSummary runs only here, after initViewStores has refilled storeList for
                    // the located city.
                    if (cityChoiceAdapter != null) {
                        cityChoiceAdapter.notifyItemChanged(citySelectIndex);
                        initSummary();
                    }
                    break;
                }
            }

            @Override
            public void locationFail(BDLocation location) {
                // Shows every city, unfolded, and sets the toggle to its expanded state so the
                // user can choose by hand; no city or store is selected.
                locationFailInitViewCitys();
                int code = location.getLocType();
                Log.e(TAG, "location error code:" + code);
                locationTextView.setText(R.string.location_failed_open_gps);
                Log.w(TAG, "定位失败");
            }
        });
        locationService.location();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops location updates when the fragment stops; the null check covers a stop before
        // location() ran.
        if (locationService != null) {
            locationService.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.textview_fold)
    void appendClick() {
        // Selected means the full list is shown: tapping folds back to four cities through
        // initViewCitys, which also resets citySelectIndex to 0; otherwise all cities are shown.
        if (textViewAppend.isSelected()) {
            textViewAppend.setSelected(false);
            textViewAppend.setText(getString(R.string.unflod));
            initViewCitys();
        } else {
            textViewAppend.setSelected(true);
            textViewAppend.setText(getString(R.string.flod));
            initAllCitys();
        }
    }

    private void initToolbar() {
        // The host must be an AppCompatActivity; the toolbar becomes its action bar with the
        // built-in title hidden, so toolbarTitle carries the text, and back finishes without a
        // result.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        toolbarTitle.setText(getString(R.string.bar_store_choice));
    }

    /**
     * 获取最近的门店
     */
    private void initSummary() {

        RetailStoreSummaryManager retailStoreManager = RetailStoreSummaryManager.getRetailStoreSummaryManager(getContext()
                .getApplicationContext());
        // Fetches all store infos (fromCache is ignored), picks the store nearest the user within
        // mCityName, then highlights the store with the same name in the store grid.
        retailStoreManager.getStoreInfos(new OnResultGotListener<List<RetailStoreSummary>>() {
            @Override
            public void onNoDataGot() {
            }

            @Override
            public void onErrorOccur(NetworkErrorDesc desc) {
            }

            @Override
            public void onResultGot(boolean fromCache, List<RetailStoreSummary> module) {

                // Default pick is the first fetched store; it stands when there are no
                // coordinates.
                RetailStoreSummary retailStore = module.get(0);

                double minDistance = Double.MAX_VALUE;
                // Example: stores in the city at distances 3 and 1.5, plus one with a zero
                // coordinate. The zero one is skipped, minDistance drops to 3 and then to 1.5, and
                // the 1.5 store wins. If no store in the city has coordinates, the city's first
                // store is kept.
                if (mLocLatLng != null) {
                    List<RetailStoreSummary> retailStoreSummaryList = new LinkedList<RetailStoreSummary>();
                    for (int i = 0, len = module.size(); i < len; i ++) {
                        retailStore = module.get(i);
                        if (mCityName.equals(retailStore.getCity())) {
                            retailStoreSummaryList.add(retailStore);
                        }
                    }
                    // When no store matches the city, retailStore stays as the last fetched store,
                    // left there by the filter loop.
                    if (retailStoreSummaryList.size() > 0) {
                        retailStore = retailStoreSummaryList.get(0);
                    }
                    for (RetailStoreSummary retailStoreSummary : retailStoreSummaryList) {

                        // 获取门店坐标为0的，不算门店距离用户的距离
                        if (retailStoreSummary.getLongitude() == 0 || retailStoreSummary.getLatitude() == 0) {
                            continue;
                        }
                        double actDistance = DistanceUtils
                                .GetShortDistance(retailStoreSummary
                                                .getLongitude(),
                                        retailStoreSummary.getLatitude(), mLocLatLng
                                                .longitude, mLocLatLng.latitude);
                        if (actDistance < minDistance) {
                            minDistance = actDistance;
                            retailStore = retailStoreSummary;
                        }
                    }
                }
                // The pick is matched to the grid by name, not id. The first store in storeList
                // with that name is selected; if none matches, nothing is highlighted.
                String storeName = retailStore.getName();
                for (RetailStoreSummary summary : storeList) {
                    summary.setSelect(false);
                }
                // Repaints the grid after clearing every store selection.
                storeChoiceAdapter.notifyDataSetChanged();
                for (int i = 0; i < storeList.size(); i++) {
                    RetailStoreSummary item = storeList.get(i);
                    if (item.getName().equals(storeName)) {
                        int storeIndex = i;
                        item.setSelect(true);
                        storeChoiceAdapter.notifyItemChanged(storeIndex);
                        break;
                    }
                }
            }
        });
    }

    /**
     * 连接数据库 加载城市
     */
    private void loadCityData() {
        System.currentTimeMillis();

        // GROUP BY CITY_ID yields one row per city id; columns are read by position: 0 is CITY, 1
        // is CITY_E, 2 is CITY_ID.
        MetroDatabaseHelper databaseHelper = MetroDatabaseHelper
                .getInstance(getActivity());
        SQLiteDatabase sqLiteOpenHelper = databaseHelper
                .getReadableDatabase();
        String sql = "SELECT CITY, CITY_E, CITY_ID FROM RETAIL_STORE GROUP BY CITY_ID";

        Cursor cursor = sqLiteOpenHelper.rawQuery(sql, new String[]{});

        // Replaces the list object, so any earlier reference to cityList no longer sees new rows.
        cityList = new ArrayList<RetailStoreSummary>(60);

        try {
            while (cursor.moveToNext()) {
                RetailStoreSummary retailStoreSummary = new RetailStoreSummary();

                String city = cursor.getString(0);
                String cityEn = cursor.getString(1);
                retailStoreSummary.setCity(city);
                retailStoreSummary.setCityEn(cityEn);
                retailStoreSummary.setCityId(cursor.getString(2));
                retailStoreSummary.setSelect(false);
                cityList.add(retailStoreSummary);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        textViewAppend.setSelected(false);
        cityChoiceAdapter = new CityStoreChoiceAdapter(recyclerViewCity, noAppendCitys, R.layout.item_city_store_select);
        // Vertical scrolling is disabled, so the grid lays out every cell inside the page rather
        // than scrolling on its own.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        // true makes this adapter render cities; initViewStores passes false for stores.
        cityChoiceAdapter.setCity(true);
        recyclerViewCity.addItemDecoration(new DividerGridItemDecoration(getContext()));
        recyclerViewCity.setLayoutManager(gridLayoutManager);
        recyclerViewCity.setAdapter(cityChoiceAdapter);
        // position indexes cityList directly, because the grid only ever shows cityList or its
        // first four entries. A tap on the selected city does nothing.
        cityChoiceAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position) {
                if (citySelectIndex != position) {
                    for (RetailStoreSummary item : cityList) {
                        item.setSelect(false);
                    }
                    cityChoiceAdapter.notifyItemChanged(citySelectIndex);
                    // Clears every selection and then marks the tapped city, before the reorder
                    // below.
                    RetailStoreSummary summary = cityList.get(position);
                    summary.setSelect(true);
                    cityChoiceAdapter.notifyItemChanged(citySelectIndex);
                    citySelectIndex = position;
                    cityChoiceAdapter.notifyItemChanged(position);
                    // Stores load before changeSelectCity moves the city to the front and folds
                    // the grid to four, so the toggle is reset to its folded text.
                    initViewStores(summary.getCityId());
                    changeSelectCity(citySelectIndex);
                    if (textViewAppend.isSelected()) {
                        textViewAppend.setSelected(false);
                        textViewAppend.setText(getString(R.string.unflod));
                    }
                }
            }
        });
    }

    /**
     * Folded view: the first four cities, or all of them when there are four or fewer; callers put
     * the selected city at index 0, hence the reset.
     */
    private void initViewCitys() {
        citySelectIndex = 0;
        if (cityList.size() > 4) {
            cityChoiceAdapter.refresh(cityList.subList(0, 4));
        } else {
            cityChoiceAdapter.refresh(cityList);
        }
    }

    /**
     * Shows the full list with the toggle in its expanded state, so appendClick's next tap folds
     * it.
     */
    private void locationFailInitViewCitys() {
        cityChoiceAdapter.refresh(cityList);
        textViewAppend.setSelected(true);
        textViewAppend.setText(getString(R.string.flod));
    }

    private void initAllCitys() {
        cityChoiceAdapter.refresh(cityList);
    }

    /**
     * Moves the city whose name equals mCityName to index 0, keeping the others in order; if
     * several match, the last is moved. Example: [A,B,C] with C current gives [C,A,B,C] after the
     * add, then [C,A,B] after removing index 3.
     */
    private void changeCurrentCityPosition() {
        if (!StringUtils.isEmpty(mCityName)) {
            int currPosition = -1;
            for (int i = 0; i < cityList.size(); i++) {
                if (cityList.get(i).getCity().equals(mCityName)) {
                    currPosition = i;
                }
            }
            if (currPosition != -1) {
                cityList.add(0, cityList.get(currPosition));
                cityList.remove(currPosition+1);
            }

        }
    }

    /**
     * Same move for a tapped position, e.g. position 2 in [A,B,C] gives [C,A,B], then refolds the
     * grid.
     */
    private void changeSelectCity(int position) {
        citySelectIndex = 0;
        cityList.add(0, cityList.get(position));
        cityList.remove(position+1);
        initViewCitys();
    }

    /**
     * A null or empty result hides the store section and keeps the previous adapter. Otherwise
     * selections are cleared and a fresh two-column, non-scrolling grid is attached.
     */
    private void initViewStores(String cityId) {

        storeList = retailStoreSummaryManager.getStoreByCityId(cityId);
        if (storeList == null || storeList.size() == 0) {
            layoutSelectStore.setVisibility(View.GONE);
        } else {
            layoutSelectStore.setVisibility(View.VISIBLE);
            for (RetailStoreSummary item : storeList) {
                item.setSelect(false);
            }
            storeChoiceAdapter = new CityStoreChoiceAdapter(recyclerViewStore, storeList, R.layout.item_city_store_select);
            storeChoiceAdapter.setCity(false);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            recyclerViewStore.addItemDecoration(new DividerGridItemDecoration(getContext()));
            recyclerViewStore.setLayoutManager(gridLayoutManager);
            recyclerViewStore.setAdapter(storeChoiceAdapter);
            storeChoiceAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, Object data, int position) {
                    // Returns the tapped store to the caller: store_number is the number as a
                    // string, store_id the id; RESULT_OK is set before finish so the caller
                    // receives it.
                    RetailStoreSummary summary = storeList.get(position);
                    Intent intent = new Intent();
                    intent.putExtra("store_number", String.valueOf(summary.getNumber()));
                    intent.putExtra("store_id", summary.getStoreId());
                    Activity activity = getActivity();
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            });
        }
    }
}
