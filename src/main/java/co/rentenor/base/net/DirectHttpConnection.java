/*
 * Performs HTTP requests synchronously on the calling thread with HttpURLConnection and reports
 * failures as JSON strings holding error_code and error_message. getData drives retries around
 * connect, which encodes params, sets headers, cookies and content type, writes the body for POST
 * and PUT and reads the response in the chosen charset. Setters only store fields that connect
 * reads on each attempt, and the volatile cancel flag may be set from another thread mid-request.
 */
package co.rentenor.base.net;

import android.content.Context;

import co.rentenor.base.BaseShare;
import co.rentenor.base.R;
import co.rentenor.base.utils.IoUtils;
import co.rentenor.base.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与 {@link BaseHttpConnection} 不同， DirectHttpConnection 是直接在当前线程执行网络请求
 */
public class DirectHttpConnection implements Httpable, Errorable {
	protected Context context;
	/**
	 * 网络请求方式
	 */
	private String method = "POST";
	/**
	 * 如果请求超时，重连的次数，默认为一次
	 */
	private int retryTimes;
	/**
	 * Both are milliseconds, applied to each new connection: an attempt may wait 10 s to connect
	 * and 30 s on each blocking read.
	 */
	private int connectTimeout = 10 * 1000;
	private int readTimeout = 30 * 1000;

	private LogUtils logUtils;
	/**
	 * Volatile so a cancel from another thread is seen by the thread in connect; nothing clears
	 * it, so later requests on this instance also end canceled once they reach a check.
	 */
	private volatile boolean isCanceled;
	private static final boolean DEBUG = true;
	public static final String TAG = DirectHttpConnection.class.getSimpleName();
	/**
	 * 请求的参数，key/val的形式， 最后拼接成 key=val&key=val形式
	 */
	private Map<String, String> params;
	/**
	 * 请求的包头
	 */
	private Map<String, String> httpHeads;
	/**
	 * 向服务器发送的cookie
	 */
	private String cookies;
	/**
	 * 采用post方式，向服务器发送原始数据
	 */
	private String postRawData;

	/**
	 * 当需要特殊的content-type时设置该参数
	 */
	private String contentType;

	private Charset resultCharset;

	public DirectHttpConnection(Context context) {
		this.context = context;
		init();
	}

	public DirectHttpConnection(Context context, String method) {
		this.context = context;
		this.method = method;
		init();
	}

	public DirectHttpConnection(Context context, Map<String, String> params) {
		this.context = context;
		this.params = params;
		init();
	}

	/**
	 * Every constructor ends here, so by default a request gets up to two attempts.
	 */
	private void init() {
		logUtils = new LogUtils();
		retryTimes = 1;
	}
	
