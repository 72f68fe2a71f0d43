// A small stand-in for the org.zero.zxing scanner library, which Maven Central does not serve, with the members this app calls.
package org.zero.zxing.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * The scan screen: a dimmed area around a square frame with corner marks and a scan line, and a
 * status line under the frame (the prompt, or that no code was found).
 */
public class ViewfinderView extends View {
    private final Paint maskPaint = new Paint();
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    private boolean notFound;

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.rgb(0x30, 0x30, 0x30));
        maskPaint.setColor(0x99000000);
        cornerPaint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
        cornerPaint.setStrokeWidth(4 * density);
        linePaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        linePaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(14 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Shows that the last image held no code (true) or the prompt again (false).
     */
    public void setNotFound(boolean notFound) {
        this.notFound = notFound;
        invalidate();
    }

    private String statusText() {
        Locale locale = getResources().getConfiguration().locale;
        boolean zh = locale != null && "zh".equals(locale.getLanguage());
        if (notFound) {
            return zh ? "未识别到条码，请重试" : "No barcode found, please try again";
        }
        return zh ? "将条码/二维码放入框内，即可自动扫描" : "Place the barcode or QR code inside the frame";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int side = Math.min(width, height) * 3 / 5;
        int left = (width - side) / 2;
        int top = (height - side) / 3;
        frame.set(left, top, left + side, top + side);
        canvas.drawRect(0, 0, width, frame.top, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, maskPaint);
        canvas.drawRect(0, frame.bottom, width, height, maskPaint);
        float corner = side / 8f;
        drawCorner(canvas, frame.left, frame.top, corner, corner);
        drawCorner(canvas, frame.right, frame.top, -corner, corner);
        drawCorner(canvas, frame.left, frame.bottom, corner, -corner);
        drawCorner(canvas, frame.right, frame.bottom, -corner, -corner);
        canvas.drawLine(frame.left + corner / 2, frame.centerY(), frame.right - corner / 2, frame.centerY(), linePaint);
        canvas.drawText(statusText(), width / 2f, frame.bottom + textPaint.getTextSize() * 2, textPaint);
    }

    private void drawCorner(Canvas canvas, float x, float y, float dx, float dy) {
        canvas.drawLine(x, y, x + dx, y, cornerPaint);
        canvas.drawLine(x, y, x, y + dy, cornerPaint);
    }
}
