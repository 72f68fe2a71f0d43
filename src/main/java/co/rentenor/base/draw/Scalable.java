package co.rentenor.base.draw;

/**
 * 可缩放 接口
 */
public interface Scalable<T> {


    /**
     * 缩放到指定尺寸
     *
     * @param base  缩放基准点
     * @param sizeX 目标 x-轴上的尺寸
     * @param sizeY 目标 y-轴上的尺寸
     * @return 受缩放影响的对象
     */
    T scaleTo(Point base, float sizeX, float sizeY);

    /**
     * 缩放到指定尺寸
     *
     * @param base  缩放基准点
     * @param sizeX 目标 x-轴上的尺寸
     * @param sizeY 目标 y-轴上的尺寸
     * @param sizeZ 目标 z-轴上的尺寸
     * @return 受缩放影响的对象
     */
    T scaleTo(Point base, float sizeX, float sizeY, float sizeZ);

    /**
     * 按系数缩放
     *
     * @param base   缩放基准点
     * @param factor 缩放系数。z-轴按指数缩放
     * @return 受缩放影响的对象
     */
    T scale(Point base, float factor);

    /**
     * A per-axis form of scale. It takes no z factor, whereas the single-factor form also scales z
     * exponentially.
     */
    T scale(Point base, float factorX, float factorY);
}
