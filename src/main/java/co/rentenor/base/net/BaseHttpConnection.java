/*
 * Runs one request of the wrapped DirectHttpConnection on an AsyncTask worker thread, then turns
 * its string result into one of three abstract callbacks on the main thread. Every setter forwards
 * to that connection, so they take effect only if called before the task starts. The worker
 * returns either the response body or a JSON error object, and onPostExecute tells the two apart
 * by the error_code key.
 */
package co.rentenor.base.net;

import android.content.Context;
import android.os.AsyncTask;

import co.rentenor.base.R;
import co.rentenor.base.net.DirectHttpConnection.ErrorDesc;

import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseHttpConnection extends
		AsyncTask<String, Integer, String> implements Httpable, Errorable {
	protected Context context;
	/**
	 * Holds every request setting and the cancel flag; each constructor creates exactly one for
	 * this instance.
	 */
	protected DirectHttpConnection directHttpConnection;

	private static final boolean DEBUG = true;
	public static final String TAG = BaseHttpConnection.class.getSimpleName();
	
	public BaseHttpConnection(Context context) {
		this.context = context;
		directHttpConnection = new DirectHttpConnection(context);
	}
	
	public BaseHttpConnection(Context context, String method) {
		this.context = context;
		directHttpConnection = new DirectHttpConnection(context, method);
	}
	
	public BaseHttpConnection(Context context, Map<String, String> params) {
		this.context = context;
		directHttpConnection = new DirectHttpConnection(context, params);
	}

	public void doGet(String url) {
		execute(GET_METHOD, url);
	}

	public void doPost(String url) {
		execute(POST_METHOD, url);
	}
	
	public void doPut(String url) {
		execute(PUT_METHOD, url);
	} 
	
	/**
	 * The method is stored before the task starts because doInBackground reads it on the worker
	 * thread; AsyncTask runs an instance only once, so a second call throws IllegalStateException.
	 */
	public void execute(String method, String url) {
		setMethod(method);
		execute(url);
	}

	@Override
	protected String doInBackground(String... u) {
		// execute(url) in the method above passes exactly one URL.
		if (u == null || u.length != 1) {
			throw new IllegalArgumentException("只能一个传递url");
		}

		return directHttpConnection.getData(u[0]);
	}

	/**
	 * Only sets the connection's flag, so the task still finishes normally and onPostExecute
	 * receives the canceled JSON (-8), which reaches onClientError; onCancelled runs only after
	 * AsyncTask's own cancel(boolean).
	 */
	public void cancel() {
		directHttpConnection.cancel();
	}
	
	@Override
	protected void onCancelled() {
		ErrorDesc errorDesc = new ErrorDesc();
		errorDesc.setError(CONNECT_CANCELED);
		errorDesc.setDesc(context.getString(R.string.work_canceled));
		onClientError(errorDesc);
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// A server body carrying error_code is handled like the generated errors: a timeout
			// (-3) goes to onClientError, while a 404 (-404) goes to onServerError.
			if (jsonObject.has(DirectHttpConnection.ERROR_CODE)) {
				ErrorDesc errorDesc = new ErrorDesc();
				int error = jsonObject.getInt(DirectHttpConnection.ERROR_CODE);
				errorDesc.setError(error);
				errorDesc.setDesc(jsonObject.getString(DirectHttpConnection.ERROR_MESSAGE));
				// 大于 -20 的错误码属于客户端错误，其余为服务器错误
				if (error > -20) {
					onClientError(errorDesc);
				} else {
					onServerError(errorDesc);
				}
			} else {
				onPostResult(result);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any result that does not parse as a JSON object ends here as the unknown error
			// (-101), so onPostResult is reached only with text that parsed as a JSON object.
			onServerError(directHttpConnection.getUnknowError());
		}
	}
	
	public ErrorDesc getUnknowError() {
		return directHttpConnection.getUnknowError();
	}

	@Override
	public final void setParams(Map<String, String> params) {
		directHttpConnection.setParams(params);
	}
	
	@Override
	public final void setMethod(String method) {
		directHttpConnection.setMethod(method);
	}

	@Override
	public void setRetryTimes(int retryTimes) {
		directHttpConnection.setRetryTimes(retryTimes);
	}

	@Override
	public void setHttpHeads(Map<String, String> httpHeads) {
		directHttpConnection.setHttpHeads(httpHeads);
	}

	@Override
	public void setHttpCookie(Map<String, String> cookies) {
		directHttpConnection.setHttpCookie(cookies);
	}
	
	@Override
	public void setPostRawData(String postRawData) {
		directHttpConnection.setPostRawData(postRawData);
	}

	@Override
	public void setContentType(String contentType) {
		directHttpConnection.setContentType(contentType);
	}
	
	public Charset getResultCharset() {
		return directHttpConnection.getResultCharset();
	}

	public void setResultCharset(Charset resultCharset) {
		directHttpConnection.setResultCharset(resultCharset);
	}

	public void setResultCharset(String resultCharset) {
		directHttpConnection.setResultCharset(resultCharset);
	}
	
	public void setReadTimeout(int readTimeout) {
		directHttpConnection.setReadTimeout(readTimeout);
	}

	public void setConnectTimeout(int connectTimeout) {
		directHttpConnection.setConnectTimeout(connectTimeout);
	}

	protected abstract void onServerError(ErrorDesc errorDesc);

	protected abstract void onClientError(ErrorDesc errorDesc);

	protected abstract void onPostResult(String result);

}
