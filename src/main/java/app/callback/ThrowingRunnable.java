package app.callback;

/**
 * Runnable variant whose run method may throw checked exceptions.
 */
public interface ThrowingRunnable<T> {
    /**
     * 执行方法
     *
     * @throws Exception 执行可能抛出异常
     */
    void run() throws Exception;
}
