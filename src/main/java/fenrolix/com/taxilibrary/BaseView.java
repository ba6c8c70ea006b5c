package fenrolix.com.taxilibrary;

/**
 * 所有 View 的基类接口，持有对应的 Presenter。
 */
public interface BaseView<T> {

    void setPresenter(T presenter);
}
