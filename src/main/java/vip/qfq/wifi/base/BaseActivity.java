/*
 * Base screen that gives every subclass a shared toolbar, title, status bar colour and optional
 * background. onCreate sets the window flags and the status bar colour before the superclass runs,
 * inflates the subclass layout, wires the common views, and only then calls onContentReady.
 * Subclass setup can therefore rely on the toolbar and title already being in place. Subclasses
 * customise the screen by overriding the getters, not by changing the views directly.
 */
package vip.qfq.wifi.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import lib.app.base.util.GradientUtils;

import vip.qfq.wifi.R;

public abstract class BaseActivity extends AppCompatActivity {
    public abstract int getLayoutId();

    public abstract void onContentReady();

    public TextView titleView;
    public Toolbar toolbar;

    public boolean showsBackButton() {
        return true;
    }

    public int getToolbarColor() {
        return getResources().getColor(R.color.main_theme_color);
    }

    public int[] getBackgroundColors() {
        return null;
    }

    public String getTitleText() {
        return null;
    }


    /**
     * The layout must contain toolbarRoot, toolbar and toolbar_title, because the lookup results
     * are used without null checks.
     */
    public final void initCommonView() {
        findViewById(R.id.toolbarRoot).setBackgroundColor(getToolbarColor());

        toolbar = findViewById(R.id.toolbar);
        if (showsBackButton()) {
            enableBackNavigation();
        }

        titleView = findViewById(R.id.toolbar_title);
        if (!TextUtils.isEmpty(getTitleText())) {
            titleView.setText(getTitleText());
        }

        // One colour gives a solid background and two or more give a gradient. Either way the
        // status bar takes the first colour, which replaces the toolbar colour set in onCreate.
        int[] colors = getBackgroundColors();
        if (colors != null && colors.length > 0) {
            View root = findViewById(android.R.id.content);
            if (colors.length == 1) {
                root.setBackgroundColor(colors[0]);
            } else {
                root.setBackground(GradientUtils.createGradient(colors));
            }

            if (getWindow() != null) {
                getWindow().setStatusBarColor(colors[0]);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getToolbarColor());
        }

        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        initCommonView();
        onContentReady();
    }

    private void onBackButtonClick(View view) {
        finish();
    }

    private void onCloseButtonClick(View view) {
        finish();
    }

    /**
     * Uses the toolbar without a null check, so call it only after initCommonView has run.
     */
    public void setBackNavigationEnabled(boolean enabled) {
        if (enabled) {
            toolbar.setNavigationIcon(R.mipmap.ic_back);
            toolbar.setNavigationOnClickListener(this::onBackButtonClick);
        } else {
            toolbar.setNavigationIcon(null);
            toolbar.setNavigationOnClickListener(null);
        }
    }

    public void enableBackNavigation() {
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.mipmap.ic_back);
            toolbar.setNavigationOnClickListener(this::onCloseButtonClick);
        }
    }
}
