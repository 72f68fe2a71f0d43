// A small stand-in for the Baidu map SDK, which Maven Central does not serve, with the members this app calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of one MapView: its overlays, the user's location layer and where it looks. Every
 * change redraws the view.
 */
public class BaiduMap {
    /** Centre shown before any status is set. */
    private static final LatLng DEFAULT_TARGET = new LatLng(39.915, 116.404);
    private static final float DEFAULT_ZOOM = 12f;

    private final MapView view;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private LatLng target = DEFAULT_TARGET;
    private float zoom = DEFAULT_ZOOM;
    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration =
            new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, null);
    private MyLocationData myLocationData;
    private OnMarkerClickListener onMarkerClickListener;

    public interface OnMarkerClickListener {
        /**
         * Returns true when the click was handled.
         */
        boolean onMarkerClick(Marker marker);
    }

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        refresh();
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
        refresh();
    }

    /**
     * Shows the user's position when the location layer is on; in FOLLOWING and COMPASS mode the
     * map also centres on it.
     */
    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        if (data != null && myLocationEnabled
                && myLocationConfiguration.locationMode != MyLocationConfiguration.LocationMode.NORMAL) {
            target = new LatLng(data.latitude, data.longitude);
        }
        refresh();
    }

    public void setMapStatus(MapStatusUpdate update) {
        MapStatus status = update.status;
        if (status.target != null) {
            target = status.target;
        }
        if (status.zoom > 0) {
            zoom = status.zoom;
        }
        refresh();
    }

    /**
     * Applied at once: this stand-in does not animate.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        refresh();
        return overlay;
    }

    public void addOverlays(List<OverlayOptions> options) {
        for (OverlayOptions option : options) {
            Overlay overlay = option.createOverlay();
            overlay.map = this;
            overlays.add(overlay);
        }
        refresh();
    }

    /**
     * Removes every marker and line. The location layer stays.
     */
    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        refresh();
    }

    public List<Marker> getMarkersInBounds(LatLngBounds bounds) {
        List<Marker> markers = new ArrayList<Marker>();
        if (bounds == null) {
            return markers;
        }
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker && bounds.contains(((Marker) overlay).getPosition())) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    void removeOverlay(Overlay overlay) {
        if (overlays.remove(overlay)) {
            overlay.map = null;
            refresh();
        }
    }

    void refresh() {
        view.invalidate();
    }

    List<Overlay> getOverlays() {
        return overlays;
    }

    LatLng getTarget() {
        return target;
    }

    void moveTo(LatLng target) {
        this.target = target;
        refresh();
    }

    float getZoom() {
        return zoom;
    }

    /**
     * The position to draw for the user, or null while the layer is off or has no data.
     */
    MyLocationData getShownLocation() {
        return myLocationEnabled ? myLocationData : null;
    }

    BitmapDescriptor getLocationMarker() {
        return myLocationConfiguration.customMarker;
    }

    /**
     * Offers a clicked marker to the listener; false when no listener handled it.
     */
    boolean clickMarker(Marker marker) {
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
    }
}
