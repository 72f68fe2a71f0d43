package co.rentenor.base.netFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.torreren.testing.StandInServer;
import cn.com.torreren.testing.Wait;

import co.rentenor.base.netFactory.okhttp.OkHttpFactory;
import co.rentenor.base.netFactory.okhttp.OkHttpNetworkDataAcquisition;
import co.rentenor.base.netFactory.volley.VolleyFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Both factories' acquisitions against a server that answers what reached it (the stand-in's /echo). */
@RunWith(RobolectricTestRunner.class)
public class NetworkDataAcquisitionTest {

    @Test
    public void okHttpAndVolleyFetchPostAndReportErrors() throws Exception {
        check(new OkHttpFactory().createFactory());
        check(new VolleyFactory(RuntimeEnvironment.getApplication()).createFactory());
    }

    @Test
    public void okHttpDownloadsAndUploadsFiles() throws Exception {
        // Singleton, so this is the same instance that OkHttpFactory's acquisition may share.
        OkHttpNetworkDataAcquisition net = OkHttpNetworkDataAcquisition.getInstance();
        String dir = RuntimeEnvironment.getApplication().getCacheDir() + "/downloads";
        // Synchronized because the callbacks and the polling loop may touch the list from
        // different threads.
        final List<String> steps = Collections.synchronizedList(new ArrayList<String>());
        net.downloadFile("http://" + StandInServer.host() + "/metro/files/img/net-a.png", dir, null, false, new ProcessProgress() {
            @Override
            public void onBegin() {
                steps.add("begin");
            }

            @Override
            public void onProcess(int current, int total) {
            }

            @Override
            public void onError(NetworkErrorDesc networkErrorDesc) {
                steps.add("error");
            }

            @Override
            public void onEnd() {
                steps.add("end");
            }
        });
        // Waits for two entries: the begin, then either the end or an error; the next assertion
        // also fixes their order.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return steps.size() == 2;
            }
        });
        assertEquals("[begin, end]", steps.toString());
        // The file is saved under the URL's last path segment in the target directory.
        File image = new File(dir, "net-a.png");

        final String[] answer = new String[1];
        // The echo answers an upload with the file's name and size; comparing the size with the
        // local length shows the whole file was sent.
        net.uploadFile("http://" + StandInServer.host() + "/echo", image.getPath(), "image/png", null, new NetworkStatus() {
            @Override
            public void onEnd(String data) {
                answer[0] = data;
            }

            @Override
            public void onError(NetworkErrorDesc networkErrorDesc) {
                answer[0] = "error";
            }
        });
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        JSONObject got = new JSONObject(answer[0]);
        assertEquals("net-a.png", got.getString("fileName"));
        assertEquals(image.length(), got.getLong("fileSize"));
    }

    private static void check(final INetworkDataAcquisition net) throws Exception {
        final String echo = "http://" + StandInServer.host() + "/echo";
        // Set once on the acquisition and expected on every later request; the echo reports the
        // name in lower case.
        net.setHttpHeaders(Collections.singletonMap("AuthToken", "t-1"));

        JSONObject got = new JSONObject(answer(net, echo, Collections.singletonMap("q", "a b"), false).data);
        assertEquals("GET", got.getString("method"));
        assertEquals("a b", got.getJSONObject("params").getString("q"));
        assertEquals("t-1", got.getJSONObject("headers").getString("authtoken"));

        // POST values arrive as form params, so the echo lists them under "params" just as it does
        // for a GET.
        got = new JSONObject(answer(net, echo, Collections.singletonMap("card", "8600"), true).data);
        assertEquals("POST", got.getString("method"));
        assertEquals("8600", got.getJSONObject("params").getString("card"));

        // A 404 arrives through onErrorGot as the code -404.
        assertEquals(-404, answer(net, echo + "?status=404", null, false).error.getError());

        // the blocking calls, from a worker thread as their callers make them
        final Object[] sync = new Object[2];
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sync[0] = net.getData(echo, Collections.singletonMap("q", "sync"));
                    // Status 500 makes the blocking getData throw IOException, which ends the
                    // worker.
                    net.getData(echo + "?status=500");
                } catch (IOException e) {
                    sync[1] = e;
                }
            }
        }).start();
        // sync[1] is set only after the first call has returned, so sync[0] is filled by the time
        // this wait ends.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sync[1] != null;
            }
        });
        assertEquals("sync", new JSONObject((String) sync[0]).getJSONObject("params").getString("q"));
        assertTrue(sync[1] instanceof IOException);
    }

    /**
     * Issues a GET or a POST with a fresh listener and blocks until that listener has received
     * data or an error.
     */
    private static Answer answer(INetworkDataAcquisition net, String url, Map<String, String> values, boolean post) {
        final Answer answer = new Answer();
        if (post) {
            net.postData(url, values, answer);
        } else {
            net.getData(url, values, answer);
        }
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer.data != null || answer.error != null;
            }
        });
        return answer;
    }

    /**
     * Volatile fields let the callback thread's writes be seen by the thread polling in answer.
     */
    private static class Answer implements OnHttpResultGotListener {
        volatile String data;
        volatile NetworkErrorDesc error;

        @Override
        public void onPostResult(String data) {
            this.data = data;
        }

        @Override
        public void onErrorGot(NetworkErrorDesc networkErrorDesc) {
            error = networkErrorDesc;
        }
    }
}
