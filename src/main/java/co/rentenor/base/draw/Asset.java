package co.rentenor.base.draw;

import android.graphics.Bitmap;
import android.graphics.Picture;

/**
 * 2D 物体
 */
public interface Asset extends Movable, Scalable<Asset> {

    /**
     * setBitmap, setPicture and setText return Asset, and Scalable<Asset> gives scale results the
     * same type, which allows chained calls.
     */
    public void setPosition(float x, float y);

    /**
     * 移动到坐标 (x, y)
     *
     * @param to 目标坐标
     */
    public void setPosition(Point to);

    /**
     * 获取 位图 数据
     *
     * @return 位图 数据
     */
    public Bitmap getBitmap();

    /**
     * 指定 位图 数据
     *
     * @param bm 位图 数据
     * @return 位图 对象
     */
    public Asset setBitmap(Bitmap bm);

    /**
     * 指定 矢量 图形
     *
     * @param pic 矢量 图形
     * @return 位图 对象
     */
    public Asset setPicture(Picture pic);

    /**
     * 获取文本内容
     *
     * @return 文本内容
     */
    public String getText();

    /**
     * 设置文本内容
     *
     * @param text 文本
     * @return 文本资源对象
     */
    public Asset setText(String text);

    /**
     * 获取资源对象宽度
     *
     * @return 宽度
     */
    float width();

    /**
     * 获取资源对象高度
     *
     * @return 高度
     */
    float height();
}
