/*
 * Robolectric tests for WebProvidedScreenDrawerActivity, started through open() with intent extras
 * for the page URL and the analytics screen. Through the WebView shadow they check what was loaded
 * and with which headers, and they check the auth cookie. Each test signs in a guest first so that
 * AppConfig holds a token to compare against.
 */
package com.obvono.learningtools.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.mcat.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import unnamed.AnalyticsKeys;
import unnamed.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class WebProvidedScreenDrawerActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * The activity is taken through its setup lifecycle (create, start, resume, visible) before it
     * is returned.
     */
    private static WebProvidedScreenDrawerActivity open(Intent intent) {
        return Robolectric.buildActivity(WebProvidedScreenDrawerActivity.class, intent).setup().get();
    }

    @Test
    public void thePageIsLoadedWithTheUsersTokenInTheHeaderAndTheCookie() throws Exception {
        stub.signInGuest();
        String page = AppConfig.getBaseUrl() + "pages/news";
        WebProvidedScreenDrawerActivity activity = open(new Intent(LearningToolsApplication.getApplicationInstance(),
                WebProvidedScreenDrawerActivity.class).putExtra("webScreenUrl", page)
                .putExtra("webScreenAnalyticsScreen", AnalyticsKeys.Screen.Nsp));
        WebView webView = activity.findViewById(R.id.appContentWebView);

        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        // The user's token is sent two ways: as a Bearer Authorization header on the load, and as
        // the vt_authentication_token cookie on the server's base URL. A package-name header goes
        // along with the header.
        assertEquals("Bearer " + AppConfig.getAuthToken(),
                shadowOf(webView).getLastAdditionalHttpHeaders().get("Authorization"));
        assertEquals(activity.getPackageName(), shadowOf(webView).getLastAdditionalHttpHeaders().get("X-App-Package"));
        assertTrue(CookieManager.getInstance().getCookie(AppConfig.getBaseUrl())
                .contains("vt_authentication_token=" + AppConfig.getAuthToken()));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void startedAsTheDrawerStartsItWithoutAPageItShowsABlankPageOfTheServersOrigin() throws Exception {
        stub.signInGuest();
        WebProvidedScreenDrawerActivity activity = open(new Intent(LearningToolsApplication.getApplicationInstance(),
                WebProvidedScreenDrawerActivity.class).putExtra("webScreenAnalyticsScreen", AnalyticsKeys.Screen.Nsp));
        WebView webView = activity.findViewById(R.id.appContentWebView);

        // With no webScreenUrl extra, the activity does not call loadUrl. It loads empty data
        // whose base URL is the server origin.
        assertEquals(AppConfig.getBaseUrl(), shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("", shadowOf(webView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void aPageLeftBeforeItLoadsLeavesNoTimerBehindToCrashTheScreen() throws Exception {
        stub.signInGuest();
        WebProvidedScreenDrawerActivity activity = open(new Intent(LearningToolsApplication.getApplicationInstance(),
                WebProvidedScreenDrawerActivity.class).putExtra("webScreenUrl", AppConfig.getBaseUrl() + "pages/news"));
        // The page fragment is detached before its load ever completes; commitNow applies the
        // detach at once instead of posting it.
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();

        // Moving the looper clock forward six seconds runs any delayed callback the page posted.
        // The screen must come through that still alive and not finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(activity.isFinishing());
    }
}
