package co.rentenor.base.draw;

/**
 * 位置可变 接口
 */
public interface Movable {

    /**
     * 移动到坐标 (x, y)
     *
     * @param x x-坐标
     * @param y y-坐标
     * @param z z-坐标。在画布内这个意义一般不大。既然是扩展，所以这里预留一个
     */
    public void moveTo(float x, float y, float z);

    /**
     * 移动到坐标 (x, y)
     *
     * @param to 目标坐标
     * @param z  z-坐标。在画布内这个意义一般不大。既然是扩展，所以这里预留一个
     */
    public void moveTo(Point to, float z);

    /**
     * 移动增量
     *
     * @param offsetX x-轴上的偏移量
     * @param offsetY y-轴上的偏移量
     */
    public void move(float offsetX, float offsetY);
}
