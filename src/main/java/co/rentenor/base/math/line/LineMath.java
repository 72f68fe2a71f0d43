package co.rentenor.base.math.line;

public final class LineMath {

    /**
     * Absolute tolerance shared by every comparison in this class. It does not scale with
     * magnitude, so coordinates near 1e6 are compared exactly as tightly as those near 1.
     */
    public static final double ACCURACY = 0.00001;   //精度

    /**
     * 判断某些double的小数点后几位是否相等
     *
     * @return 两数之差小于精度时返回true
     */
    public static final boolean isDoubleEquals(double a, double b) {
        // The test is strict, so a difference of exactly ACCURACY counts as unequal.
        if (Math.abs(a - b) < ACCURACY)
            return true;
        return false;
    }

    /**
     * 判断a是否比b大
     */
    public static final boolean doubleMax(double a, double b) {
        // True only when a exceeds b by at least ACCURACY. For example, a=1.000005 and b=1 returns
        // false.
        if (!isDoubleEquals(a, b) && (a - b) > 0.0) {
            return true;
        }
        return false;

    }

    /**
     * 获得两点之间的长度
     *
     * @param x1 点1的x
     * @param y1 点1的y
     * @param x2 点2的x
     * @param y2 点2的y
     * @Title: getLengthBetweenPoint
     */
    public static double getLengthBetweenPoint(double x1, double y1, double x2, double y2) {
        // Euclidean distance. For example, (0,0) and (3,4) give 5.
        return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /**
     * 判断m点是否在x1y1与x2y2这条直线上
     *
     * @param m  判断点的x坐标
     * @param n  判断点的y坐标
     * @param x1 直线上点1的x坐标
     * @param y1 直线上点1的y坐标
     * @param x2 直线上点2的x坐标
     * @param y2 直线上点2的y坐标
     * @return true为在，false为不在
     */
    public static boolean isPointInLine(double m, double n, double x1, double y1, double x2, double y2) {
        // When both defining points coincide, the line is a single point and only that point
        // matches.
        if (isDoubleEquals(x2, x1) && isDoubleEquals(y2, y1)) {
            return isDoubleEquals(m, x1) & isDoubleEquals(n, y1);
        } else if (isDoubleEquals(x2, x1)) {
            // Vertical line: only x decides. This branch also keeps the division below from
            // dividing by zero.
            return isDoubleEquals(m, x1);
        } else if (isDoubleEquals(y2, y1)) {
            return isDoubleEquals(n, y1);
        } else {
            // Compares the line parameter along x with the one along y. For line (0,0)-(2,4) and
            // point (1,2), both are 0.5. The tolerance applies to these ratios, not to a distance.
            return isDoubleEquals((m - x1) / (x2 - x1), (n - y1) / (y2 - y1));
        }
    }

    /**
     * 判断一组点是否为一条直线上
     *
     * @param x 存放所有点的x坐标
     * @param y 存放所有点的y坐标
     */
    public static boolean isPointLine(double[] x, double[] y) {
        if (x == null || y == null)
            throw new IllegalArgumentException();
        // Null, empty or length-mismatched arrays throw IllegalArgumentException.
        if (x.length != y.length || x.length == 0)
            throw new IllegalArgumentException();
        // One or two points are always collinear.
        if (x.length <= 2) {
            return true;
        }
        int result = 0;
        int len = x.length - 1;
        // Tests point 0 against the line through each consecutive pair (i, i+1). The bound len
        // keeps i+1 in range. With 3 points only i=1 runs. result equals i only while every test
        // so far passed, so the first failure returns false.
        for (int i = 1; i < len; i++) {
            if ((isDoubleEquals(x[i], x[i + 1]) && isDoubleEquals(y[i], y[i + 1]))
                    || isPointInLine(x[0], y[0], x[i], y[i], x[i + 1], y[i + 1])) {
                result++;
            }
            if (result != i)
                return false;
        }
        return true;
    }

    /**
     * 判断一个点是否在某一线段上
     *
     * @param m  判断点的x坐标
     * @param n  判断点的y坐标
     * @param x1 线段的点1的x坐标
     * @param y1 线段的点1的y坐标
     * @param x2 线段的点2的x坐标
     * @param y2 线段的点2的y坐标
     * @return 是否在线段上，true为在，false为不在
     * 此处不用 判断m是否在x1与x2之间 而是判断点到他们的长度与 他们之间的长度相等
     * 因为算上有些x2是等于x1的，如果判断基于上述判断就是不确定的
     */
    public static boolean isPointInSegment(double m, double n, double x1, double y1, double x2,
                                           double y2) {
        // A point lies on the segment when |PA|+|PB| equals |AB| within tolerance. This also works
        // for vertical segments, where comparing x ranges alone would not decide. For A(0,0),
        // B(0,4), P(0,1): 1+3=4.
        double length1 = getLengthBetweenPoint(m, n, x1, y1);
        double length2 = getLengthBetweenPoint(m, n, x2, y2);
        double length = getLengthBetweenPoint(x1, y1, x2, y2);
        return isDoubleEquals(length, (length1 + length2));
    }

    /**
     * 获得点m到这条直线的最短距离
     *
     * @param m  点m的x坐标
     * @param n  点m的y坐标
     * @param x1 直线上点1的x坐标
     * @param y1 直线上点1的y坐标
     * @param x2 直线上点2的x坐标
     * @param y2 直线上点2的y坐标
     * @return 点m到这条直线的最短距离
     */
    public static double getLengthPoint2Line(double m, double n, double x1, double y1, double x2, double y2) {
        double a = getLengthBetweenPoint(x1, y1, m, n);//点m到直线上点1的距离
        double b = getLengthBetweenPoint(x2, y2, m, n);//点m到直线上点2的距离
        double c = getLengthBetweenPoint(x1, y1, x2, y2);//直线上点1到点2的距离
        double l;
        // This check runs before the coincident-points case. A point equal to a degenerate line's
        // only point therefore gets 0.
        if (isPointInLine(m, n, x1, y1, x2, y2)) {//如果在直线上面则返回距离为0
            l = 0;
        } else if (isDoubleEquals(x1, x2) && isDoubleEquals(y1, y2)) {//如果为其中一点则返回他们之间的距离
            l = a;
        } else {
            // Heron's formula gives the area, and height = 2*area/base. For a=5, b=5, c=6: p=8 and
            // s=12, giving a height of 4. c is nonzero here because coincident points were handled
            // above.
            double p = (a + b + c) / 2;// 半周长
            double s = Math.sqrt(p * (p - a) * (p - b) * (p - c));// 海伦公式求面积
            l = 2 * s / c;// 返回点到线的距离（利用三角形面积公式求高）
        }
        return l;
    }

    /**
     * 获得点m到这条线段的最短距离
     *
     * @param m  点m的x坐标
     * @param n  点m的y坐标
     * @param x1 线段上点1的x坐标
     * @param y1 线段上点1的y坐标
     * @param x2 线段上点2的x坐标
     * @param y2 线段上点2的y坐标
     * @return 点m到这条线段的最短距离
     */
    public static double getLengthPoint2Segment(double m, double n, double x1, double y1, double x2, double y2) {
        double a = getLengthBetweenPoint(x1, y1, m, n);//点m到直线上点1的距离
        double b = getLengthBetweenPoint(x2, y2, m, n);//点m到直线上点2的距离
        double c = getLengthBetweenPoint(x1, y1, x2, y2);//直线上点1到点2的距离
        double l;
        if (isPointInSegment(m, n, x1, y1, x2, y2)) {//如果点在线段上则返回距离为0
            l = 0;
        } else {
            // b² ≥ a²+c² means the angle at point 1 is right or obtuse, so the nearest point of
            // the segment is point 1. For A(0,0), B(2,0), P(-1,1): 10 ≥ 6, giving √2. A
            // zero-length segment also lands here, because a equals b.
            if (isDoubleEquals(b * b, c * c + a * a) || doubleMax((b * b), (c * c + a * a))) {//判断是否为钝角三角形且m接近与点1
                l = a;
            } else if (isDoubleEquals(a * a, b * b + c * c) || doubleMax((a * a), (b * b + c * c))) {//判断是否为钝角三角形且m接近与点2
                l = b;
            } else {
                double p = (a + b + c) / 2;// 半周长
                double s = Math.sqrt(p * (p - a) * (p - b) * (p - c));// 海伦公式求面积
                l = 2 * s / c;// 返回点到线的距离（利用三角形面积公式求高）
            }
        }
        return l;
    }

    /**
     * 求点m在线段x1y1,x2y2上的垂点
     *
     * @param m  点m的x坐标
     * @param n  点m的y坐标
     * @param x1 直线上点1的x坐标
     * @param y1 直线上点1的y坐标
     * @param x2 直线上点2的x坐标
     * @param y2 直线上点2的y坐标
     * @return 返回垂点的坐标
     */
    public static double[] getPedal(double m, double n, double x1, double y1, double x2, double y2) {
        double[] P = new double[2];
        // A point already on the line is its own foot.
        if (isPointInLine(m, n, x1, y1, x2, y2)) {//如果在直线上面则返回自己
            P[0] = m;
            P[1] = n;
        } else if (isDoubleEquals(x2, x1) && isDoubleEquals(y2, y1)) {//如果为其中一点则返回一点
            P[0] = x1;
            P[1] = y1;
        } else {
            // Line written as ax+by+c=0. For line (0,0)-(2,0) and point (1,3), this gives a=0,
            // b=-2, c=0 and a foot of (1,0).
            double a = y2 - y1;
            double b = x1 - x2;
            double c = x2 * y1 - x1 * y2;
            // 计算垂点P的坐标
            P[0] = (b * b * m - a * b * n - a * c) / (a * a + b * b);
            P[1] = (a * a * n - a * b * m - b * c) / (a * a + b * b);
        }
        return P;
    }

    /**
     * 判断m在x1y1与x2y2上的垂点是否在线段上
     *
     * @param m  点m的x坐标
     * @param n  点m的y坐标
     * @param x1 直线上点1的x坐标
     * @param y1 直线上点1的y坐标
     * @param x2 直线上点2的x坐标
     * @param y2 直线上点2的y坐标
     */
    public static boolean isProjectionInSegment(double m, double n, double x1, double y1, double x2, double y2) {
        double len1 = getLengthBetweenPoint(m, n, x1, y1);//m点与点1距离
        double len2 = getLengthBetweenPoint(m, n, x2, y2);//m点与点2距离
        double len = getLengthBetweenPoint(x1, y1, x2, y2);//x1y1与x2y2距离
        // The projection falls outside when the angle at point 2 is strictly obtuse. A right angle
        // still counts as inside.
        if (doubleMax(len1 * len1, len * len + len2 * len2))
            return false;
        // Same test with the angle at point 1.
        if (doubleMax(len2 * len2, len * len + len1 * len1))
            return false;
        return true;
    }

    /**
     * 求某点在线段上离他最近的点
     *
     * @param m  点m的x坐标
     * @param n  点m的y坐标
     * @param x1 线段点1的x坐标
     * @param y1 线段点1的y坐标
     * @param x2 线段点2的x坐标
     * @param y2 线段点2的y坐标
     * @return 点m在线段上的垂点
     */
    public static double[] getMinPointFromSegment(double m, double n, double x1, double y1, double x2, double y2) {
        double[] P = new double[2];
        double a = getLengthBetweenPoint(x1, y1, m, n);//点m到直线上点1的距离
        double b = getLengthBetweenPoint(x2, y2, m, n);//点m到直线上点2的距离
        double c = getLengthBetweenPoint(x1, y1, x2, y2);//直线上点1到点2的距离
        if (isPointInSegment(m, n, x1, y1, x2, y2)) {//如果点在线段上
            P[0] = m;
            P[1] = n;
        } else {
            // Same endpoint rule as getLengthPoint2Segment, returning coordinates instead of a
            // length.
            if (isDoubleEquals(b * b, c * c + a * a) || doubleMax((b * b), (c * c + a * a))) {//判断是否为钝角三角形且m接近与点1
                P[0] = x1;
                P[1] = y1;
            } else if (isDoubleEquals(a * a, b * b + c * c) || doubleMax((a * a), (b * b + c * c))) {//判断是否为钝角三角形且m接近与点2
                P[0] = x2;
                P[1] = y2;
            } else {
                // Only reached when both endpoint angles are acute, so the foot lies between the
                // endpoints.
                P = getPedal(m, n, x1, y1, x2, y2);
            }
        }
        return P;
    }

    /***
     * 求点(x,y)绕点(ex,ey)旋转n度后的点的坐标
     */
    public static double[] rotationPoint(double x, double y, double ex, double ey, double n) {
        // n is in degrees. Positive n turns counterclockwise in a y-up frame. For example, (1,0)
        // about (0,0) by 90 gives about (0,1), with floating error near 1e-16.
        double sn = Math.toRadians(n);
        return new double[]{
                (x - ex) * Math.cos(sn) - (y - ey) * Math.sin(sn) + ex,
                (x - ex) * Math.sin(sn) + (y - ey) * Math.cos(sn) + ey
        };
    }
}
