package fenrolix.com.taxilibrary.network.biz;

import java.util.List;

import fenrolix.com.taxilibrary.bean.ResponseCommonParamsBean;

/**
 * 返回列表的 HttpService 回调，在主线程调用，data 按类型参数解析为列表。
 */
public abstract class NetworkListCallback<T> {

    public abstract void onResponse(List<T> list, ResponseCommonParamsBean params);

    public abstract void onErrorResponse(ResponseCommonParamsBean params);

    public abstract void onErrorNetwork(String errorMsg);
}
