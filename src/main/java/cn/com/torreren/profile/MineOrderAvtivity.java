/*
 * Shows two segmented tabs, offline orders and online orders, each backed by its own fragment that
 * the SegmentTabLayout swaps into R.id.fl_container. onCreate sets the layout and, on API 23 and
 * above, asks for external-storage write permission if it is missing. It then binds the views and
 * builds the tabs in initView.
 */
package cn.com.torreren.profile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserActivity;

import com.flyco.tablayout.SegmentTabLayout;

import java.util.ArrayList;

public class MineOrderAvtivity extends BaseUserActivity {
    @BindView(R.id.segmenttablayout)
    SegmentTabLayout segmenttablayout;

    /**
     * Order matters: index 0 is the offline fragment and index 1 the online one, matching
     * titles[0] and titles[1].
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private String[] titles = new String[2];

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, MineOrderAvtivity.class);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_order_activity);
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionState = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                // The request is asynchronous, so onCreate goes on and builds the tabs whether or
                // not the user grants the permission.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 321);
            }
        }

        // Binding must come before initView, which reads segmenttablayout.
        ButterKnife.bind(this);
        pageId = "34";
        initView();
    }

    private void initView() {
        titles[0] = getString(R.string.offline_order);
        titles[1] = getString(R.string.online_order);

        // Clearing keeps the list at exactly two fragments if initView runs again.
        fragments.clear();
        fragments.add(MineOffLineOrderFragment.newInstance());
        fragments.add(MineOnLineOrderFragment.newInstance());

        // setTabData pairs titles[i] with fragments.get(i), so both must have the same length and
        // order.
        segmenttablayout.setTabData(titles, this, R.id.fl_container, fragments);
    }

    @OnClick(R.id.iv_back)
    void backClick() {
        finish();
    }
}
