package app.callback;

/**
 * Receives a single result value of type T.
 */
public interface ResultCallback<T> {
    /**
     * 结果回调
     *
     * @param t 结果数据
     */
    void onResult(T t);
}
