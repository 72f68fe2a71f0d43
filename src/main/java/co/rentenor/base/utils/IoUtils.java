package co.rentenor.base.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public class IoUtils {

	/**
	 * Reads the stream to its end as UTF-8 text and closes it. A null stream (for example
	 * HttpURLConnection.getErrorStream when there is no body) gives "".
	 */
	public static String readToString(InputStream is) throws IOException {
		if (is == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			is.close();
		}
	}

	/**
	 * Closes the stream or body, if any, and ignores a failure to close.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}
}
