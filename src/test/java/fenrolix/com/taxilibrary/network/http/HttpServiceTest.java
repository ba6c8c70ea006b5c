/*
 * Runs HttpService against a BackendServer started for each test, with AccessLayerHost pointed at
 * it, and waits for replies by idling the main looper until a callback fires. It checks raw JSON,
 * typed and list replies. It checks the refusal codes for an unknown device, a wrong or reused
 * login code and a bad token. It checks the network error for a port with no listener.
 */
package fenrolix.com.taxilibrary.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.List;

import backend.BackendServer;
import fenrolix.com.taxilibrary.AccessLayerHost;
import fenrolix.com.taxilibrary.DeviceInfo;
import fenrolix.com.taxilibrary.bean.AppUpdate;
import fenrolix.com.taxilibrary.bean.ResponseCommonParamsBean;
import fenrolix.com.taxilibrary.network.AppErrorEnums;
import fenrolix.com.taxilibrary.network.biz.NetworkCallback;
import fenrolix.com.taxilibrary.network.biz.NetworkListCallback;

@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {
    private static final String PHONE = "13800000001";
    private BackendServer mServer;

    /** records whichever callback HttpService calls */
    static class Answer<T> extends NetworkCallback<T> {
        /**
         * Object, because raw calls hand back JSON text and typed calls a bean; onErrorNetwork
         * leaves params null.
         */
        Object data;
        ResponseCommonParamsBean params;
        String network;
        boolean done;

        @Override
        public void onResponse(T data, ResponseCommonParamsBean params) {
            this.data = data;
            this.params = params;
            done = true;
        }

        @Override
        public void onErrorResponse(ResponseCommonParamsBean params) {
            this.params = params;
            done = true;
        }

        @Override
        public void onErrorNetwork(String errorMsg) {
            network = errorMsg;
            done = true;
        }

        /**
         * Polls every 5 ms for up to 10 s, idling the main looper each time so that callbacks
         * posted to it run; fails with "no answer" if none came by the deadline.
         */
        Answer<T> await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            assertTrue("no answer", done);
            return this;
        }

        /**
         * Asserts that no data came back and returns the server's code; params is null after
         * onErrorNetwork, so in that case this throws NullPointerException.
         */
        int refusedCode() {
            assertNull("not refused", data);
            return params.getCode();
        }
    }

    static class Goods {
        String name;
        int sales;
    }

    @Before
    public void setUp() {
        DeviceInfo.init(RuntimeEnvironment.getApplication());
        mServer = BackendServer.start();
        // Every HttpService call in the test now goes to this server; tearDown stops it so the
        // next test starts afresh.
        AccessLayerHost.getInstance().setHttpHost(mServer.host());
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void answersRawTypedAndListData_andRefusesAnUnknownDevice() throws Exception {
        Answer<Object> banners = new Answer<>();
        HttpService.getInstance().getBanner(1, banners);
        // The toString of data is the reply's JSON array text; the image URLs carry the server's
        // own host.
        JSONArray array = new JSONArray(banners.await().data.toString());
        assertTrue(array.getJSONObject(0).getString("imgUrl").startsWith("http://" + mServer.host() + "/img/"));

        // The empty braces make an anonymous subclass whose generic superclass keeps AppUpdate,
        // which reflection can read at run time; the test then expects data to be an AppUpdate.
        Answer<AppUpdate> update = new Answer<AppUpdate>() { };
        HttpService.getInstance().update("0", update);
        assertEquals(2, ((AppUpdate) update.await().data).getVersion());

        // A one-element array, since the anonymous callback cannot assign a local; the loop below
        // waits on it the same way await does.
        final List<?>[] goods = new List<?>[1];
        HttpService.getInstance().tempGoodsList(1, new NetworkListCallback<Goods>() {
            @Override
            public void onResponse(List<Goods> list, ResponseCommonParamsBean params) {
                goods[0] = list;
            }

            @Override
            public void onErrorResponse(ResponseCommonParamsBean params) {
            }

            @Override
            public void onErrorNetwork(String errorMsg) {
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (goods[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals("微电流美容仪", ((Goods) goods[0].get(0)).name);

        Answer<Object> activated = new Answer<>();
        HttpService.getInstance().checkActivate("0C61CFA00001", activated);
        // A known device answers with code 1, and an unknown one is refused with DEVICE_UNKNOWN.
        assertEquals(1, activated.await().params.getCode());
        Answer<Object> unknown = new Answer<>();
        HttpService.getInstance().checkActivate("001122334455", unknown);
        assertEquals(BackendServer.DEVICE_UNKNOWN, unknown.await().refusedCode());
    }

    @Test
    public void unreachableServerGivesNetworkError() throws Exception {
        // Binding port 0 picks a free port; closing the socket leaves it with no listener, so the
        // call must fail at connection.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        AccessLayerHost.getInstance().setHttpHost("127.0.0.1:" + port + BackendServer.CONTEXT);
        Answer<Object> answer = new Answer<>();
        HttpService.getInstance().getRollingWords(answer);
        assertNotNull(answer.await().network);
        assertNull(answer.params);
    }

    @Test
    public void codeLogsInOnce_andTheLoginTokenGoesWithLaterCalls() throws Exception {
        HttpService.getInstance().loginMessageCode(PHONE, new Answer<>());
        String code = null;
        long end = System.currentTimeMillis() + 10000;
        // Reads the code from the server's side; if none is issued within 10 s, code stays null
        // and the next line throws.
        while ((code = mServer.codeFor(PHONE)) == null && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        // Sends any code other than the real one: if the real code is 000000, 111111 is sent
        // instead.
        String wrong = code.equals("000000") ? "111111" : "000000";

        Answer<Object> refused = new Answer<>();
        HttpService.getInstance().loginWithMessage(PHONE, wrong, refused);
        assertEquals(AppErrorEnums.APP_CODE_WRONG.getCode(), refused.await().refusedCode());

        Answer<Object> login = new Answer<>();
        HttpService.getInstance().loginWithMessage(PHONE, code, login);
        JSONObject user = new JSONObject(login.await().data.toString());
        assertEquals(PHONE, user.getJSONObject("user").getString("phone"));
        // The token in the login reply's params is what DeviceInfo now holds for later calls.
        assertEquals(login.params.getToken(), DeviceInfo.token);

        Answer<Object> spent = new Answer<>();
        HttpService.getInstance().loginWithMessage(PHONE, code, spent);
        // The same right code is refused a second time, so a code logs in only once.
        assertEquals(AppErrorEnums.APP_CODE_WRONG.getCode(), spent.await().refusedCode());

        // the token is sent with the next call: the server counts this user's log
        Answer<Object> log = new Answer<>();
        HttpService.getInstance().saveLog(1, 1, 0, "0C61CFA00001", "KSDB", "", log);
        // A count of 1 relies on the server seeing the login token on this call.
        assertEquals(1, new JSONObject(log.await().data.toString()).getInt("count"));

        DeviceInfo.getInstance().setToken("not-a-token");
        Answer<Object> site = new Answer<>();
        HttpService.getInstance().getSite("1", site);
        // With a token the server did not issue, the call is refused with APP_TOKEN_INVALID.
        assertEquals(AppErrorEnums.APP_TOKEN_INVALID.getCode(), site.await().refusedCode());
    }
}
