/*
 * Shows the privacy policy page from AppConfig in a WebView with JavaScript turned on; http and
 * https links stay inside the view, and any other scheme is handed to an ACTION_VIEW intent. Load
 * errors appear as a short toast, and the back icon finishes the activity.
 */
package com.braleza.slowvideo.Activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.braleza.slowvideo.R;
import com.braleza.slowvideo.utils.AppConfig;

public class WebActivity extends Activity {


    ImageView backButton;
    private WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = findViewById(R.id.wvPrivacyPolicy);
        backButton = findViewById(R.id.backWeb);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.this.finish();

            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load web links itself; everything else is sent
                // out as an ACTION_VIEW intent and reported as handled.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                // Otherwise allow the OS to handle it
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Shows this error's description as a short toast; the WebView stays on whatever
                // it had loaded.
                Toast.makeText(WebActivity.this, description, Toast.LENGTH_SHORT).show();
            }
        });
        webView.loadUrl(AppConfig.privacyPolicyUrl);

    }
}
