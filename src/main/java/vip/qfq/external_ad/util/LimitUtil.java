/*
 * Decides whether an external ad has hit its daily cap, using a DayNumInfo for each key that is
 * read from CacheStore or created fresh with today's date and a count of 1.
 */
package vip.qfq.external_ad.util;

import storage.local.cache.core.CacheStore;

import vip.qfq.external_ad.storage.DayNumInfo;

public class LimitUtil {
    public static boolean externalAdLimit(String key, int maxNum){
        DayNumInfo dayNumInfo = getCacheDayNumInfo(key);
        // A record from an earlier day counts as 1 today; for example, num 4 and maxNum 3 on
        // today's date return true.
        if (!dayNumInfo.date.equals(TimeUtil.getYearMonthDay())) {
            dayNumInfo.date = TimeUtil.getYearMonthDay();
            dayNumInfo.num = 1;
        }
        return dayNumInfo.num > maxNum && dayNumInfo.date.equals(TimeUtil.getYearMonthDay());
    }

    public static DayNumInfo getCacheDayNumInfo(String channel){
        Object obj = CacheStore.getInstance().get(channel);
        if(obj != null){
            return (DayNumInfo) obj;
        }
        return new DayNumInfo(TimeUtil.getYearMonthDay(), 1);
    }
}
