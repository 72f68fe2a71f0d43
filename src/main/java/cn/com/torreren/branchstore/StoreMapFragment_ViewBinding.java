/*
 * Binds StoreMapFragment's annotated view fields and its location click handler to an inflated
 * layout, and clears them again on unbind.
 */
package cn.com.torreren.branchstore;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.torreren.R;

import com.baidu.mapapi.map.MapView;

public class StoreMapFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    private StoreMapFragment target;

    /**
     * Kept so unbind can detach its click listener.
     */
    private View locationView;

    @UiThread
    public StoreMapFragment_ViewBinding(final StoreMapFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or has another type; the quoted
        // text names the field in that error.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_common, "field 'toolbar'", Toolbar.class);
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_common_title, "field 'toolbarTitle'", TextView.class);

        target.mMapView = Utils.findRequiredViewAsType(source, R.id.bmapView, "field 'mMapView'", MapView.class);

        target.textViewStoreName = Utils.findRequiredViewAsType(source, R.id.textview_storename, "field 'textViewStoreName'", TextView.class);
        target.textViewDistance = Utils.findRequiredViewAsType(source, R.id.textview_distance, "field 'textViewDistance'", TextView.class);
        target.textViewStoreAddress = Utils.findRequiredViewAsType(source, R.id.textview_storeaddress, "field 'textViewStoreAddress'", TextView.class);
        target.textViewStorePhone = Utils.findRequiredViewAsType(source, R.id.textview_storephone, "field 'textViewStorePhone'", TextView.class);
        locationView = Utils.findRequiredView(source, R.id.imageview_location, "method 'locationClick'");
        // DebouncingOnClickListener filters out rapid repeat clicks before calling locationClick.
        locationView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.locationClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        StoreMapFragment target = this.target;
        // A second unbind throws, because target was cleared by the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields so a later unbind hits the check above.
        this.target = null;

        target.toolbar = null;
        target.toolbarTitle = null;

        target.mMapView = null;

        target.textViewStoreName = null;
        target.textViewDistance = null;
        target.textViewStoreAddress = null;
        target.textViewStorePhone = null;

        // Detaching the listener drops its reference to the fragment.
        locationView.setOnClickListener(null);
        locationView = null;
    }
}
