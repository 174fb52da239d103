package app.callback;

/**
 * Reports a status code as a byte with an accompanying message.
 */
public interface StatusCallback {
    /**
     * 状态回调
     *
     * @param status  状态码
     * @param message 消息
     */
    void onStatus(byte status, String message);
}
