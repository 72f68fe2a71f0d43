// A small stand-in for the Baidu map SDK, which Maven Central does not serve, with the members this app calls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * A plain map view: a grid background in Web Mercator projection around the map's centre, with
 * its lines, markers and the user's position drawn on top. Dragging pans the map; tapping a
 * marker reports it to the map's marker click listener.
 */
public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint gridPaint = new Paint();
    private final Paint locationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint locationRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private boolean paused;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.rgb(0xF2, 0xEF, 0xE9));
        gridPaint.setColor(Color.rgb(0xDD, 0xD8, 0xCF));
        gridPaint.setStrokeWidth(1f);
        locationPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        locationRingPaint.setColor(Color.WHITE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Touches are ignored while paused.
     */
    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
        invalidate();
    }

    /**
     * Removes every overlay; the view stays blank afterwards.
     */
    public void onDestroy() {
        // This stub only drops the overlays and ignores later touches. The SDK's map view releases
        // its map engine here, so it should not be used again after this call.
        map.clear();
        paused = true;
    }

    float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private double worldSize() {
        return dp(256) * Math.pow(2, map.getZoom());
    }

    private static double worldX(double longitude, double size) {
        return (longitude + 180.0) / 360.0 * size;
    }

    private static double worldY(double latitude, double size) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0, Math.min(85.0, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
    }

    /**
     * Screen position of a point of the map.
     */
    PointF toScreen(LatLng point) {
        double size = worldSize();
        LatLng centre = map.getTarget();
        float x = (float) (getWidth() / 2.0 + worldX(point.longitude, size) - worldX(centre.longitude, size));
        float y = (float) (getHeight() / 2.0 + worldY(point.latitude, size) - worldY(centre.latitude, size));
        return new PointF(x, y);
    }

    private LatLng fromWorld(double x, double y, double size) {
        double longitude = x / size * 360.0 - 180.0;
        double n = Math.PI - 2 * Math.PI * y / size;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGrid(canvas);
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Polyline) {
                overlay.draw(canvas, this);
            }
        }
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker) {
                overlay.draw(canvas, this);
            }
        }
        drawMyLocation(canvas);
    }

    private void drawGrid(Canvas canvas) {
        double size = worldSize();
        LatLng centre = map.getTarget();
        float step = dp(64);
        float offsetX = (float) ((getWidth() / 2.0 - worldX(centre.longitude, size)) % step);
        float offsetY = (float) ((getHeight() / 2.0 - worldY(centre.latitude, size)) % step);
        for (float x = offsetX < 0 ? offsetX + step : offsetX; x < getWidth(); x += step) {
            canvas.drawLine(x, 0, x, getHeight(), gridPaint);
        }
        for (float y = offsetY < 0 ? offsetY + step : offsetY; y < getHeight(); y += step) {
            canvas.drawLine(0, y, getWidth(), y, gridPaint);
        }
    }

    private void drawMyLocation(Canvas canvas) {
        MyLocationData data = map.getShownLocation();
        if (data == null) {
            return;
        }
        PointF p = toScreen(new LatLng(data.latitude, data.longitude));
        BitmapDescriptor marker = map.getLocationMarker();
        Bitmap bitmap = marker != null ? marker.getBitmap(getContext()) : null;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2f, p.y - bitmap.getHeight() / 2f, null);
        } else {
            canvas.drawCircle(p.x, p.y, dp(9), locationRingPaint);
            canvas.drawCircle(p.x, p.y, dp(7), locationPaint);
        }
    }

    /**
     * Only a one-finger drag (pan) and a tap (marker click or view click) are handled here. The
     * Baidu SDK's map view also zooms on pinch and double tap and turns or tilts the map with two
     * fingers; none of that happens in this stub.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (paused) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    panBy(lastX - event.getX(), lastY - event.getY());
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    Marker marker = markerAt(event.getX(), event.getY());
                    if (marker != null && map.clickMarker(marker)) {
                        return true;
                    }
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void panBy(float dx, float dy) {
        double size = worldSize();
        LatLng centre = map.getTarget();
        map.moveTo(fromWorld(worldX(centre.longitude, size) + dx, worldY(centre.latitude, size) + dy, size));
    }

    /**
     * The top-most marker under a screen point, or null.
     */
    private Marker markerAt(float x, float y) {
        List<Overlay> overlays = map.getOverlays();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            if (overlay instanceof Marker && ((Marker) overlay).bounds(this).contains(x, y)) {
                return (Marker) overlay;
            }
        }
        return null;
    }
}
