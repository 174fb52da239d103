// Stand-in for the maker's SDK: base of the external popups (content view, init, feed slot).
package vip.qfq.external_ad.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseNotifyActivity extends AppCompatActivity {
    public abstract int getLayoutId();

    public abstract void init(Intent intent);

    public void loadFeed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        init(getIntent());
        loadFeed();
    }
}
