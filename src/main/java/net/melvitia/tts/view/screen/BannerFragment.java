/*
 * Loads a remote promotional banner page into a WebView with JavaScript enabled, and hides the
 * progress bar and shows the WebView once the page finishes loading. The initial zoom is set so
 * that a page laid out 720 pixels wide fills the width of the device's display.
 */
package net.melvitia.tts.view.screen;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import net.melvitia.tts.R;

public class BannerFragment extends Fragment {
    private WebView webview;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_banner, container,
                false);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBarTournaments);
        webview = (WebView) view.findViewById(R.id.webViewBanner);
        webview.getSettings().setJavaScriptEnabled(true);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                webview.setVisibility(View.VISIBLE);
            }
        });

        webview.setPadding(0, 0, 0, 0);
        // setInitialScale takes a percentage, which getScale works out from the display width.
        webview.setInitialScale(getScale());

        webview.loadUrl("https://crossword.example/api/tournament/promo_banner");
        return view;
    }

    /**
     * Returns display width divided by 720, times 100, with the fraction dropped. For example,
     * 1080 px gives 1.5 × 100 = 150, and 480 px gives 66.67, which becomes 66. It needs an
     * attached activity, which holds while onCreateView runs.
     */
    private int getScale(){
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        Double val = new Double(width)/new Double(720);
        val = val * 100d;
        return val.intValue();
    }
}
