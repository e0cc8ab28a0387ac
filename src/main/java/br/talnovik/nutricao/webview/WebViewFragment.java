package br.talnovik.nutricao.webview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.talnovik.nutricao.R;

/**
 * Shows a web page and keeps the links it follows inside the same view. The view is static so
 * that the main screen's back key can step back in its history.
 */
public class WebViewFragment extends Fragment {

    public static WebView viewContentWebView;
    private String url;

    public WebViewFragment() {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.l_webview, container, false);
        viewContentWebView = (WebView) v.findViewById(R.id.webView);
        viewContentWebView.setWebViewClient(new WebViewClient());
        viewContentWebView.loadUrl(url);
        return v;
    }

    @Override
    public void onDestroyView() {
        // Once another screen replaces this one, back no longer steps through its history.
        viewContentWebView = null;
        super.onDestroyView();
    }
}
