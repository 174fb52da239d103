/*
 * Time ranges for usage statistics, each pairing an integer code with a title label; getSortEnum
 * maps a code back to its range.
 */
package vip.qfq.wifi.constant;

/**
 * 应用使用统计的时间范围; the name is the title's prefix, as in 今日使用详情.
 */
public enum AppUsageSortConstant {
    TODAY(0, "今日"),
    YESTERDAY(1, "昨日"),
    THIS_WEEK(2, "本周"),
    MONTH(3, "本月");

    private final int value;
    private final String name;

    AppUsageSortConstant(int value, String name) {
        this.value = value;
        this.name = name;
    }

    // 未知的值按今日处理
    public static AppUsageSortConstant getSortEnum(int value) {
        // A linear scan over the four values: 2 gives THIS_WEEK, and 7 gives TODAY.
        for (AppUsageSortConstant sort : values()) {
            if (sort.value == value) {
                return sort;
            }
        }
        return TODAY;
    }

    public int sortValue() {
        return value;
    }

    public String sortValueName() {
        return name;
    }
}
