// Stand-in for the maker's SDK: the web view fragment of the SDK's pages.
package vip.qfq.sdk.ad.inner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class QfqWebViewFragment extends Fragment {
    private WebView webView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        String url = getArguments() == null ? null : getArguments().getString("url");
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }

    public WebView getWebView() {
        return webView;
    }

    public void webOnShow() {
        if (webView != null) {
            webView.evaluateJavascript("javascript:webOnShow()", null);
        }
    }

    public void webOnHide() {
        if (webView != null) {
            webView.evaluateJavascript("javascript:webOnHide()", null);
        }
    }
}
