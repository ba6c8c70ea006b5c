package fenrolix.com.taxilibrary;

/**
 * 所有 Presenter 的基类接口。
 */
public interface BasePresenter {

    void start();
}
