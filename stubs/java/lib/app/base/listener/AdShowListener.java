// Stand-in for the maker's SDK: the ad show listener (told onAdShow when an ad shows; never, here).
package lib.app.base.listener;

public class AdShowListener {
    public void onAdShow() {
    }
}
