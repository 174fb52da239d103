package app.callback;

/**
 * Supplies a value of type T and may throw checked exceptions.
 */
public interface ThrowingCallable<T> {
    /**
     * 执行方法
     *
     * @return 返回值
     * @throws Exception 执行可能抛出异常
     */
    T call() throws Exception;
}
