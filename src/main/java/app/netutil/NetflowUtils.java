/*
 * Static helpers for the Android Context, NetworkStatsManager and PackageManager. They total Wi-Fi
 * and mobile bytes per uid over a time window, pick a window for an AppUsageSortConstant, look up
 * a package's uid, label or system status, and format byte counts and durations as text. The two
 * query methods key their totals as "u" followed by the uid, the same number getUid returns for a
 * package, so a caller can join the results to packages. The class holds no state; each method
 * works only on its arguments.
 */
package app.netutil;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import lib.app.wifi.network.NetworkChecker;
import vip.qfq.wifi.constant.AppUsageSortConstant;

/**
 * 流量获取工具
 */
public class NetflowUtils {

    /**
     * Returns sent plus received bytes per uid for starttime to endtime. The map stays empty below
     * API 23 (M), where NetworkStatsManager.querySummary does not exist, or when
     * NetworkChecker.hasUsagePermission is false. A RemoteException is printed, and whatever was
     * summed before it is returned.
     */
    public static Map<String, Long> queryWifiUsage(Context context, NetworkStatsManager networkStatsManager, long starttime, long endtime) {
        Map<String, Long> networkHashMap = new HashMap<>();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && NetworkChecker.hasUsagePermission(context)) {
                NetworkStats.Bucket bucket;
                NetworkStats wifiNetworkStats = networkStatsManager.querySummary(ConnectivityManager.TYPE_WIFI,
                        "", starttime, endtime);
                if (wifiNetworkStats != null) {
                    while (wifiNetworkStats.hasNextBucket()) {
                        bucket = new NetworkStats.Bucket();
                        wifiNetworkStats.getNextBucket(bucket);
                        // querySummary can return several buckets for one uid, for example with
                        // different states or tags, so bytes are added to any existing entry. E.g.
                        // buckets for uid 10123 holding 100+200 and 50+0 bytes leave "u10123" at
                        // 350.
                        String key = "u" + bucket.getUid();
                        if (networkHashMap.containsKey(key)) {
                            long value = networkHashMap.get(key);
                            networkHashMap.put(key, value + bucket.getTxBytes() + bucket.getRxBytes());
                        } else {
                            networkHashMap.put(key, bucket.getTxBytes() + bucket.getRxBytes());
                        }
                    }
                    wifiNetworkStats.close();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return networkHashMap;
    }

    /**
     * Sums per uid the same way as queryWifiUsage, but for mobile data with a null subscriber id,
     * and the permission check runs before the API-level check. On a RemoteException the message
     * is also logged under the ">>>>>" tag.
     */
    public static Map<String, Long> queryMobileUsage(Context context, NetworkStatsManager networkStatsManager, long starttime, long endtime) {
        Map<String, Long> networkHashMap = new HashMap<>();
        if (NetworkChecker.hasUsagePermission(context)) {
            try {
                NetworkStats.Bucket bucket;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    NetworkStats mobileStats = networkStatsManager.querySummary(ConnectivityManager.TYPE_MOBILE, null, starttime, endtime);
                    if (mobileStats != null) {
                        while (mobileStats.hasNextBucket()) {
                            bucket = new NetworkStats.Bucket();
                            mobileStats.getNextBucket(bucket);
                            String key = "u" + bucket.getUid();
                            long sent = bucket.getTxBytes();
                            long receive = bucket.getRxBytes();
                            if (networkHashMap.containsKey(key)) {
                                long value = networkHashMap.get(key);
                                networkHashMap.put(key, value + sent + receive);
                            } else {
                                networkHashMap.put(key, sent + receive);
                            }

                        }
                        mobileStats.close();
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(">>>>>", e.getMessage());
            }
        }
        return networkHashMap;
    }

    /**
     * 获取时间范围
     */
    public static long[] getTimeRange(AppUsageSortConstant appUsageSortConstant) {
        long[] range;
        // Only YESTERDAY, THIS_WEEK and MONTH get their own TimeRangeUtils range; every other
        // constant falls to getDefaultRange.
        switch (appUsageSortConstant) {
            case YESTERDAY:
                range = TimeRangeUtils.getYesterdayRange();
                break;
            case THIS_WEEK:
                range = TimeRangeUtils.getThisWeekRange();
                break;
            case MONTH:
                range = TimeRangeUtils.getMonthRange();
                break;
            default:
                range = TimeRangeUtils.getDefaultRange();
        }
        return range;
    }

    /**
     * 通过app获取uid
     *
     * @param packageManager 包管理器
     * @param packageName     包名
     * @return 应用uid
     */
    public static int getUid(PackageManager packageManager, String packageName) {
        // Flags 0 asks for no extra data. Any exception, such as an unknown package, is printed
        // and uid 0 is returned.
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            return info.uid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 对字节数字进行格式化
     *
     * @param bytes 流量字节数
     */
    public static String formatBytes(long bytes) {

        // Values under 1024, zero and negatives included, print as plain bytes with no decimal.
        if (bytes < 1024) {
            return bytes + " B";
        }

        // exp is the whole power of 1024 at or below bytes and selects the letter at exp-1 in
        // "KMGTPE". E.g. 1536: log(1536)/log(1024) ≈ 1.06 gives exp 1 and 'K', and 1536/1024 = 1.5
        // gives "1.5 KB". The decimal mark follows the default locale.
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        String pre = "" + "KMGTPE".charAt(exp - 1);
        double result = bytes / Math.pow(1024, exp);

        return String.format(Locale.getDefault(), "%.1f %sB", result, pre);
    }

    /**
     * 格式化毫秒 分钟和小时
     * @param duration 毫秒
     * @return 持续时间 x小时x分钟x秒
     */
    public static String formatDuration(long duration) {
        // Integer division drops the milliseconds, so 999 ms gives "0秒". Each branch shows units
        // from the largest reached one down, including zeros, e.g. 3600 s gives 1小时 0分钟 0秒.
        duration = duration / 1000;
        if (duration < 60) {
            return String.format("%s秒", duration);
        } else if (duration < 60 * 60) {
            long minute = duration / 60;
            long second = duration % 60;
            return String.format("%s分钟 %s秒", minute, second);
        } else if (duration < 60 * 60 * 24) {
            // E.g. 3725000 ms is 3725 s: 3725/3600 = 1 hour, 3725%3600 = 125, 125/60 = 2 minutes
            // and 125%60 = 5 seconds, giving "1小时 2分钟 5秒".
            long hour = duration / 3600;
            long minute = duration % 3600 / 60;
            long second = duration % 3600 % 60;
            return String.format("%s小时 %s分钟 %s秒", hour, minute, second);
        } else {
            // A day is 86400 s, and the remainder is split as in the hour branch. E.g. 90061 s =
            // 86400 + 3661 gives 1天 1小时 1分钟 1秒.
            long day = duration / (3600 * 24);
            long hour = duration % (3600 * 24) / 3600;
            long minute = duration % (3600 * 24) % 3600 / 60;
            long second = duration % (3600 * 24) % 3600 % 60;
            return String.format("%s天 %s小时 %s分钟 %s秒", day, hour, minute, second);
        }
    }

    /**
     * 是否为系统软件
     */
    public static boolean isSystemApp(PackageManager packageManager,String packageName) {
        try {
            ApplicationInfo info= packageManager.getApplicationInfo(packageName,0);
            if (info!=null) {
                int flags=info.flags;
                return hasSystemFlag(flags);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached for a NameNotFoundException or a null info, so a package that cannot be found
        // counts as a system app.
        return true;
    }

    /**
     * 获取包名获取APP名字
     *
     * @param packageManager 包管理者
     * @param packageName    包名
     * @return app名字 获取失败返回包名
     */
    public static String getAppLabel(PackageManager packageManager, String packageName) {
        String appName = packageName;
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (info != null) {
                appName = packageManager.getApplicationLabel(info).toString();
            }
        } catch (Exception ignored) {
        }
        return appName;
    }


    /**
     * 是否为系统软件
     */
    public static boolean hasSystemFlag(int flags) {
        // True when either bit is set. FLAG_UPDATED_SYSTEM_APP marks a preinstalled app that has
        // since been updated, so such apps also count as system apps even without FLAG_SYSTEM.
        return (flags& ApplicationInfo.FLAG_SYSTEM)==ApplicationInfo.FLAG_SYSTEM ||
                (flags&ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)==ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
    }

}
