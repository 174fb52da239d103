// Stand-in for the maker's SDK: the base main activity hosting the app's pages.
package vip.qfq.component;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public abstract class QfqBaseMainActivity extends AppCompatActivity {
    /** Finds the page fragments the layout declares, by tag. */
    public final PageManager pageManager = new PageManager();
    public boolean featureEnabled = true;

    public abstract int getLayoutId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The pages are up: report the state once the main looper gets to it.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isFinishing() && !isDestroyed()) {
                onStateChanged(1);
            }
        });
    }

    public void setFeatureEnabled(boolean enabled) {
        featureEnabled = enabled;
    }

    public void onStateChanged(int state) {
    }

    public class PageManager {
        public Page getPage(String name) {
            return new Page(name);
        }
    }

    public class Page {
        private final String name;

        Page(String name) {
            this.name = name;
        }

        public Fragment getFragment() {
            return getSupportFragmentManager().findFragmentByTag(name);
        }
    }
}
