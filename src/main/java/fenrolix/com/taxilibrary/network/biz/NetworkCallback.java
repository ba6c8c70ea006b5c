package fenrolix.com.taxilibrary.network.biz;

import fenrolix.com.taxilibrary.bean.ResponseCommonParamsBean;

/**
 * HttpService 的回调，在主线程调用。声明了类型参数的子类拿到解析好的对象，
 * 未声明的（原始类型）拿到 data 的 JSON 文本。
 */
public abstract class NetworkCallback<T> {

    public abstract void onResponse(T data, ResponseCommonParamsBean params);

    public abstract void onErrorResponse(ResponseCommonParamsBean params);

    public abstract void onErrorNetwork(String errorMsg);
}
