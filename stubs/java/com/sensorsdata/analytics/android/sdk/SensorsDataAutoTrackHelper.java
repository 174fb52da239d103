// Stand-in for the Sensors Data analytics SDK: click tracking, a no-op (no tracking rebuilt).
package com.sensorsdata.analytics.android.sdk;

import android.view.View;

public class SensorsDataAutoTrackHelper {
    public static void trackViewOnClick(View view) {
    }
}
