/*
 * Carries out HTTP work for the app over one shared OkHttpClient. Asynchronous GETs, form POSTs,
 * downloads and uploads are queued on OkHttp and report through listener callbacks on OkHttp's
 * worker threads, while the two blocking getData forms return the body directly. prepareRequest
 * builds every GET and download request, adding the query string, the headers last given to
 * setHttpHeaders and a url tag that cancel uses. Failures become NetworkErrorDesc codes or, for
 * downloads and uploads, an error callback with a null descriptor.
 */
package co.rentenor.base.netFactory.okhttp;

import android.util.Log;

import co.rentenor.base.net.Errorable;
import co.rentenor.base.netFactory.INetworkDataAcquisition;
import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.NetworkStatus;
import co.rentenor.base.netFactory.OnHttpResultGotListener;
import co.rentenor.base.netFactory.ProcessProgress;
import co.rentenor.base.utils.FileUtils;
import co.rentenor.base.utils.IoUtils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Request.Builder;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang3.StringUtils;

public class OkHttpNetworkDataAcquisition implements INetworkDataAcquisition, Errorable {

	private final String TAG = "OkHttpDataAcquisition";
	/**
	 * Lazily created by getInstance; volatile so a thread that sees it non-null also sees the
	 * constructed client.
	 */
	private static volatile OkHttpNetworkDataAcquisition okhttpNetworkDataAcquisition;
	private OkHttpClient client;
	/**
	 * Kept by reference and applied to each later GET, POST and download; uploadFile ignores it
	 * and takes its own headers.
	 */
	private Map<String, String> headersMap;
	
	private OkHttpNetworkDataAcquisition() {
		client = new OkHttpClient();
	}

	private static synchronized void init() {
		if (okhttpNetworkDataAcquisition == null) {
			okhttpNetworkDataAcquisition = new OkHttpNetworkDataAcquisition();
		}
	}

	public static OkHttpNetworkDataAcquisition getInstance() {
		if (okhttpNetworkDataAcquisition == null) {
			init();
		}
		return okhttpNetworkDataAcquisition;
	}

	/**
	 * Encodes values as UTF-8 form data but appends keys as given, in the map's iteration order.
	 * For {"q":"a b","n":""} the loop builds "q=a+b&n=&", the last '&' is cut, and the request
	 * goes to "url?q=a+b&n=". A null or empty map leaves the url unchanged.
	 */
	private Request prepareRequest(String url, Map<String, String> queryMap) {
		Log.v(TAG, "Connect url(get)>>" + url);
		String queryUrl = url;
		if (queryMap != null && queryMap.size() > 0) {
			Log.v(TAG, "Query:" + queryMap);
			StringBuilder sb = new StringBuilder();
			for (Entry<String, String> entry : queryMap.entrySet()) {
				String key = entry.getKey();
				String val = entry.getValue();
				try {
					sb.append(key).append("=").append(StringUtils.isBlank(val) ? "" : URLEncoder.encode(val, "UTF-8"))
							.append("&");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					sb.append(key).append("=").append(StringUtils.isBlank(val) ? "" : val).append("&");
				}
			}
			sb.deleteCharAt(sb.length() - 1);
			queryUrl = String.format("%s?%s", url, sb.toString());
		}
		Builder builder = new Request.Builder();
		addHttpHead(builder, headersMap);
		// Tagged with the bare url so that cancel(url) matches
		builder.tag(url);
		return builder.url(queryUrl).build();
	}

	@Override
	public void getData(String url, OnHttpResultGotListener httpResultGotListener) {
		getData(url, null, httpResultGotListener);
	}

	@Override
	public void getData(String url, Map<String, String> queryMap, OnHttpResultGotListener httpResultGotListener) {
		Request request = prepareRequest(url, queryMap);
		callNetwork(request, httpResultGotListener);
	}

	@Override
	public String getData(String url) throws IOException {
		Request request = prepareRequest(url, null);
		return callNetwork(request);
	}

	@Override
	public String getData(String url, Map<String, String> queryMap) throws IOException {
		Request request = prepareRequest(url, queryMap);
		return callNetwork(request);
	}

	@Override
	public void postData(String url, Map<String, String> formMap, OnHttpResultGotListener httpResultGotListener) {
		Log.v(TAG, "Connect url(post)>>" + url);
		FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
		if (formMap != null && formMap.size() > 0) {
			Log.v(TAG, "Post data:" + formMap);
			for (Entry<String, String> entry : formMap.entrySet()) {
				String key = entry.getKey();
				String val = entry.getValue();
				formEncodingBuilder.add(key, val);
			}
		}
		RequestBody formBody = formEncodingBuilder.build();
		Builder builder = new Request.Builder();
		addHttpHead(builder, headersMap);
		builder.tag(url);
		Request request = builder.url(url).post(formBody).build();
		callNetwork(request, httpResultGotListener);
	}

