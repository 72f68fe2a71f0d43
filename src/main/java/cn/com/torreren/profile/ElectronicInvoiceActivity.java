/*
 * Shows the user's electronic invoices on a screen with two tabs. One tab lists issued invoices
 * and the other lists orders not yet invoiced; each tab has its own fragment, which
 * SegmentTabLayout swaps into the fl_container frame. onCreate sets the layout and, on Android M
 * and later, asks for storage write access. It then binds the views and only after that builds the
 * tabs, because initData needs segmentTabLayout. The back button finishes the screen, and the
 * description button opens the invoice description page.
 */
package cn.com.torreren.profile;

import android.Manifest;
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

public class ElectronicInvoiceActivity extends BaseUserActivity {

    private static final String TAG = ElectronicInvoiceActivity.class.getCanonicalName();

    @BindView(R.id.segmenttablayout)
    SegmentTabLayout segmentTabLayout;

    /**
     * Tab labels. Index 0 pairs with the issued-invoice fragment and index 1 with the not-invoiced
     * fragment in fragments, so both lists must stay in the same order.
     */
    private String[] titles = new String[2];

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, ElectronicInvoiceActivity.class);
        return intent;
    }
    private ArrayList<Fragment> fragments = new ArrayList<>(2);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electronic_invoice);
        // Runtime permission checks exist only from API 23, so older versions skip the request
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readPermissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (readPermissionState != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},  321);
            }
        }

        ButterKnife.bind(this);
        pageId = "48";
        initData();
    }

    @OnClick(R.id.iv_back)
    void backClick() {
        finish();
    }


    @OnClick(R.id.tv_invoice_des)
    void invoiceDesClick() {
        navigator.navigateInvoiceDes(ElectronicInvoiceActivity.this);
    }

    private void initData() {
        titles[0] = getString(R.string.issued_invoice);
        titles[1] = getString(R.string.not_invoiced);
        fragments.clear();
        fragments.add(ElectronicInvoiceFragment.newInstance());
        fragments.add(ElectronicUninvoiceFragment.newInstance());
        segmentTabLayout.setTabData(titles, this, R.id.fl_container, fragments);

    }
}