	/**
	 * Makes at most retryTimes + 1 attempts and retries only on SocketTimeoutException; any other
	 * failure stops with its error JSON. A negative retryTimes skips the loop and returns the
	 * empty string.
	 */
	public String getData(String url) {
		String result = "";
		for (int i = 0; i <= retryTimes; ++i) {
			try {
				result = connect(url);
				break;
			} catch (SocketTimeoutException e) {
				if (i == retryTimes) {
					logUtils.w(TAG, "连接超时,所有尝试都失败");
					result = getErrorJson(context, CONNECT_TIMEOUT);
					break;
				}
				// Backoff doubles per attempt: i = 0 waits 1 s, i = 1 waits 2 s; with the default
				// of 1, a second timeout returns -3 without waiting.
				double t = Math.pow(2, i);
				logUtils.w(TAG, String.format("连接超时，%s秒后尝试第%d次连接", t, i + 2));
				long l = (long) (t * 1000);
				try {
					Thread.sleep(l);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			} catch (IOException e) {
				// Covers connection failures and a blank 200 body, which connect turns into an
				// IOException; both are reported as -2.
				e.printStackTrace();
				result = getErrorJson(context, CONNECT_SERVER_FAILED);
				break;
			} catch (Exception e) {
				// Includes the IllegalArgumentException for a malformed URL, so such URLs become
				// the unknown error (-101).
				e.printStackTrace();
				result = getErrorJson(context, UNKNOW_ERROR);
				break;
			}
		}
		logUtils.v(TAG, String.format("http connect result << %s >> %s", result, url));

		return result;
	}

	/**
	 * 从网络获取数据
	 * @param rawUrl
	 * @return
	 * @throws SocketTimeoutException
	 * @throws IOException
	 */
	private String connect(String rawUrl) throws SocketTimeoutException, IOException, Exception {
		String result = "";
		// With no network nothing is thrown, so the -1 error is returned without retrying.
		if (!NetworkHelper.isNetworkConnected(context)) {
			result = getErrorJson(context, NETWORK_CLOSE);
		} else {
			try {
				String kv = "";
				// Keys are appended as given and values URL-encoded as UTF-8, blank values sent
				// empty: q = "a b" and p = " " give "q=a+b&p=" here and "q=a%20b&p=" after the
				// replace below.
				if (params != null && params.size() > 0) {
					StringBuilder sb = new StringBuilder();
					for (Entry<String, String> entry : params.entrySet()) {
						String key = entry.getKey();
						String val = entry.getValue();
						sb.append(key)
								.append("=")
								.append(StringUtils.isBlank(val) ? "" : URLEncoder.encode(val, "UTF-8"))
								.append("&");
						
						if (BaseShare.logLevel <= 2) {
							logUtils.v(TAG, String.format("key=%s&val=%s", key, val));
						}
					}
					// Drops the trailing '&'; the size check guarantees at least one pair was
					// appended.
					sb.deleteCharAt(sb.length() - 1);
					kv = sb.toString();
					// URLEncoder writes spaces as '+' and a literal plus as %2B, so in values this
					// changes only spaces.
					kv = kv.replace("+", "%20");
				}
				String strurl = rawUrl;
				// Params go into the query for GET and DELETE and into the body for POST and PUT;
				// other methods send no params.
				if (method.equals(GET_METHOD) || method.equals(DELETE_METHOD)){
					if (kv.length() > 0) {
						strurl = String.format("%s?%s", strurl, kv);
					}
				}
				if (BaseShare.isVerboseLevel()) {
					logUtils.v(TAG, "connect url>>" + strurl);
				}
				HttpURLConnection conn = getHttpURLConnection(strurl);
				conn.setReadTimeout(readTimeout);
				conn.setConnectTimeout(connectTimeout);
				conn.setDoInput(true);
				
				// Cookie and Content-Type are set afterwards, so they replace same-named entries
				// from this map.
				if (httpHeads != null) {
					for (Entry<String, String> entry : httpHeads.entrySet()) {
						String key = entry.getKey();
						String val = entry.getValue();
						conn.setRequestProperty(key, val);
						logUtils.v(TAG, "set http head key=" + key + ",val=" + val);
					}
				}

				if (cookies != null) {
					conn.setRequestProperty("Cookie", cookies);
				}

				if (StringUtils.isNotBlank(contentType)) {
					conn.setRequestProperty("Content-Type", contentType);
				}

				conn.setRequestMethod(method);
				// If both form params and raw data are set, both are written into one body, params
				// first.
				if (method.equals(POST_METHOD) || method.equals(PUT_METHOD)) {
					conn.setDoOutput(true);
					// 获取连接对象的输出流
					OutputStream out = conn.getOutputStream();
					try {

					// 把参数转换为URL编码的字节数组
					if (kv.length() > 0) {
						out.write(kv.getBytes());
						logUtils.d(TAG, "post data: " + URLDecoder.decode(kv, "UTF-8"));
					}
					
					if(postRawData != null ) {
						out.write(postRawData.getBytes("UTF-8"));
						logUtils.d(TAG, "post data: " + postRawData);
					}
					out.flush();
					} finally {
						out.close();
					}
				}
				// Notices a cancel made during the upload before getResponseCode waits on the
				// server.
				if (isCanceled) {
					result = getErrorJson(context, CONNECT_CANCELED);
				} else {
					int code = conn.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						InputStream is = conn.getInputStream();
						ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
						try {
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = is.read(buffer, 0, buffer.length)) != -1) {
							// Checked after each read of up to 1024 bytes, so a cancel stops a
							// long download partway and drops what was read.
							if (isCanceled) {
								result = getErrorJson(context, CONNECT_CANCELED);
								return result;
							}
							outputStream.write(buffer, 0, len);
						}
						} finally {
							is.close();
						}
						byte[] data = outputStream.toByteArray();
						result = new String(data, getResultCharset());
						if (StringUtils.isBlank(result)) {
							throw new IOException();
						}
					} else {
						logUtils.e(TAG, "连接\"" + strurl + "\"失败，http code：" + code);
						// Only 403, 404 and 500 get their own codes; any other status, other 2xx
						// codes included, becomes -101. Returning here skips the final cancel
						// check.
						switch (code) {
						case HttpURLConnection.HTTP_FORBIDDEN:
							logUtils.e(TAG, " errorStream = " + IoUtils.readToString(conn.getErrorStream()));
							result = getErrorJson(context, FORBIDDEN);
							return result;

						case HttpURLConnection.HTTP_NOT_FOUND:
							result = getErrorJson(context, PAGE_NOT_FOUND);
							return result;
							
						case HttpURLConnection.HTTP_INTERNAL_ERROR:
							result = getErrorJson(context, SERVER_ERROR);
							return result;
							
						default:
							result = getErrorJson(context, UNKNOW_ERROR);
							return result;
						}
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				throw new IllegalArgumentException("传递的不是一个有效的url");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				// A fresh SocketTimeoutException, caught before the IOException clause, keeps the
				// type getData retries on; the later clauses wrap the cause.
				throw new SocketTimeoutException();
			} catch (IOException e) {
				e.printStackTrace();
				throw new IOException(e);
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception(e);
			}

			// A cancel arriving while the body was decoded replaces even a complete result.
			if (isCanceled) {
				result = getErrorJson(context, CONNECT_CANCELED);
			}
		}
		
		return result;
	}

