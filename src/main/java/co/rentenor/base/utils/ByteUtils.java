/*
 * Converts between an int and four little-endian bytes, index 0 holding the lowest byte:
 * intToBytes(258) gives {2, 1, 0, 0}, and bytesToInt reverses it, returning 0 for null or empty
 * input.
 */
package co.rentenor.base.utils;

public class ByteUtils {
    public static int bytesToInt(byte[] b) {
        if (b == null || b.length == 0) {
            return 0;
        }
        int ret = 0;
        ret |= (b[3] & 0xff) << 24;
        ret |= (b[2] & 0xff) << 16;
        ret |= (b[1] & 0xff) << 8;
        ret |= (b[0] & 0xff);
        return ret;
    }

    public static byte[] intToBytes(int i) {
        byte[] ret = new byte[4];
        ret[3] = (byte) (i >>> 24);
        ret[2] = (byte) ((i >> 16) & 0xff);
        ret[1] = (byte) ((i >> 8) & 0xff);
        ret[0] = (byte) (i & 0xff);
        return ret;
    }
}
