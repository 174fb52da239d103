/*
 * Preloads and caches mediation reward and full-screen video ads, and also loads them on demand
 * for a caller. Every load goes through dispatchLoad onto SerialExecutor, which feeds one task at
 * a time to a single-thread pool. Ad type 4 means reward and 5 means full-screen video. With no
 * callback, a cached and ready ad is stored per ad id for a one-time take; with a callback, the ad
 * is handed over instead. The executor is created by the first getInstance call, so loads rely on
 * the instance having been obtained that way.
 */
package vip.qfq.sdk.ad.internal;

import android.app.Activity;
import android.os.Handler;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTVideoOption;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAd;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAdLoadCallback;
import com.bytedance.msdk.api.reward.TTRewardAd;
import com.bytedance.msdk.api.reward.TTRewardedAdLoadCallback;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import vip.qfq.sdk.ad.core.QfqSdkManager;
import vip.qfq.sdk.ad.listener.AdCallback;
import vip.qfq.sdk.ad.listener.FullVideoAdCallback;
import vip.qfq.sdk.ad.listener.RewardAdCallback;
import vip.qfq.sdk.ad.model.QfqAdInfo;
import vip.qfq.sdk.ad.model.QfqAdSlot;

/**
 * 用于预缓存激励视频广告和全屏视频广告
 */
