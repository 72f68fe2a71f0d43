/*
 * Hosts a store-map fragment in the shared fragment container layout, handing it the store name,
 * store id, coordinates, user id and entry page read from the launching intent's extras; newIntent
 * adds no extras, so callers must put them on the intent themselves.
 */
package cn.com.torreren.storemap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserActivity;
import cn.com.torreren.branchstore.StoreMapFragment;
import cn.com.torreren.util.ActivityUtils;

public class StoreMapUserActivity extends BaseUserActivity {
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, StoreMapUserActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        String storeName = getIntent().getStringExtra("store_name");
        String storeId = getIntent().getStringExtra("store_id");
        // A missing coordinate extra comes back as the default 0 and is autoboxed into a Double.
        Double lat = getIntent().getDoubleExtra("location_lat", 0);
        Double lng = getIntent().getDoubleExtra("location_lng",0);

        String userId = getIntent().getStringExtra("user_id");
        String enterPage = getIntent().getStringExtra("enter_page");


        StoreMapFragment fragment =  (StoreMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // After a configuration change the fragment manager restores the fragment, so a new one is
        // created and added only on first launch, which avoids stacking two map fragments.
        if(fragment == null) {
            fragment = StoreMapFragment.newInstance(storeName, storeId, lat, lng, userId, enterPage);
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.fragment_container);
        }
    }
}
