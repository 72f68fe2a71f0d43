// A small stand-in for the Baidu map SDK's driving route overlay helper, which Maven Central does not serve, with the members this app calls.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one driving route on a map: its line, and start and end markers when
 * {@link #getStartMarker()} / {@link #getTerminalMarker()} give icons.
 */
public class DrivingRouteOverlay implements BaiduMap.OnMarkerClickListener {
    private static final int LINE_COLOR = 0xCC3385FF;
    private static final int LINE_WIDTH = 10;

    private final BaiduMap baiduMap;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private DrivingRouteLine routeLine;

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public void setData(DrivingRouteLine routeLine) {
        this.routeLine = routeLine;
    }

    /**
     * Icon of the start marker; null draws no start marker.
     */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    /**
     * Icon of the end marker; null draws no end marker.
     */
    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    /**
     * Replaces what this overlay drew before with the current route.
     */
    public void addToMap() {
        removeFromMap();
        if (routeLine == null || routeLine.getWayPoints().size() < 2) {
            return;
        }
        List<LatLng> points = routeLine.getWayPoints();
        overlays.add(baiduMap.addOverlay(new PolylineOptions().points(points).color(LINE_COLOR).width(LINE_WIDTH)));
        BitmapDescriptor start = getStartMarker();
        if (start != null) {
            overlays.add(baiduMap.addOverlay(new MarkerOptions().position(points.get(0)).icon(start)));
        }
        BitmapDescriptor end = getTerminalMarker();
        if (end != null) {
            overlays.add(baiduMap.addOverlay(new MarkerOptions().position(points.get(points.size() - 1)).icon(end)));
        }
    }

    public void removeFromMap() {
        for (Overlay overlay : overlays) {
            overlay.remove();
        }
        overlays.clear();
    }

    /**
     * Handles clicks on this overlay's own markers (nothing more to show for them); other
     * markers are left unhandled.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return overlays.contains(marker);
    }
}
