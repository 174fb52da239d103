package app.callback;

// 状态变化回调（Wi-Fi 开关变化时触发）
public interface MarkerCallback {
    /**
     * 状态变化
     */
    void onChanged();
}
