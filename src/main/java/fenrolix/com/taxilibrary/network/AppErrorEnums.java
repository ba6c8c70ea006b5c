package fenrolix.com.taxilibrary.network;

/**
 * 服务器约定的错误码（均为负数）。
 */
public enum AppErrorEnums {
    APP_TOKEN_INVALID(-1, "登录已失效，请重新登录"),
    APP_CODE_WRONG(-2, "验证码错误"),
    APP_CODE_TIMEOUT(-3, "验证码已过期");

    private final int code;
    private final String msg;

    AppErrorEnums(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
