package vip.qfq.sdk.ad.internal;

import android.content.Intent;
import android.content.pm.PackageInfo;

import vip.qfq.sdk.ad.outer.reinstall.InstallResultCallback;

public class ReinstallCheckCallback implements InstallResultCallback {

    public final ReinstallRunnable runnable;

    public ReinstallCheckCallback(ReinstallRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onResult(int resultCode, Intent data) {
        // resultCode and data are ignored, and the install state is read from the package manager.
        // If no package info is found, the package is reported as not installed.
        PackageInfo packageInfo = AdUtils.getPackageInfo(runnable.context, runnable.targetPackage);

        if (packageInfo != null) {
            String installedPackage = packageInfo.packageName;
            if (AdUtils.isAppInstalled(runnable.context, installedPackage)) {
                // 1 means the package is installed and 0 means it is not.
                runnable.listener.userInstall(1);
            } else {
                runnable.listener.userInstall(0);
            }
        } else {
            runnable.listener.userInstall(0);
        }
    }
}
