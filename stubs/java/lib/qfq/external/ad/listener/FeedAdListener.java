// Stand-in for the maker's SDK: feed-ad callbacks.
package lib.qfq.external.ad.listener;

public interface FeedAdListener {
    void onAdError(int code, String msg);

    void onAdShow();
}