	protected HttpURLConnection getHttpURLConnection(String strurl) throws IOException {
		URL url = new URL(strurl);
		return (HttpURLConnection) url.openConnection();
	}

	/**
	 * Passes every check to the platform's default X509 trust manager, so it accepts exactly the
	 * chains that one accepts.
	 */
	public static class DebugTrustManager implements X509TrustManager {
		private final X509TrustManager delegate = defaultTrustManager();

		/**
		 * A null KeyStore makes the factory use the system default trust store; the first
		 * X509TrustManager is taken, and finding none throws IllegalStateException when the class
		 * is instantiated.
		 */
		private static X509TrustManager defaultTrustManager() {
			try {
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				factory.init((KeyStore) null);
				for (TrustManager tm : factory.getTrustManagers()) {
					if (tm instanceof X509TrustManager) {
						return (X509TrustManager) tm;
					}
				}
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
			throw new IllegalStateException("No X509TrustManager available");
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			delegate.checkClientTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			delegate.checkServerTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return delegate.getAcceptedIssuers();
		}
	}

	public static class DebugHostnameVerifier implements HostnameVerifier {
		private static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

		@Override
		public boolean verify(String hostname, SSLSession session) {
			return DEFAULT_VERIFIER.verify(hostname, session);
		}

	}
	
	/**
	 * Builds {"error_code": code, "error_message": text}; codes without their own case, such as
	 * -10, keep their number but get the unknown-error text.
	 */
	public static String getErrorJson(Context context, int errorCode) {
		try {
			JSONObject jsonObject = new JSONObject();
			switch (errorCode) {
			case NETWORK_CLOSE:
				jsonObject.put(ERROR_CODE, errorCode);
				jsonObject.put(ERROR_MESSAGE, context.getString(R.string.network_close));
				break;

			case CONNECT_SERVER_FAILED:
				jsonObject.put(ERROR_CODE, errorCode);
				jsonObject.put(ERROR_MESSAGE, context.getString(R.string.connect_server_failed));
				break;

			case CONNECT_CANCELED:
				jsonObject.put(ERROR_CODE, errorCode);
				jsonObject.put(ERROR_MESSAGE, context.getString(R.string.work_canceled));
				break;

			case CONNECT_TIMEOUT:
				jsonObject.put(ERROR_CODE, errorCode);
				jsonObject.put(ERROR_MESSAGE, context.getString(R.string.connect_timeout));
				break;
				
			case FORBIDDEN:
				jsonObject.put(ERROR_CODE, errorCode);
				jsonObject.put(ERROR_MESSAGE, context.getString(R.string.server_forbidden));
				break;
				
			case PAGE_NOT_FOUND:
				jsonObject.put(ERROR_CODE, errorCode);
				jsonObject.put(ERROR_MESSAGE, context.getString(R.string.server_not_found));
				break;
				
			case SERVER_ERROR:
				jsonObject.put(ERROR_CODE, errorCode);
				jsonObject.put(ERROR_MESSAGE, context.getString(R.string.server_error));
				break;

			default:
				jsonObject.put(ERROR_CODE, errorCode);
				jsonObject.put(DirectHttpConnection.ERROR_MESSAGE, context.getString(R.string.unknow_error));
				break;
			}
			return jsonObject.toString();
		} catch (JSONException e) {
			//此处不可能JSONException，否则程序出错
			throw new RuntimeException();
		}
	}
	
