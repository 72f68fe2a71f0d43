package co.rentenor.base.math.line;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Where a touch lands relative to a drawn line: distance, nearest point, projection, collinearity. */
public class LineMathTest {

    @Test
    public void aPointIsMeasuredAgainstASegmentAndItsLine() {
        // beside the segment (0,0)-(4,0): the foot of the perpendicular
        assertEquals(3, LineMath.getLengthPoint2Segment(1, 3, 0, 0, 4, 0), 1e-9);
        assertArrayEquals(new double[]{1, 0}, LineMath.getMinPointFromSegment(1, 3, 0, 0, 4, 0), 1e-9);
        assertTrue(LineMath.isProjectionInSegment(1, 3, 0, 0, 4, 0));
        // past an end: the end point, though the line itself is nearer
        assertEquals(Math.sqrt(2), LineMath.getLengthPoint2Segment(-1, 1, 0, 0, 4, 0), 1e-9);
        assertArrayEquals(new double[]{4, 0}, LineMath.getMinPointFromSegment(5, 1, 0, 0, 4, 0), 1e-9);
        assertEquals(1, LineMath.getLengthPoint2Line(-1, 1, 0, 0, 4, 0), 1e-9);
        assertFalse(LineMath.isProjectionInSegment(5, 1, 0, 0, 4, 0));
        // a slanted and a vertical segment
        assertArrayEquals(new double[]{1, 1}, LineMath.getPedal(0, 2, 0, 0, 2, 2), 1e-9);
        assertTrue(LineMath.isPointInSegment(0, 1, 0, 0, 0, 4));
        assertFalse(LineMath.isPointInSegment(0, 5, 0, 0, 0, 4));

        assertTrue(LineMath.isPointLine(new double[]{0, 1, 2, 3}, new double[]{0, 2, 4, 6}));
        assertFalse(LineMath.isPointLine(new double[]{0, 1, 2, 3}, new double[]{0, 2, 4, 7}));
        assertArrayEquals(new double[]{0, 1}, LineMath.rotationPoint(1, 0, 0, 0, 90), 1e-9);
    }
}
