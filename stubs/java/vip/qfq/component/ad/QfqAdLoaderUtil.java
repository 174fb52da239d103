// Stand-in for the maker's SDK: the ad loader. No ad is shown; callbacks answer at once; each ask is logged.
package vip.qfq.component.ad;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import lib.app.base.listener.AdShowListener;

public class QfqAdLoaderUtil {
    public interface AdCloseListener {
        void onClose(boolean rewarded);
    }

    public static void loadInteractionAd(Activity activity, int type, String code, boolean b) {
        Log.d("QfqAdLoaderUtil", "interaction " + code);
    }

    /** No feed ad: the listener is never told onAdShow. */
    public static void loadFeedAd(Activity activity, ViewGroup container, String code, AdShowListener listener) {
    }

    /** The video closes at once, not rewarded. */
    public static void loadVideoAd(Activity activity, int type, String code, AdCloseListener listener) {
        Log.d("QfqAdLoaderUtil", "video " + code);
        listener.onClose(false);
    }

    public static void showRewardAd(Activity activity, int type, String code, AdCloseListener listener) {
        Log.d("QfqAdLoaderUtil", "reward " + code);
        listener.onClose(false);
    }
}
