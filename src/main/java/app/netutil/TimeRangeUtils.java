package app.netutil;

import java.util.Calendar;

/**
 * 时间范围工具: {start, end} in milliseconds, local time.
 */
public class TimeRangeUtils {

    /**
     * 网络加速页的过期时间: 明天零点, so the page opens on its own at most once a day.
     */
    public static long getExpiredTime() {
        Calendar c = startOfToday();
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    // 今日: 零点至今
    public static long[] getDefaultRange() {
        return new long[]{startOfToday().getTimeInMillis(), System.currentTimeMillis()};
    }

    // 昨日: 昨天零点至今天零点
    public static long[] getYesterdayRange() {
        Calendar c = startOfToday();
        long end = c.getTimeInMillis();
        c.add(Calendar.DAY_OF_MONTH, -1);
        return new long[]{c.getTimeInMillis(), end};
    }

    // 本周: 周一零点至今
    public static long[] getThisWeekRange() {
        Calendar c = startOfToday();
        int days = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(Calendar.DAY_OF_MONTH, -days);
        return new long[]{c.getTimeInMillis(), System.currentTimeMillis()};
    }

    // 本月: 1号零点至今
    public static long[] getMonthRange() {
        Calendar c = startOfToday();
        c.set(Calendar.DAY_OF_MONTH, 1);
        return new long[]{c.getTimeInMillis(), System.currentTimeMillis()};
    }

    private static Calendar startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
