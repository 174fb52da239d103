/*
 * A web view fragment that tells its web content when it is shown or hidden, and can allow mixed
 * HTTP and HTTPS content. Resume, pause and hidden-state callbacks all go through updateVisible.
 * That method forwards to setFragmentVisible only when the stored visibility actually changes, so
 * the page sees one show or hide per real transition.
 */
package app.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import lib.app.base.config.SdkConfig;

import vip.qfq.component.sdk.QfqManager;
import vip.qfq.sdk.ad.inner.fragment.QfqWebViewFragment;

@SensorsDataFragmentTitle(title = "QfqCommonWebFragment")
public class CommonWebFragment extends QfqWebViewFragment {

    public static final String TAG=CommonWebFragment.class.getSimpleName();
    public boolean visible;

    /**
     * Calls webOnShow or webOnHide every time; callers that need repeated calls filtered out go
     * through updateVisible.
     */
    public void setFragmentVisible(boolean visible) {
        this.visible = visible;
        if (visible) {
            webOnShow();
        } else {
            webOnHide();
        }
    }

    public final void updateVisible(boolean visible) {
        // Example: onPause sets visibility to false and fires webOnHide. A later
        // onHiddenChanged(true) also maps to false, so it does nothing.
        if (this.visible != visible) {
            this.visible = visible;
            setFragmentVisible(visible);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        //处理HTTPS/HTTP同时支持
        SdkConfig config = QfqManager.getInstance().getConfig();
        // Runs after super.onCreateView so the web view already exists. With no config, or with
        // the flag off, the default mixed content mode is kept.
        if (config != null && config.isMixedContentAllowed()) {
            getWebView().getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hidden maps to not visible, and shown maps to visible.
        updateVisible(!hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        updateVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisible(true);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
