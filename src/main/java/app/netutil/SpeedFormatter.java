package app.netutil;

import java.util.Locale;

/**
 * 网速格式化：返回 {数值, 单位}，例如 1536 -> {"1.50", "KB/s"}
 */
public class SpeedFormatter {

    public static String[] format(long bytesPerSecond) {
        if (bytesPerSecond < 1024) {
            return new String[]{String.valueOf(Math.max(bytesPerSecond, 0)), "B/s"};
        }
        // 1024 进制，最大到 GB/s
        int exp = Math.min((int) (Math.log(bytesPerSecond) / Math.log(1024)), 3);
        double value = bytesPerSecond / Math.pow(1024, exp);
        return new String[]{String.format(Locale.US, "%.2f", value), "KMG".charAt(exp - 1) + "B/s"};
    }
}