	@Override
	public void setHttpHeaders(Map<String, String> headersMap) {
		this.headersMap = headersMap;
	}

	@Override
	public void cancel(String tag) {
		client.cancel(tag);
	}

	/**
	 * Callbacks run on an OkHttp worker thread, so listeners must post to the main thread before
	 * touching views. A failure whose message is "Canceled" in any case, as after cancel(tag),
	 * maps to -8; other failures and body read errors map to -101; HTTP 500 and 404 become -500
	 * and -404, any other non-2xx status -101.
	 */
	private void callNetwork(final Request request, final OnHttpResultGotListener httpResultGotListener) {
		client.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Request request, IOException e) {
				e.printStackTrace();
				NetworkErrorDesc desc = new NetworkErrorDesc();
				if ("Canceled".equalsIgnoreCase(e.getMessage())) {
					desc.setError(-8);
				} else {
					desc.setError(-101);
				}
				httpResultGotListener.onErrorGot(desc);
			}

			@Override
			public void onResponse(Response response) {
				if (response.isSuccessful()) {
					try {
						String content = response.body().string();
						Log.v(TAG, "Got data<<" + content + "<<From " + request.urlString());
						httpResultGotListener.onPostResult(content);
					} catch (IOException e) {
						e.printStackTrace();
						NetworkErrorDesc desc = new NetworkErrorDesc();
						desc.setError(-101);
						httpResultGotListener.onErrorGot(desc);
					}
				} else {
					NetworkErrorDesc desc = new NetworkErrorDesc();
					switch(response.code()) {
						case 500: {
							desc.setError(-500);
							break;
						}
						case 404: {
							desc.setError(-404);
							break;
						}
						default: {
							desc.setError(-101);
						}
					}
					// The body is closed before reporting, since it is never read on this path.
					IoUtils.closeQuietly(response.body());
					httpResultGotListener.onErrorGot(desc);
				}
			}
		});
	}

	/**
	 * Blocks the calling thread until the response arrives. A non-2xx response has its body closed
	 * and turns into an IOException naming the response, so callers only ever get a successful
	 * body back.
	 */
	private String callNetwork(Request request) throws IOException {
		Response response = client.newCall(request).execute();
		if (!response.isSuccessful()) {
			IoUtils.closeQuietly(response.body());
			throw new IOException("Unexpected code " + response);
		}
		String content = response.body().string();
		Log.v(TAG, "Got data<<" + content + "<<From " + request.urlString());
		return content;
	}

	/**
	 * header() replaces any earlier value under the same name, so each key in the map yields a
	 * single header.
	 */
	private void addHttpHead(Builder builder, Map<String, String> headsMap) {
		if (headsMap != null && headsMap.size() > 0) {
			Log.v(TAG, "Set http head:" + headsMap);
			for (Entry<String, String> entry : headsMap.entrySet()) {
				String key = entry.getKey();
				String val = entry.getValue();
				builder.header(key, val);
			}
		}
	}

	/**
	 * Reports through downloadProgress, which may be null. A blank url or path, or a folder that
	 * can't be created, calls onError(null) before onBegin. After onBegin, an existing file ends
	 * in onEnd without a request unless forceDownload deletes it first; a failed delete reports
	 * onError. Otherwise the body streams into path/fileName and onEnd follows a complete write.
	 */
	public void downloadFile(String downloadUrl, String path, String fileName, boolean forceDownload,
			final ProcessProgress downloadProgress) {
		if (downloadUrl == null || downloadUrl.equals("")) {
			if (downloadProgress != null) {
				downloadProgress.onError(null);
			}
			return;
		}
		// Blank names fall back to one derived from the url by FileUtils.
		if (fileName == null || fileName.equals("")) {
			fileName = FileUtils.getFileNameFromUrl(downloadUrl);
		}

		if (path == null || path.equals("")) {
			if (downloadProgress != null) {
				downloadProgress.onError(null);
			}
			return;
		}

		File fileDir = new File(path);
		if (!fileDir.exists()) {
			if (!fileDir.mkdirs()) {
				if (downloadProgress != null) {
					downloadProgress.onError(null);
				}
				return;
			}
		}
		if (downloadProgress != null) {
			downloadProgress.onBegin();
		}
		final File downloadFile = new File(path, fileName);
		if (downloadFile.isFile() && downloadFile.exists()) {
			if (forceDownload) {
				if (!downloadFile.delete()) {
					Log.e(TAG, "文件" + downloadFile + "删除失败");
					if (downloadProgress != null) {
						downloadProgress.onError(null);
					}
					return;
				} else {
					Log.d(TAG, "文件" + downloadFile + "已经存在，将被覆盖");
				}
			} else {
				Log.d(TAG, "文件" + downloadFile + "已经存在，无需下载");
				if (downloadProgress != null) {
					downloadProgress.onEnd();
				}
				return;
			}
		}

		Request request = prepareRequest(downloadUrl, null);
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				if (downloadProgress != null) {
					downloadProgress.onError(null);
				}
			}

			@Override
			public void onResponse(Response response) {
				if (response.isSuccessful()) {
					InputStream inputStream = null;
					OutputStream fos = null;
					try {
						// Stays -1 when Content-Length is missing or not a number; parseInt(null)
						// throws and is caught, and onProcess then receives -1 as total.
						int fileLength = -1;
						try {
							fileLength = Integer.parseInt(response.header("Content-Length"));
						}catch(Exception ex) {
							ex.printStackTrace();
						}
						inputStream = response.body().byteStream();
						fos = new FileOutputStream(downloadFile);
						byte[] buf = new byte[4096];
						int len = -1;
						int downloadSize = 0;
						// onProcess gets the running byte count after each read, e.g. a 10000-byte
						// body read in full 4096-byte chunks reports 4096, 8192 and 10000.
						while ((len = inputStream.read(buf)) != -1) {
							fos.write(buf, 0, len);
							downloadSize += len;
							if (downloadProgress != null) {
								downloadProgress.onProcess(downloadSize, fileLength);
							}
						}
						fos.flush();
						fos.close();
						inputStream.close();
						if (downloadProgress != null) {
							downloadProgress.onEnd();
						}
					} catch (IOException e) {
						e.printStackTrace();
						IoUtils.closeQuietly(fos);
						IoUtils.closeQuietly(inputStream);
						// A partial file is removed so a later call without forceDownload won't
						// take it as finished.
						downloadFile.delete();
						if (downloadProgress != null) {
							downloadProgress.onError(null);
						}
					}
				} else {
					IoUtils.closeQuietly(response.body());
					if (downloadProgress != null) {
						downloadProgress.onError(null);
					}
				}
			}
		});
	}

	/**
	 * 上传文件
	 * 
	 * @param url
	 * @param filePath
	 * @param mime
	 */
	public void uploadFile(String url, final String filePath, String mime, Map<String, String> headersMap,
			final NetworkStatus status) {
		Log.d(TAG, "准备上传文件" + filePath + "至" + url);
		// Sends the file as the single multipart form part "file", named after the local file and
		// typed by mime. status is called without a null check, so it must be given; errors arrive
		// as onError(null) and success as onEnd with the response body.
		MultipartBuilder multipartBuilder = new MultipartBuilder();
		multipartBuilder.type(MultipartBuilder.FORM);
		File file = new File(filePath);
		RequestBody requestBody = multipartBuilder.addFormDataPart("file", file.getName(),
				RequestBody.create(MediaType.parse(mime), file)).build();

		Builder builder1 = new Request.Builder();
		// Only these headers are sent; addHeader appends rather than replaces, and unlike
		// prepareRequest and postData no url tag is set.
		if (headersMap != null) {
			for (Entry<String, String> entry : headersMap.entrySet()) {
				builder1.addHeader(entry.getKey(), entry.getValue());
			}
		}
		Request request = builder1.url(url).post(requestBody).build();
		client.newCall(request).enqueue(new Callback() {
			public void onFailure(Request request, IOException e) {
				e.printStackTrace();
				Log.e(TAG, "文件" + filePath + "上传失败" + e.getMessage());
				status.onError(null);
			}

			public void onResponse(Response response) throws IOException {
				if (response.isSuccessful()) {
					String result;
					try {
						result = response.body().string();
					} catch (IOException e) {
						e.printStackTrace();
						Log.e(TAG, "文件" + filePath + "上传失败" + e.getMessage());
						status.onError(null);
						return;
					}
					status.onEnd(result);
					Log.d(TAG, "文件" + filePath + "上传成功");
				} else {
					IoUtils.closeQuietly(response.body());
					status.onError(null);
					Log.w(TAG, "文件" + filePath + "上传失败");
				}
			}
		});
	}
}
