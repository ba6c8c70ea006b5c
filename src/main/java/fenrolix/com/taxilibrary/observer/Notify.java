package fenrolix.com.taxilibrary.observer;

import java.util.Observable;

/**
 * 全局通知：notifyChange(key) 把 key 发给所有用 addObserver 注册的观察者。
 */
@SuppressWarnings("deprecation")
public class Notify extends Observable {
    private static Notify mInstance;

    public static synchronized Notify getInstance() {
        if (mInstance == null) {
            mInstance = new Notify();
        }
        return mInstance;
    }

    public void notifyChange(String key) {
        setChanged();
        notifyObservers(key);
    }
}
