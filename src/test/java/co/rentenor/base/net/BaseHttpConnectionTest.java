package co.rentenor.base.net;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import cn.com.torreren.testing.StandInServer;
import cn.com.torreren.testing.Wait;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BaseHttpConnection over DirectHttpConnection against a server that answers what reached it (the stand-in's /echo). */
@RunWith(RobolectricTestRunner.class)
public class BaseHttpConnectionTest {
    /**
     * Robolectric's application context, which BaseHttpConnection's constructor takes.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void requestsCarryParamsHeadersCookiesAndBody() throws Exception {
        String echo = "http://" + StandInServer.host() + "/echo";
        Outcome get = new Outcome(context);
        get.setParams(Collections.singletonMap("q", "a b"));
        get.setHttpHeads(Collections.singletonMap("AuthToken", "t-1"));
        get.setHttpCookie(Collections.singletonMap("session", "s-1"));
        // The echo reports header names in lower case, so "AuthToken" is read back below as
        // "authtoken".
        JSONObject got = new JSONObject(get.run(Httpable.GET_METHOD, echo).result);
        assertEquals("GET", got.getString("method"));
        assertEquals("a b", got.getJSONObject("params").getString("q"));
        assertEquals("t-1", got.getJSONObject("headers").getString("authtoken"));
        // The cookie map is sent as "name=value;" with a trailing semicolon, so session → s-1
        // arrives as "session=s-1;".
        assertEquals("session=s-1;", got.getJSONObject("headers").getString("cookie"));

        Outcome post = new Outcome(context);
        // The raw data goes out as the body unchanged, and the echo hands it back under "body".
        post.setPostRawData("{\"card\":\"8600\"}");
        post.setContentType("text/plain; charset=UTF-8");
        got = new JSONObject(post.run(Httpable.POST_METHOD, echo).result);
        assertEquals("POST", got.getString("method"));
        assertEquals("{\"card\":\"8600\"}", got.getString("body"));
        assertEquals("text/plain; charset=UTF-8", got.getJSONObject("headers").getString("content-type"));
    }

    @Test
    public void httpFailuresBecomeServerErrorsAndConnectFailuresClientErrors() throws Exception {
        String echo = "http://" + StandInServer.host() + "/echo?status=";
        // Each status comes back through onServerError: 403 gives FORBIDDEN, 404 PAGE_NOT_FOUND
        // and 500 SERVER_ERROR, while 204 still ends up here as UNKNOW_ERROR.
        assertEquals(Errorable.FORBIDDEN, new Outcome(context).run(Httpable.GET_METHOD, echo + 403).serverError.getError());
        assertEquals(Errorable.PAGE_NOT_FOUND, new Outcome(context).run(Httpable.GET_METHOD, echo + 404).serverError.getError());
        assertEquals(Errorable.SERVER_ERROR, new Outcome(context).run(Httpable.GET_METHOD, echo + 500).serverError.getError());
        assertEquals(Errorable.UNKNOW_ERROR, new Outcome(context).run(Httpable.GET_METHOD, echo + 204).serverError.getError());
        int closed;
        // Port 0 lets the system choose a free port; closing the socket straight away leaves
        // nothing listening there, so the connection is refused and reported through
        // onClientError.
        ServerSocket socket = new ServerSocket(0);
        closed = socket.getLocalPort();
        socket.close();
        assertEquals(Errorable.CONNECT_SERVER_FAILED,
                new Outcome(context).run(Httpable.GET_METHOD, "http://127.0.0.1:" + closed + "/").clientError.getError());
    }

    /** A caller's connection: keeps what reaches its three hooks. */
    private static class Outcome extends BaseHttpConnection {
        /**
         * Volatile, so values that the hooks write are visible to the thread polling in run.
         */
        volatile String result;
        volatile DirectHttpConnection.ErrorDesc serverError, clientError;

        Outcome(Context context) {
            super(context);
        }

        /**
         * Starts the request and blocks until any hook has fired, then returns this so the test
         * can read the recorded field in the same expression.
         */
        Outcome run(String method, String url) {
            execute(method, url);
            Wait.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return result != null || serverError != null || clientError != null;
                }
            });
            return this;
        }

        @Override
        protected void onPostResult(String result) {
            this.result = result;
        }

        @Override
        protected void onServerError(DirectHttpConnection.ErrorDesc errorDesc) {
            serverError = errorDesc;
        }

        @Override
        protected void onClientError(DirectHttpConnection.ErrorDesc errorDesc) {
            clientError = errorDesc;
        }
    }
}
