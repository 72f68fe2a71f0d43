package cn.com.torreren.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/**
 * One full turn of a view around its vertical axis through (centerX, centerY), as the member card
 * spins. The view moves back by up to depthZ while it is edge-on, so it does not grow past its
 * bounds. reverse turns it the other way round.
 */
public class MetroRotate extends Animation {

    private final float centerX;
    private final float centerY;
    private final boolean reverse;
    private float depthZ = 0f;
    private Camera camera;

    public MetroRotate(float centerX, float centerY, boolean reverse) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.reverse = reverse;
        setInterpolator(new LinearInterpolator());
    }

    public void setDepthZ(float depthZ) {
        this.depthZ = depthZ;
    }

    /** Length of one turn in milliseconds. */
    public void setMetroDuration(long durationMillis) {
        setDuration(durationMillis);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = 360f * interpolatedTime;
        if (reverse) {
            degrees = -degrees;
        }
        // Deepest (depthZ) at a quarter and three quarters of the turn, when the card is edge-on.
        float z = depthZ * Math.abs((float) Math.sin(Math.toRadians(degrees)));

        Matrix matrix = t.getMatrix();
        camera.save();
        camera.translate(0f, 0f, z);
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
