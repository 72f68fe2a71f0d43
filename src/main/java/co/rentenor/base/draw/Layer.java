package co.rentenor.base.draw;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Picture;

import java.util.Set;

/**
 * 图层
 */
public interface Layer<A extends Asset> extends Movable, Scalable<Layer> {

    /**
     * 将 资源对象 添加到 图层
     *
     * @param resource 资源对象
     * @return 图层
     */
    public Layer addAsset(A resource);

    /**
     * 设置 图层 的背景
     *
     * @param bm 背景图像
     * @return 图层
     */
    public Layer setBackground(Bitmap bm);

    /**
     * 设置 图层 的背景
     *
     * @param pic 背景矢量图形
     * @return 图层
     */
    public Layer setBackground(Picture pic);

    /**
     * 绘制 直线
     * <p>
     * 绘制 from 至 to的 直线。
     *
     * @param from  起点坐标
     * @param to    终点坐标
     * @param paint 绘制画笔
     * @return 图层
     */
    public Layer drawLine(Point from, Point to, Paint paint);

    /**
     * 获取 图层 内 所有的 资源对象。
     * 注意， 图层 内不能添加图层
     * @return 资源对象
     */
    public Set<A> getAssets();

    /**
     * addAsset, setBackground, drawLine and Scalable<Layer> all return the raw Layer type, so the
     * asset type A is lost when chaining. getAssets holds no duplicates, by equals.
     */
    public void setPosition(float x, float y);

    float width();

    float height();
}