public class VideoAdPreloader {

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "QfqUnitedVideoMyDownloadManager #" + counter.getAndIncrement());
        }
    };
    /**
     * Bounded to 128 waiting tasks, and a submit beyond that is rejected by the pool's default
     * policy with RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(128);
    /**
     * One core thread and one maximum thread, so tasks run one after another. The 1-second
     * keep-alive applies only to threads above the core size, and there are none.
     */
    public static final Executor downloadExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, workQueue, threadFactory);

    private static volatile VideoAdPreloader instance;

    /**
     * Preloaded reward ads by ad id, filled only when a load has no callback, with fullVideoAds
     * following the same rule.
     */
    private Map<String, TTRewardAd> rewardAds = new ConcurrentHashMap<>();
    private Map<String, TTFullVideoAd> fullVideoAds = new ConcurrentHashMap<>();

    public static VideoAdPreloader getInstance() {
        if (instance == null) {
            synchronized (VideoAdPreloader.class) {
                if (instance == null) {
                    instance = new VideoAdPreloader();
                    // The serial executor is created together with the instance, and dispatchLoad
                    // uses it.
                    executor = new SerialExecutor();
                }
            }
        }
        return instance;
    }

    /**
     * 延迟1秒预缓存联合投放激励视频广告
     */
    public void scheduleUnitedPreload() {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                preloadUnited();
            }
        }, 1000);
    }


    /**
     * 预缓存联合投放激励视频广告
     */
    private void preloadUnited() {

        // 从缓存中获取需要预请求的广告配置数据
        QfqAdInfo adInfo = AdInfoCache.getAdInfo("united_preload", 4);

        if (adInfo == null || AdUtils.isEmpty(adInfo.getAdId())) {
            return;
        }

        // Falls back to a fixed user id when none is set, and loadReward does the same lookup
        // again.
        String userId = QfqSdkManager.getInstance().getUserId();
        if (AdUtils.isEmpty(userId)) {
            userId = "userId123";
        }

        QfqAdSlot adSlot = new QfqAdSlot.Builder()
                .adCode("united_preload")
                .adViewAcceptedSize(1080, 1920)
                .userId(userId)
                .build();

        // No activity and no callback: type 4 goes through loadReward, which takes its activity
        // from QfqSdkManager, and the result is cached.
        dispatchLoad(null, adSlot, adInfo, 4, null);
    }


    /**
     * Assigned in getInstance and null until then.
     */
    public static Executor executor;


    // 按提交顺序逐个执行任务
    public static class SerialExecutor implements Executor {
        /**
         * Wrapped tasks waiting their turn, guarded by this executor's lock through the
         * synchronized methods. activeTask is the one now handed to the pool, or null when idle.
         */
        public final ArrayDeque<Runnable> taskQueue = new ArrayDeque<>();
        public Runnable activeTask;

        private SerialExecutor() {
        }

        public synchronized void scheduleNext() {
            // Polls the next task. When the queue is empty, activeTask becomes null, so the next
            // execute call starts the chain again.
            if ((activeTask = taskQueue.poll()) != null) {
                downloadExecutor.execute(activeTask);
            }
        }

        @Override
        public synchronized void execute(final Runnable command) {
            // Each command is wrapped so that the next queued task is scheduled even if the
            // command throws. Example: submit A then B; A starts at once because activeTask is
            // null, B waits, and A's finally block hands B to the pool.
            taskQueue.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        command.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            if (activeTask == null) {
                scheduleNext();
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // 加载广告，支持加载全屏视频广告、激励视频广告
    ///////////////////////////////////////////////////////////////////////////

    public void loadAd(Activity activity, QfqAdSlot adSlot, QfqAdInfo adInfo, int adType, AdCallback adCallback) {

        if (adInfo != null) {
            dispatchLoad(activity, adSlot, adInfo, adType, adCallback);
        }
    }

    /**
     * Types other than 4 and 5 do nothing. The load call itself runs on the download thread, and
     * its results arrive through the SDK callbacks.
     */
    private void dispatchLoad(
            final Activity activity,
            final QfqAdSlot slot,
            final QfqAdInfo info,
            final int type,
            final AdCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (type == 4) {
                    loadReward(slot, info, callback);
                } else if (type == 5) {
                    loadFullVideo(activity, slot, info, callback);
                }
            }
        });
    }


    ///////////////////////////////////////////////////////////////////////////
    // 加载全屏视频广告
    ///////////////////////////////////////////////////////////////////////////


    private void loadFullVideo(Activity activity, final QfqAdSlot adSlot, final QfqAdInfo adInfo, final AdCallback callback) {

        final TTFullVideoAd ad = new TTFullVideoAd(activity, adInfo.getAdId());

        TTVideoOption ttVideoOption = VideoOptions.getDefault();

        String userId = QfqSdkManager.getInstance().getUserId();
        if (AdUtils.isEmpty(userId)) {
            userId = "userId123";
        }

        // Orientation 0 in the slot maps to 1 for the SDK and any other value maps to 2. The
        // reward name and amount are fixed.
        AdSlot slot = new AdSlot.Builder()
                .setTTVideoOption(ttVideoOption)
                .setRewardName("金币")
                .setRewardAmount(3)
                .setUserID(userId)
                .setMediaExtra("media_extra")
                .setOrientation(adSlot.getOrientation() == 0 ? 1 : 2)
                .build();

        ad.loadFullAd(slot, new TTFullVideoAdLoadCallback() {
            @Override
            public void onFullVideoAdLoad() {
                //广告数据加载成功，但不一定可播放
            }

            @Override
            public void onFullVideoCached() {

                // With no callback this is a preload: the ad is stored only if isReady, replacing
                // any earlier ad under the same id. With a callback, the callback must be a
                // FullVideoAdCallback or the cast throws.
                if (callback == null) {
                    if (ad.isReady()) {
                        fullVideoAds.put(adInfo.getAdId(), ad);
                    }

                } else {
                    ((FullVideoAdCallback) callback).onAdLoaded(ad);
                }
            }

            @Override
            public void onFullVideoLoadFail(AdError adError) {

                // Failure is reported with the fixed code 11500 whatever the SDK error was, and
                // preloads fail silently.
                if (callback != null) {
                    ((FullVideoAdCallback) callback).onAdError(11500, "全屏广告异常");
                }
            }
        });
    }

    /**
     * Returns the cached full-screen ad and removes it, so each cached ad is handed out at most
     * once. Returns null when the info, id or entry is missing or the id is empty.
     */
    public TTFullVideoAd takeFullVideoAd(QfqAdInfo adInfo) {

        String adId = null;

        if (adInfo == null
                || (adId = adInfo.getAdId()) == null
                || adId.equals("")
                || !fullVideoAds.containsKey(adId)
                ) {
            return null;
        }

        TTFullVideoAd ad = fullVideoAds.get(adId);

        fullVideoAds.remove(adId);

        return ad;
    }

    /**
     * Type 4 clears a reward entry and type 5 a full-screen entry. Other types and empty ids are
     * ignored.
     */
    public void removeCached(String adId, int adType) {
        if (AdUtils.isEmpty(adId)) {
            return;
        }

        if (adType == 4) {
            if (rewardAds.containsKey(adId)) {
                rewardAds.remove(adId);
            }

        } else if (adType == 5) {
            if (fullVideoAds.containsKey(adId)) {
                fullVideoAds.remove(adId);
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    //  加载激励视频广告
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 加载激励视频广告
     */
    private void loadReward(final QfqAdSlot adSlot, final QfqAdInfo adInfo, final AdCallback callback) {

        // The ad is built on QfqSdkManager's activity rather than a caller's, so preloads need no
        // activity argument.
        final TTRewardAd ad = new TTRewardAd(QfqSdkManager.getInstance().getActivity(), adInfo.getAdId());

        // Reward videos load muted with app volume 0, unlike full-screen video, which uses
        // VideoOptions.getDefault.
        TTVideoOption ttVideoOption = new TTVideoOption.Builder()
                .setMuted(true)
                .setAdmobAppVolume(0.f)
                .build();

        String userId = QfqSdkManager.getInstance().getUserId();
        if (AdUtils.isEmpty(userId)) {
            userId = "userId123";
        }

        AdSlot slot = new AdSlot.Builder()
                .setTTVideoOption(ttVideoOption)
                .setRewardName("金币")
                .setRewardAmount(3)
                .setUserID(userId)
                .setMediaExtra("media_extra")
                .setOrientation(adSlot.getOrientation() == 0 ? 1 : 2)
                .build();

        ad.loadRewardAd(slot, new TTRewardedAdLoadCallback() {
            @Override
            public void onRewardVideoLoadFail(AdError adError) {

                // The SDK error code and message are passed on when present, else the fixed code
                // 11400.
                if (callback != null) {
                    if (adError != null) {
                        ((RewardAdCallback) callback).onAdError(adError.code, adError.message);

                    } else {
                        ((RewardAdCallback) callback).onAdError(11400, "激励视频异常");
                    }
                }

            }

            @Override
            public void onRewardVideoAdLoad() {
                //广告数据加载成功，但不一定可播放
            }

            @Override
            public void onRewardVideoCached() {

                // Same preload-or-deliver rule as the full-screen load, except that the callback
                // must be a RewardAdCallback.
                if (callback == null) {
                    if (ad.isReady()) {
                        rewardAds.put(adInfo.getAdId(), ad);
                    }

                } else {
                    ((RewardAdCallback) callback).onAdLoaded(ad);
                }
            }
        });
    }

    /**
     * One-time take: the entry is removed on success, so a second call with the same id returns
     * null until the next preload caches one.
     */
    public TTRewardAd takeRewardAd(QfqAdInfo adInfo) {

        if (adInfo == null) {
            return null;
        }

        String adId = adInfo.getAdId();

        if (AdUtils.isEmpty(adId)
                || !rewardAds.containsKey(adId)) {
            return null;
        }

        TTRewardAd ad = rewardAds.get(adId);

        rewardAds.remove(adId);

        return ad;
    }







}
