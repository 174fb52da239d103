package common.base.wifi.speed;

/**
 * 测速回调，均在主线程调用。速度单位为字节/秒，延迟和抖动单位为毫秒。
 */
public interface SpeedTestListener {

    void onResult(boolean success, double rawDelay, double delay, double rawJitter, double jitter);

    void onProgress(long downloadSpeedBytes, long uploadSpeedBytes);

    void onComplete(long downloadSpeedBytes, long uploadSpeedBytes);
}
