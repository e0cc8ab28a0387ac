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
    private static final String KEY_URL = "url";

    public WebViewFragment() {
    }

    /** Kept in the arguments, so the fragment the system recreates after a rotation has it too. */
    public void setUrl(String url) {
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.l_webview, container, false);
        viewContentWebView = (WebView) v.findViewById(R.id.webView);
        viewContentWebView.setWebViewClient(new WebViewClient());
        viewContentWebView.loadUrl(getArguments().getString(KEY_URL));
        return v;
    }

    @Override
    public void onDestroyView() {
        // Once another screen replaces this one, back no longer steps through its history.
        viewContentWebView = null;
        super.onDestroyView();
    }
}
