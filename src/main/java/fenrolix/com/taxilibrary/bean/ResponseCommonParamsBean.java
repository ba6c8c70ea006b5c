package fenrolix.com.taxilibrary.bean;

/**
 * 接口返回的公共参数：code（>=0 成功，<0 失败）、errorStr、token。
 */
public class ResponseCommonParamsBean {
    private int code;
    private String errorStr;
    private String token;

    public ResponseCommonParamsBean() {
    }

    public ResponseCommonParamsBean(int code, String errorStr, String token) {
        this.code = code;
        this.errorStr = errorStr;
        this.token = token;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getErrorStr() {
        return errorStr;
    }

    public void setErrorStr(String errorStr) {
        this.errorStr = errorStr;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "ResponseCommonParamsBean{code=" + code + ", errorStr='" + errorStr + "', token='" + token + "'}";
    }
}
