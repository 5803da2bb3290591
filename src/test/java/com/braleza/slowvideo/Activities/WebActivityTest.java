/*
 * Tests the policy screen. It loads the asset page named in AppConfig into a JavaScript-enabled
 * WebView and keeps web links inside it. Other schemes such as mailto go to an ACTION_VIEW intent,
 * load errors show as a toast without closing the screen, and the back button finishes it.
 */
package com.braleza.slowvideo.Activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braleza.slowvideo.R;
import com.braleza.slowvideo.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void showsThePolicyKeepsWebLinksHandsOthersOnToastsErrorsAndGoesBack() throws Exception {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.wvPrivacyPolicy);
        assertEquals(AppConfig.privacyPolicyUrl, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // Strips the android_asset url prefix to get the asset name, then opens it through
        // AssetManager to check that the page ships with the app.
        String page = AppConfig.privacyPolicyUrl.replace("file:///android_asset/", "");
        assertTrue(new String(activity.getAssets().open(page).readAllBytes()).contains("Privacy Policy"));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // false lets the WebView load the link itself, so no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.org/terms"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:help@example.org"));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("mailto:help@example.org", sent.getDataString());

        // The error description becomes the toast text.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "https://example.org");
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.backWeb).performClick();
        assertTrue(activity.isFinishing());
    }
}
