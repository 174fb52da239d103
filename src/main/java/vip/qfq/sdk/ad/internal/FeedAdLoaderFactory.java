/*
 * Chooses the feed ad loader for an ad config by its channel string and passes the slot, config
 * and activity straight to that loader's constructor. Null is returned when ads are switched off,
 * when the config fails the validity check, or when the channel matches none of the five known
 * values.
 */
package vip.qfq.sdk.ad.internal;

import android.app.Activity;

import vip.qfq.sdk.ad.QfqFeedAdLoader;
import vip.qfq.sdk.ad.feed.CsjFeedAdLoader;
import vip.qfq.sdk.ad.feed.CsjUnitedFeedAdLoader;
import vip.qfq.sdk.ad.feed.GdtFeedAdLoader;
import vip.qfq.sdk.ad.feed.KsFeedAdLoader;
import vip.qfq.sdk.ad.feed.OfficialFeedAdLoader;
import vip.qfq.sdk.ad.model.QfqAdInfo;
import vip.qfq.sdk.ad.model.QfqAdSlot;

public class FeedAdLoaderFactory {

    /**
     * 创建信息流广告
     */
    public static QfqFeedAdLoader createFeedLoader(QfqAdInfo adInfo, QfqAdSlot adSlot, Activity rootActivity) {

        if (!AdUtils.isAdEnabled()) {
            return null;
        }

        if (AdUtils.isValidAdInfo(adInfo)) {
            // Channel matching is exact and case-sensitive, so "GDT" or "csj " falls through to
            // the null branch.
            if (adInfo.getChannel().equals("gdt")) {
                return new GdtFeedAdLoader(adSlot, adInfo, rootActivity);

            }  else if (adInfo.getChannel().equals("csj")) {
                return new CsjFeedAdLoader(adSlot, adInfo, rootActivity);

            }  else if (adInfo.getChannel().equals("official")) {
                return new OfficialFeedAdLoader(adSlot, adInfo, rootActivity);

            }  else if (adInfo.getChannel().equals("ks")) {
                return new KsFeedAdLoader(adSlot, adInfo, rootActivity);

            }  else if (adInfo.getChannel().equals("csj_un")) {
                return new CsjUnitedFeedAdLoader(adSlot, adInfo, rootActivity);

            }  else {
                return null;
            }

        } else {
            return null;
        }
    }

}
