/*
 * A logger that sends each message to Android's Log and, when a log file is set up, appends it to
 * that file as well. Two flags gate the two outputs independently. The folder-taking constructor
 * creates a log subfolder and turns file output on only if that folder exists or could be made.
 * writeToFile opens, appends and closes the file for every message, and moves to a numbered
 * sibling file once the current one reaches 2 MB.
 */
package co.rentenor.base.utils;

import android.util.Log;

import co.rentenor.base.Time;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.commons.lang3.StringUtils;

/**
 * 日志输出，但可写入文件 使用前先赋值logEnable和outFileEnable属性
 *
 */
public class LogUtils {
	/**
	 * Level codes, which writeToFile turns into one-letter tags.
	 */
	private static final int LEVEL_V = 0;
	private static final int LEVEL_D = 1;
	private static final int LEVEL_I = 2;
	private static final int LEVEL_W = 3;
	private static final int LEVEL_E = 4;

	private File pathFile;
	private boolean logEnable = true;
	private boolean outFileEnable = false;

	public LogUtils() {
	}

	/**
	 * 获取日志输出对象
	 * 
	 * @param externalFilesDir
	 *            日志目录所在的外部文件目录
	 * @param fileName
	 *            输出的文件名称
	 */
	public LogUtils(String externalFilesDir, String fileName) {
		if (StringUtils.isBlank(fileName)) {
			fileName = "UnspecifiedFileName_"
					+ TimeUtils.formatDate(new Time(System.currentTimeMillis()))
					+ ".log";
		}
		File path;
		if (StringUtils.isNotBlank(externalFilesDir)) {
			// A trailing slash is added so that "dir" and "dir/" both lead to "dir/log".
			if (!externalFilesDir.endsWith("/")) {
				externalFilesDir += "/";
			}
			path = new File(externalFilesDir + "log");
			if (path.exists()) {
				outFileEnable = true;
			} else {
				if (path.mkdirs()) {
					outFileEnable = true;
				}
			}
			if (outFileEnable) {
				pathFile = new File(path, fileName);
			}
		}
	}

	public void v(String tag, String msg) {
		if (logEnable) {
			Log.v(tag, msg);
		}
		if (outFileEnable) {
			writeToFile(LEVEL_V, tag, msg);
		}
	}

	public void d(String tag, String msg) {
		if (logEnable) {
			Log.d(tag, msg);
		}
		if (outFileEnable) {
			writeToFile(LEVEL_D, tag, msg);
		}
	}

	public void e(String tag, String msg, Throwable tr) {
		if (logEnable) {
			Log.e(tag, msg, tr);
		}
		if (outFileEnable) {
			// The file entry carries the stack trace after a line break and a tab. tr must not be
			// null, since Throwable2String calls printStackTrace on it.
			writeToFile(LEVEL_E, tag, msg + "\r\n\t" + Throwable2String(tr));
		}
	}

	public void w(String tag, String msg, Throwable tr) {
		if (logEnable) {
			Log.w(tag, msg, tr);
		}
		if (outFileEnable) {
			writeToFile(LEVEL_W, tag, msg + "\r\n\t" + Throwable2String(tr));
		}
	}

	public void i(String tag, String msg) {
		if (logEnable) {
			Log.i(tag, msg);
		}
		if (outFileEnable) {
			writeToFile(LEVEL_I, tag, msg);
		}
	}

	public void w(String tag, String msg) {
		if (logEnable) {
			Log.w(tag, msg);
		}
		if (outFileEnable) {
			writeToFile(LEVEL_W, tag, msg);
		}
	}

	public void e(String tag, String msg) {
		if (logEnable) {
			Log.e(tag, msg);
		}
		if (outFileEnable) {
			writeToFile(LEVEL_E, tag, msg);
		}
	}

	private void writeToFile(int level, String tag, String msg) {
		try {
			// 文件达到2MB时改写到新的带序号的文件
			if (pathFile.length() >= 1024 * 1024 * 2) {
				String path = pathFile.getParent();
				String fileName = pathFile.getName();
				int dot = fileName.lastIndexOf('.');
				if (dot < 0) {
					dot = fileName.length();
				}
				String fileNameWithoutExtension = path
						+ "/"
						+ fileName.substring(0, dot);
				String extension = fileName.substring(dot);

				for (int i = 1; i < Integer.MAX_VALUE; i++) {
					File file = new File(fileNameWithoutExtension + "(" + i
							+ ")" + extension);
					if (!file.exists()) {
						pathFile = file;
						break;
					}
				}
			}

			// Append mode keeps earlier entries, and the writer is closed in finally even if the
			// write fails.
			FileWriter writer = new FileWriter(pathFile, true);
			try {
			String levelTag;
			switch (level) {
			case LEVEL_V:
				levelTag = "v";
				break;
			case LEVEL_D:
				levelTag = "d";
				break;
			case LEVEL_I:
				levelTag = "i";
				break;
			case LEVEL_W:
				levelTag = "w";
				break;
			// Any level outside the four above is tagged e.
			default:
				levelTag = "e";
				break;
			}

			// Each entry reads like "[d] <time> -->  tag:T msg:M" and ends in CRLF.
			writer.write(String.format("[%s] %s -->  tag:%s msg:%s\r\n",
					levelTag,
					TimeUtils.formatDateTime(new Time(System.currentTimeMillis())), tag,
					msg));
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setLogEnable(boolean logEnable) {
		this.logEnable = logEnable;
	}

	/**
	 * Without a log file (the no-argument constructor, or a blank folder) file output stays off.
	 */
	public void setOutFileEnable(boolean outFileEnable) {
		this.outFileEnable = outFileEnable && pathFile != null;
	}

	public static String Throwable2String(Throwable tr) {
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		tr.printStackTrace(printWriter);
		printWriter.close();
		return writer.toString();
	}

}
