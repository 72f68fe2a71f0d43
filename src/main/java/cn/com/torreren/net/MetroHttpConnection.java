/*
 * Runs one HTTP request as an AsyncTask: every setter is passed to a wrapped
 * MetroDirectHttpConnection, the fetch runs in doInBackground, and the reply is sorted in
 * onPostExecute. A reply that contains error_code, or that is not parseable JSON, goes to
 * onClientErrorResult. A code equal to HttpHelper.CODE_OK_200, CODE_OK_1 or 0 goes to
 * onPostResult, and any other code goes to an optional Toast followed by onKnownError. Subclasses
 * override these three hooks, which are empty here. Configure the connection before calling doGet,
 * doPost or execute, because the task starts at once.
 */
package cn.com.torreren.net;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import co.rentenor.base.net.Errorable;
import co.rentenor.base.net.Httpable;
import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnResultGotListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类是对{@link MetroDirectHttpConnection}异步方式的实现，
 * 且接口方式与{@link MetroDirectHttpConnection}相同，非成功的错误码作Toast提示并回调onKnownError
 * 约定成功回调onPostResult,errorCode收到的是服务器的非成功错误码，
 * onClientErrorResult在返回数据含error_code或无法解析时回调
 */
public class MetroHttpConnection extends AsyncTask<String, Integer, String> implements Httpable, Errorable {
    private final String TAG = MetroHttpConnection.class.getSimpleName();

    /**
     * http返回的错误码
     */
    public int metroHttpCode;
    /**
     * 是否需要Toast提示
     */
    private boolean needToast = true;

    private Context mContext;

    /**
     * Performs the actual transfer; every configuration setter writes straight into it, so the
     * setters must be called before the task runs.
     */
    private MetroDirectHttpConnection metroDirectHttpConnection;

    public MetroHttpConnection(Context context) {
        super();
        this.mContext = context;
        metroDirectHttpConnection = new MetroDirectHttpConnection(context);
    }

    public MetroHttpConnection(Context context, Map<String, String> params) {
        super();
        this.mContext = context;
        metroDirectHttpConnection = new MetroDirectHttpConnection(context, params);
    }

    /**
     * 用于设置是否需要Toast
     *
     * @param needToast 默认需要Toast提示
     */
    public void setNeedToast(boolean needToast) {
        this.needToast = needToast;
    }

    @Override
    protected void onPostExecute(String result) {
        metroHttpCode = -101; //默认客户端错误
        try {
            //返回数据含error_code时优先按客户端错误处理
            if (new JSONObject(result).has("error_code")) {
                onClientErrorResult(result);
            } else {
                //正常http返回的错误码
                metroHttpCode = new JSONObject(result).getInt("code");
                /**
                 * 0、1、200都是成功
                 *
                 */
                if (metroHttpCode == HttpHelper.CODE_OK_200 || metroHttpCode == HttpHelper.CODE_OK_1
                        || metroHttpCode == 0) {

                    onPostResult(result);
                } else {
                    if (needToast) {
                        // Shows the text that MetroDirectHttpConnection.getDesc gives for the
                        // code; onKnownError runs whether or not the toast is shown.
                        errorCode(mContext, metroHttpCode);
                    }

                    onKnownError();
                }
            }
        } catch (JSONException e) {
            onClientErrorResult(result);
        }
    }

    /**
     * 客户端错误，可以被重写以做错误处理
     *
     * @param result
     */
    protected void onClientErrorResult(String result) {

    }

    /**
     * 成功时回调
     *
     * @param result
     */
    protected void onPostResult(final String result) {
    }

    /**
     * 已知的非成功错误码，此时仅仅是toast了此请求的错误描述，可以被重写以做其它错误处理。
     */
    protected void onKnownError() {
    }

    /**
     * 错误提示
     *
     * @param context
     * @param errorCode
     */
    public void errorCode(Context context, int errorCode) {
        Toast.makeText(context, MetroDirectHttpConnection.getDesc(errorCode), Toast.LENGTH_SHORT).show();
    }

    /**
     * 传入1个url参数，可以是get或post
     *
     * @param params
     * @return
     */
    @Override
    protected String doInBackground(String... params) {

        // Exactly one url is accepted; the method is set beforehand through setMethod, not passed
        // here.
        if (params == null || params.length != 1) {
            throw new IllegalArgumentException("只能一个传递url");
        }

        // The header is applied inside the token callback, so it reaches this request only if that
        // callback has already run when getData is called.
        setHttpToken();

        // A blocking call on the AsyncTask worker thread; its return value is handed to
        // onPostExecute.
        String result = metroDirectHttpConnection.getData(params[0]);
        Log.d(TAG, "获取到完整的" + result);
        return result;

    }

    protected void setHttpToken() {
        //设置头部
        MetroNetworkDataAcquisition.getAccessToken(new OnResultGotListener<String>() {
            @Override
            public void onResultGot(boolean fromCache, String entity) {

                Map<String, String> httpHeads = new HashMap<String, String>();
                // A null token still produces the header, as "AuthToken " with nothing after it.
                httpHeads.put("Authorization", "AuthToken " + (entity == null ? "" : entity));
                setHttpHeads(httpHeads);
            }

            @Override
            public void onErrorOccur(NetworkErrorDesc errorDesc) {
            }

            @Override
            public void onNoDataGot() {
            }
        });
    }

    @Override
    public final void setParams(Map<String, String> httpParams) {
        metroDirectHttpConnection.setParams(httpParams);

    }

    @Override
    public final void setMethod(String method) {
        metroDirectHttpConnection.setMethod(method);
    }

    @Override
    public void setRetryTimes(int times) {
        metroDirectHttpConnection.setRetryTimes(times);
    }

    @Override
    public void setHttpHeads(Map<String, String> httpHeads) {

        metroDirectHttpConnection.setHttpHeads(httpHeads);
    }

    @Override
    public void setHttpCookie(Map<String, String> cookies) {
        metroDirectHttpConnection.setHttpCookie(cookies);
    }

    @Override
    public void setPostRawData(String data) {
        metroDirectHttpConnection.setPostRawData(data);
    }

    @Override
    public void setContentType(String contentType) {
        metroDirectHttpConnection.setContentType(contentType);
    }

    @Override
    public void doGet(String url) {
        execute("GET", url);
    }

    @Override
    public void doPost(String url) {
        execute("POST", url);
    }

    /**
     * Sets the method, then starts the task; an AsyncTask instance runs only once, so a second
     * doGet or doPost on the same object throws.
     */
    public void execute(String method, String url) {
        setMethod(method);
        execute(new String[]{url});
    }
}
