// Stand-in for the maker's SDK: the splash's LifecycleTracker (tracking not rebuilt; init keeps the app context).
package lib.qfq.component.splash.lifecycle;

import android.content.Context;

public class LifecycleTracker {
    public static Context appContext;

    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }
}
