package fenrolix.com.taxilibrary.utils.common;

public class CommonString {
    public static final String ERROR_NETWORK = "网络连接失败，请检查网络";
}
