package app.netutil;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import lib.app.wifi.network.NetworkChecker;

public class GpsUtil {
    public static final int REQUEST_CODE = 123;

    // 申请定位权限（请求码 123，由 MainActivity 处理）
    public static void requestPermission(Activity activity, boolean fromUser) {
        if (activity == null || NetworkChecker.hasLocationPermission(activity)) {
            return;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE);
    }

    // 定位（GPS 或网络定位）是否开启
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = context == null ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return lm.isLocationEnabled();
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
