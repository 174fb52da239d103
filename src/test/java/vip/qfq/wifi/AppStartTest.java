/*
 * Checks under Robolectric that the manifest names WifiApplication as the application and
 * MainActivity as the launcher entry. It then starts MainActivity from that launcher intent and
 * checks that the home page shows its status text, both WiFi views and the three action buttons.
 */
package vip.qfq.wifi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vip.qfq.wifi.core.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherFromManifestShowsHomePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof WifiApplication);
        // The intent comes from the package manager, not from a hand-built one, so the check
        // covers the manifest's launcher declaration itself.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs create, start, resume and visible, so the layout is inflated before the
        // lookups below.
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        for (int id : new int[]{R.id.statusTv, R.id.fakeWifiView, R.id.realWifiView, R.id.btn_accelerate,
                R.id.btn_security_check, R.id.btn_speed_measurement}) {
            assertNotNull(activity.findViewById(id));
        }
    }
}