	/**
	 * Gives -101 as an ErrorDesc directly, as BaseHttpConnection needs when a result cannot be
	 * parsed.
	 */
	public ErrorDesc getUnknowError() {
		ErrorDesc errorDesc = new ErrorDesc();
		errorDesc.setError(UNKNOW_ERROR);
		errorDesc.setDesc(context.getString(R.string.unknow_error));
		return errorDesc;
	}
	
	public ErrorDesc getNodataError() {
		ErrorDesc errorDesc = new ErrorDesc();
		errorDesc.setError(NO_DATA);
		errorDesc.setDesc(context.getString(R.string.no_data));
		return errorDesc;
	}

	@Override
	public final void setParams(Map<String, String> params) {
		this.params = params;
	}
	
	@Override
	public final void setMethod(String method) {
		this.method = method;
	}

	@Override
	public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}

	/**
	 * Only sets the flag; the connection is not closed, so a blocked connect or read runs until it
	 * returns or times out.
	 */
	public void cancel() {
		isCanceled = true;
	}

	public boolean isCanceled() {
		return isCanceled;
	}

	@Override
	public void setHttpHeads(Map<String, String> httpHeads) {
		this.httpHeads = httpHeads;
	}

	@Override
	public void setHttpCookie(Map<String, String> cookies) {
		// null removes the Cookie header, while an empty map gives "", which still sends an empty
		// Cookie header.
		if (cookies == null) {
			this.cookies = null;
		} else {
			this.cookies = "";
			for (Entry<String, String> entry : cookies.entrySet()) {
				String key = entry.getKey();
				String val = entry.getValue();
				// Pairs end in ';' and values are not encoded: a=1 and b=2 give "a=1;b=2;".
				this.cookies += key + "=" + val + ";";
			}
		}
	}
	
	public void setCookies(String cookies) {
		this.cookies = cookies;
	}
	
	@Override
	public void setPostRawData(String postRawData) {
		this.postRawData = postRawData;
		// Order matters: a later setMethod, or BaseHttpConnection.execute, overrides this POST,
		// and under GET or DELETE the raw data is not written.
		setMethod(Httpable.POST_METHOD);
	}

	@Override
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	/**
	 * <h1>使DirectHttpConnection 可以像使用 {@link HttpURLConnection} 一样使用</h1> 
	 * <p>可以直接调用{@link #doGet(String)}获取结果，但是要注意，该方法在本线程运行， 如果不是工作线程 可能会阻塞主线程
	 * <p>
	 * {@link #doPost(String)}亦如此
	 * @param url
	 */
	@Override
	public void doGet(String url) {
		// Blocks the caller's thread; the string from getData is neither stored nor returned.
		setMethod(Httpable.GET_METHOD);
		getData(url);
	}
	
	@Override
	public void doPost(String url) {
		setMethod(Httpable.POST_METHOD);
		getData(url);
	}
	
	public Charset getResultCharset() {
		if (resultCharset == null) {
			resultCharset = Charset.defaultCharset();
		}
		return resultCharset;
	}

	public void setResultCharset(Charset resultCharset) {
		this.resultCharset = resultCharset;
	}

	/**
	 * Charset.forName throws for an unknown or illegal name, so a bad name fails here, not during
	 * the request.
	 */
	public void setResultCharset(String resultCharset) {
		this.resultCharset = Charset.forName(resultCharset);
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public static class ErrorDesc {
		/**
		 * 错误码
		 */
		private int error;
		/**
		 * 错误描述
		 */
		private String desc;
		
		public ErrorDesc() {
			
		}
		
		public ErrorDesc(int error, String desc) {
			this.error = error;
			this.desc = desc;
		}
		
		public int getError() {
			return error;
		}
		public void setError(int error) {
			this.error = error;
		}
		public String getDesc() {
			return desc;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}
	}

	public static interface OnHttpResultGotListener {
		public void onPostResult(String result);

		public void onClientErrorResult(ErrorDesc errorDesc);
	}
	
	/**
	 * Keys shared by getErrorJson and BaseHttpConnection.onPostExecute; any body holding
	 * ERROR_CODE is read as an error.
	 */
	public static final String ERROR_CODE = "error_code";
	public static final String ERROR_MESSAGE = "error_message";
}
