// Stand-in for the maker's SDK: a pass-through activity that closes at once.
package vip.qfq.external_ad.activity;

import android.app.Activity;
import android.os.Bundle;

public class MiddleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
