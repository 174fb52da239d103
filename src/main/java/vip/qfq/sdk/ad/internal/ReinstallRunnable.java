/*
 * Carries what a reinstall flow needs and, when run, launches the intent for a result.
 * ReinstallCheckCallback then reads context, targetPackage and listener from it to report whether
 * the package ended up installed.
 */
package vip.qfq.sdk.ad.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import vip.qfq.sdk.ad.listener.IQfqReinstallListener;
import vip.qfq.sdk.ad.outer.reinstall.ReinstallLauncher;

public final class ReinstallRunnable implements Runnable {
    public final Context context;
    public final Intent intent;
    public final String targetPackage;
    public final IQfqReinstallListener listener;

    public ReinstallRunnable(Context context, Intent intent, String targetPackage, IQfqReinstallListener listener) {
        this.context = context;
        this.intent = intent;
        this.targetPackage = targetPackage;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The context must be an Activity, or the cast throws ClassCastException.
        ReinstallLauncher.startForResult((Activity) context, intent, new ReinstallCheckCallback(this));
    }
}
