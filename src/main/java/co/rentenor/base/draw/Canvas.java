package co.rentenor.base.draw;

import java.util.EventObject;

/**
 * 画布
 */
public interface Canvas<L extends Layer> extends Movable {

    public void setOnSingleClickListener(OnSingleClickListener l);

    public void setOnDoubleClickListener(OnDoubleClickListener l);

    /**
     * A double click reports raw coordinates, while a single click reports an object of type T.
     */
    public interface OnDoubleClickListener {

        void onDoubleClick(EventObject e, float x, float y);
    }

    /**
     * The setter takes the raw OnSingleClickListener, so T is not checked at compile time against
     * the objects delivered.
     */
    public interface OnSingleClickListener<T> {

        public void onSingleClicked(EventObject e, T t);
    }


    /**
     * 获取画布对象宽度
     *
     * @return 宽度
     */
    float width();

    /**
     * 获取画布对象高度
     *
     * @return 高度
     */
    float height();

    /**
     * 添加图层到画布
     *
     * @param layer 图层
     */
    public void addLayer(L layer);

    /**
     * 获取画布中指定层的图层
     *
     * @param zIndex <B>zIndex</B> 在画布中的层
     * @return 图层
     */
    public L getLayer(int zIndex);

    /**
     * 缩放画布内所有的图层
     *
     * @param base   缩放基点
     * @param factor 缩放系数。z-轴按指数缩放
     * @return 画布
     */
    public Canvas scaleAllLayer(Point base, float factor);

    /**
     * The scaleAllLayer variants return the raw Canvas type, so the layer type L is lost when
     * calls are chained.
     */
    public Canvas scaleAllLayer(Point base, float factorX, float factorY);

    public Canvas scaleAllLayerTo(Point base, float factorX, float factorY);

    public Canvas scaleAllLayerTo(Point base, float factorX, float factorY, float factorZ);

    /**
     * 定位画布对象到一个屏幕坐标
     *
     * @param x 目标位置的x-坐标
     * @param y 目标位置的y-坐标
     */
    void setPosition(float x, float y);

    /**
     * 移动到坐标 (x, y)
     *
     * @param to 目标坐标
     */
    void setPosition(Point to);
}
