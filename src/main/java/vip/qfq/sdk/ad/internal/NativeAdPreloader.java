/*
 * Preloads one mediation native express ad, renders it off-screen and keeps it for a later
 * one-time take. preload reads the preload config and builds a slot, load waits for the mediation
 * config if needed, startLoad requests one ad, and bindAndRender caches it only after rendering
 * succeeds. The loading flag is shared by these steps and keeps a second load from starting while
 * one is in progress. cachedAds holds at most one ad per ad id, and a newer render replaces the
 * older one.
 */
package vip.qfq.sdk.ad.internal;

import android.content.Context;
import android.view.View;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;
import com.bytedance.msdk.api.TTVideoOption;
import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.bytedance.msdk.api.nativeAd.TTNativeAdLoadCallback;
import com.bytedance.msdk.api.nativeAd.TTNativeExpressAdListener;
import com.bytedance.msdk.api.nativeAd.TTUnifiedNativeAd;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import vip.qfq.sdk.ad.model.QfqAdInfo;
import vip.qfq.sdk.ad.model.QfqAdSlot;

public class NativeAdPreloader {

    private static volatile NativeAdPreloader instance;

    /**
     * Keyed by ad id, each value pairing an ad with the time it was rendered.
     */
    private Map<String, CachedNativeAd> cachedAds = new ConcurrentHashMap<>();

    /**
     * Lazily creates the shared instance with double-checked locking on the volatile field.
     */
    public static NativeAdPreloader getInstance() {
        if (instance == null) {
            synchronized (VideoAdPreloader.class) {
                if (instance == null) {
                    instance = new NativeAdPreloader();
                }
            }
        }
        return instance;
    }


    /**
     * 预缓存原生广告
     */
    public void preload(Context context, int acceptedWidth) {

        // 从缓存中获取需要预请求的广告配置数据
        QfqAdInfo adInfo = AdInfoCache.getChannelAdInfo("csj_un_preload", "csj_un", 0);

        if (adInfo == null || AdUtils.isEmpty(adInfo.getAdId())) {
            return;
        }

        // The accepted width becomes the slot width and the height is 0. startLoad later passes
        // that width through AdSizeUtil.dp2px as the image width and keeps the height at 0.
        QfqAdSlot adSlot = new QfqAdSlot.Builder()
                .adCode("csj_un_preload")
                .adViewAcceptedSize(acceptedWidth, 0)
                .build();

        load(context, adSlot, adInfo);
    }

    //*********************************  原生广告 ************************************/

    private boolean loading = false;
    private TTUnifiedNativeAd nativeAd;

    /**
     * Calls made while a load is in flight, or waiting for the mediation config, are dropped. The
     * application context is passed on so the pending load does not hold the caller's context.
     */
    public void load(final Context context, final QfqAdSlot slot, final QfqAdInfo info) {
        if (loading) {
            return;
        }
        loading = true;

        if (TTMediationAdSdk.configLoadSuccess()) {
            startLoad(context.getApplicationContext(), slot, info);
        } else {
            TTMediationAdSdk.registerConfigCallback(new TTSettingConfigCallback() {
                @Override
                public void configLoad() {
                    startLoad(context.getApplicationContext(), slot, info);
                }
            });
        }
    }

    private void startLoad(Context context, QfqAdSlot slot, final QfqAdInfo info) {
        // Cleared on an empty result, on a load failure, on a render failure, or once the ad renders
        // and is cached.
        loading = true;

        nativeAd = new TTUnifiedNativeAd(context, info.getAdId());

        TTVideoOption ttVideoOption = VideoOptions.getDefault();

        // Style type 1 with one ad requested, and only the first ad of the result is used.
        AdSlot adSlot = new AdSlot.Builder()
                .setTTVideoOption(ttVideoOption)
                .setAdStyleType(1)
                .setImageAdSize(AdSizeUtil.dp2px(context, slot.getAdWidth()), 0)
                .setAdCount(1)
                .build();

        nativeAd.loadAd(adSlot, new TTNativeAdLoadCallback() {
            @Override
            public void onAdLoaded(List<TTNativeAd> list) {
                if (list == null || list.size() <= 0) {
                    loading = false;
                    return;
                }

                // Only the first ad is kept. loading stays set until its render finishes, so
                // another load cannot start meanwhile.
                TTNativeAd ttNativeAd = list.get(0);

                bindAndRender(ttNativeAd, info);
            }

            @Override
            public void onAdLoadedFial(AdError adError) {
                loading = false;
            }
        });
    }

    /**
     * 获取缓存的原生广告
     */
    public TTNativeAd takeCachedAd(QfqAdInfo adInfo) {
        if (adInfo == null) {
            return null;
        }

        String adId = adInfo.getAdId();

        if (AdUtils.isEmpty(adId)) {
            return null;
        }

        if (!cachedAds.containsKey(adId)) {
            return null;
        }

        CachedNativeAd cachedAd = cachedAds.get(adId);

        // An entry is valid for 40 minutes (2,400,000 ms) after render: cached at t and taken at t
        // + 41 min, null is returned. A missing, null or expired entry all yield null.
        TTNativeAd result = null;

        // 验证缓存是否过期，40分钟过期
        if (cachedAd != null && System.currentTimeMillis() - cachedAd.getTimestamp() <= 40 * 60 * 1000L) {
            result = cachedAd.getAd();
        }

        // 删除缓存，缓存一次后就失效
        cachedAds.remove(adId);

        return result;
    }

    // 绑定监听器并渲染
    private void bindAndRender(final TTNativeAd ad, final QfqAdInfo adInfo) {
        // Only the render callbacks act: success caches the ad and clears loading, and failure
        // only clears loading. Click and show need no action here.
        ad.setTTNativeAdListener(new TTNativeExpressAdListener() {

            @Override
            public void onAdClick() {
                // 广告点击时触发
            }

            @Override
            public void onAdShow() {
                // 广告展示时触发
            }

            @Override
            public void onRenderSuccess(View view, float v, float v1) {
                // 渲染成功时触发
                cacheAd(adInfo.getAdId(), ad);
                loading = false;
            }

            @Override
            public void onRenderFail(View view, String s, int i) {
                // 渲染失败时触发
                loading = false;
            }

        });

        // The listener is set first, so a render result reaches it even if the SDK reports it
        // synchronously.
        ad.render();
    }

    private void cacheAd(String adId, TTNativeAd ad) {
        // The timestamp is taken at render success, so the 40-minute window in takeCachedAd runs
        // from then and not from the request.
        CachedNativeAd cachedAd = new CachedNativeAd(ad, System.currentTimeMillis());
        cachedAds.put(adId, cachedAd);
    }

    /**
     * Pairs a rendered ad with the epoch-millisecond time it was cached.
     */
    public class CachedNativeAd {
        private TTNativeAd ad;
        private long timestamp;

        public CachedNativeAd(TTNativeAd ad, long timestamp) {
            this.ad = ad;
            this.timestamp = timestamp;
        }

        public TTNativeAd getAd() {
            return ad;
        }

        public long getTimestamp() {
            return timestamp;
        }

    }



}
