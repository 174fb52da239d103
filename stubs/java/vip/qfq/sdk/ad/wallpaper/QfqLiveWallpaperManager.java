// Stand-in for the maker's SDK: opens the system live-wallpaper chooser.
package vip.qfq.sdk.ad.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.util.Log;

public class QfqLiveWallpaperManager {
    private static final QfqLiveWallpaperManager INSTANCE = new QfqLiveWallpaperManager();

    public static QfqLiveWallpaperManager getInstance() {
        return INSTANCE;
    }

    public void openLiveWallpaper(Activity activity, int requestCode) {
        try {
            activity.startActivityForResult(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), requestCode);
        } catch (Exception e) {
            Log.e("QfqLiveWallpaper", "no chooser", e);
        }
    }
}
