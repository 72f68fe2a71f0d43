// A small stand-in for the Baidu map SDK, which Maven Central does not serve, with the members this app calls.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * An icon pinned by its bottom centre to a point of the map. Without an icon it is drawn as a
 * red dot.
 */
public final class Marker extends Overlay {
    private final LatLng position;
    private BitmapDescriptor icon;
    private final Bundle extraInfo;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    Marker(LatLng position, BitmapDescriptor icon, Bundle extraInfo) {
        this.position = position;
        this.icon = icon;
        this.extraInfo = extraInfo;
        paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
    }

    public LatLng getPosition() {
        return position;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        if (map != null) {
            map.refresh();
        }
    }

    /**
     * Screen rectangle the marker covers.
     */
    RectF bounds(MapView view) {
        PointF p = view.toScreen(position);
        Bitmap bitmap = icon != null ? icon.getBitmap(view.getContext()) : null;
        if (bitmap != null) {
            return new RectF(p.x - bitmap.getWidth() / 2f, p.y - bitmap.getHeight(),
                    p.x + bitmap.getWidth() / 2f, p.y);
        }
        float r = view.dp(8);
        return new RectF(p.x - r, p.y - r, p.x + r, p.y + r);
    }

    @Override
    void draw(Canvas canvas, MapView view) {
        RectF rect = bounds(view);
        Bitmap bitmap = icon != null ? icon.getBitmap(view.getContext()) : null;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, rect.left, rect.top, null);
        } else {
            canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2f, paint);
        }
    }
}
