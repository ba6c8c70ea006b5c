/*
 * Holds one process-wide pair of HTTP and HTTPS host strings for the taxi library, plus web page
 * URLs built from two fixed host fields. getInstance creates the single instance lazily, and its
 * http host starts as the HTTP constant. Used as a network callback for an access-host request, it
 * replaces both hosts with the returned access server URL. On success it sends a
 * "SYSTEM_UPDATE_HOST" notification, saves the response JSON with a timestamp in preferences, and
 * marks the host as obtained. Error callbacks leave the hosts unchanged.
 */
package fenrolix.com.taxilibrary;

import com.alibaba.fastjson.JSON;

import fenrolix.com.taxilibrary.bean.AccessTaxiHostBean;
import fenrolix.com.taxilibrary.bean.ResponseCommonParamsBean;
import fenrolix.com.taxilibrary.network.biz.NetworkCallback;
import fenrolix.com.taxilibrary.observer.Notify;
import fenrolix.com.taxilibrary.utils.basic.LogUtil;
import fenrolix.com.taxilibrary.utils.basic.PreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessLayerHost  extends NetworkCallback<AccessTaxiHostBean> {

    private static final String TAG = "AccessLayerHost";
    public static final String HTTP = "203.0.113.10:8080/miandiaoyi";
    /**
     * Starts true and changes only through getInstance(boolean). It is read when the instance is
     * built and again on every save, so the preference key becomes "ACCESS_HOST" followed by
     * "true" or "false".
     */
    private static boolean isDebug = true;
    private static AccessLayerHost host;
        public static String WEB_HOST_PASSENGER= "203.0.113.20:8080";
        public static String WEB_HOST_DRIVER = "203.0.113.30:20001";

    /**
     * These URLs are concatenated during class initialization from the host fields' starting
     * values, so later assignments to WEB_HOST_PASSENGER or WEB_HOST_DRIVER do not change them.
     */
    public static final String WEB_PASSENGER_AGREEMENT = "http://" + WEB_HOST_PASSENGER +
            "/dcarePage/agreement.html";
    public static final String WEB_PASSENGER_HELP = "https://" + WEB_HOST_PASSENGER +
            "/page/Operateflow.html";
    public static final String WEB_PASSENGER_PAYFLOW = "https://" + WEB_HOST_PASSENGER +
            "/page/Payflow.html";
    public static final String WEB_PASSENGER_COMMENT_PROBLEM = "https://" + WEB_HOST_PASSENGER +
            "/page/Problem.html";

    public static final String WEB_DRIVER_HELP = "https://" + WEB_HOST_DRIVER + "/page/driver.html";
    public static final String WEB_Driver_AGREEMENT = "https://" + WEB_HOST_DRIVER + "/page/agreement.html";


    public static final String WEB_AGREEMENT_PAY = "https://" + WEB_HOST_PASSENGER + "/page/recharge.html";
    public static final String WEB_ABOUT = "https://" + WEB_HOST_PASSENGER + "/page/about.html";
    public static final String WEB_VOUCHER_EXPLAN = "https://" + WEB_HOST_PASSENGER + "/page/coupon.html";

    private AccessLayerHost() {
        setDefault();
    }

    /**
     * The flag is updated before the instance lookup. It affects setDefault only when this call
     * creates the instance, but it always affects the preference key used by later saves.
     */
    public static AccessLayerHost getInstance(boolean debug) {
        isDebug = debug;
        if (host == null) {
            host = new AccessLayerHost();
        }
        return host;
    }

    public static AccessLayerHost getInstance() {
        if (host == null) {
            host = new AccessLayerHost();
        }
        return host;
    }

    /**
     * Logs the debug flag and sets the http host to the HTTP constant. The https host stays null
     * until a response arrives or its setter is called.
     */
    private void setDefault() {
        LogUtil.e(TAG, "isdebug=" + isDebug);
        if (isDebug) {
            setHttpHost(HTTP);
        } else {
            setHttpHost(HTTP);
        }
    }

    /**
     * Both hosts receive the same access server URL. The flag is set last, so it turns true only
     * after the notification call and the save have returned.
     */
    @Override
    public void onResponse(AccessTaxiHostBean data, ResponseCommonParamsBean mResponseCommonParamsBean) {
        setHttpHost(data.getAccessServer().getUrl());
        setHttpsHost(data.getAccessServer().getUrl());
        onHostGetSuccess(JSON.toJSONString(data));
        isGetHost=true;
    }
    private boolean isGetHost;//获取地址是否成功

    public boolean isGetHost() {
        return isGetHost;
    }

    public void setGetHost(boolean getHost) {
        isGetHost = getHost;
    }

    /**
     * Failed responses and network errors are ignored, so the hosts and isGetHost keep their
     * previous values.
     */
    @Override
    public void onErrorResponse(ResponseCommonParamsBean mResponseCommonParamsBean) {

    }

    @Override
    public void onErrorNetwork(String errorMsg) {

    }

    /**
     * Parses the fastjson string with org.json so a lastSaveTime field in epoch milliseconds can
     * be added before saving. On a JSONException the stack trace is printed and nothing is stored,
     * though the notification has already been sent.
     */
    private void onHostGetSuccess(String json){
        Notify.getInstance().notifyChange("SYSTEM_UPDATE_HOST");
        try {
            JSONObject obj=new JSONObject(json);
            obj.put("lastSaveTime", System.currentTimeMillis());
            PreferencesUtils.putString("ACCESS_HOST" +isDebug, obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String httpHost;
    private String httpsHost;
    /**
     * Only set and read through its own accessors in this class.
     */
    private String defaultHttpsHost;

    public String getHttpHost() {
        return httpHost;
    }

    public void setHttpHost(String httpHost) {
        this.httpHost = httpHost;
    }

    public String getHttpsHost() {
        return httpsHost;
    }

    public void setHttpsHost(String httpsHost) {
        this.httpsHost = httpsHost;
    }

    public String getDefaultHttpsHost() {
        return defaultHttpsHost;
    }

    public void setDefaultHttpsHost(String defaultHttpsHost) {
        this.defaultHttpsHost = defaultHttpsHost;
    }

}
