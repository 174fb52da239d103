// Stand-in for the maker's SDK: the external-ad manager (home-key popup; no ads are loaded).
package vip.qfq.external_ad;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import lib.app.base.ad.AdLoader;
import lib.app.base.ad.DataLoader;
import lib.qfq.external.ad.listener.FeedAdListener;
import vip.qfq.external_ad.activity.HomeTriggerActivity;

public class QfqExternalAdManager {
    private static final QfqExternalAdManager INSTANCE = new QfqExternalAdManager();
    private final Template template = new Template();
    private Application app;
    private AdLoader adLoader;
    private DataLoader dataLoader;
    private BroadcastReceiver homeReceiver;

    public static QfqExternalAdManager getInstance() {
        return INSTANCE;
    }

    public List<String> getWhiteList() {
        return Collections.singletonList(HomeTriggerActivity.class.getName());
    }

    public synchronized void init(Application application) {
        if (app != application) {
            homeReceiver = null; // a new application (process) is armed afresh
        }
        app = application;
    }

    public void setAdLoader(AdLoader loader) {
        adLoader = loader;
    }

    public void setDataLoader(DataLoader loader) {
        dataLoader = loader;
    }

    public Template getTemplate() {
        return template;
    }

    /** Arms (once) the home-key trigger: a home-key press opens HomeTriggerActivity. */
    public synchronized void scheduleMyPop() {
        if (app == null) throw new IllegalStateException("init(Application) first");
        if (homeReceiver != null) return;
        homeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("homekey".equals(intent.getStringExtra("reason"))) {
                    context.startActivity(new Intent(context, HomeTriggerActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (Build.VERSION.SDK_INT >= 33) {
            app.registerReceiver(homeReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            app.registerReceiver(homeReceiver, filter);
        }
    }

    /** No ad: the listener hears an error at once, never onAdShow. */
    public void loadFeed(Activity activity, ViewGroup container, int width, String scene, FeedAdListener listener) {
        if (listener != null) listener.onAdError(-1, "no ad");
    }

    /** No ad: the video reports closed, not rewarded, at once. */
    public void loadVideo(Activity activity, int type, String scene, VideoListener listener) {
        if (listener != null) listener.onClose(false);
    }

    public interface VideoListener {
        void onClose(boolean rewarded);
    }

    public static class Template {
        private final Desktop desktop = new Desktop();

        public Desktop getDesktop() {
            return desktop;
        }
    }

    public static class Desktop {
        private boolean autoPlay;

        public boolean isAutoPlay() {
            return autoPlay;
        }

        public void setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
        }
    }
}
