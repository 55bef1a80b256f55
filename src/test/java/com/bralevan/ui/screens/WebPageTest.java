/*
 * Drives the web page screen under Robolectric. The first test stores a map login in GTParams,
 * picks a menu item on the home screen and builds WebPage from the intent that the home screen
 * started. It then checks the loaded URL, the desktop-style WebView settings, a single reload, and
 * that Back clears the cache including disk files. The second test starts WebPage with no URL and
 * checks that Back finishes it.
 */
package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;

import com.bralevan.Host;
import com.bralevan.R;
import com.bralevan.db.GTParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** J34: menu Find opens the map portal with the stored login, as a desktop page; Back clears the cache. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @Test
    public void findLoadsPortalInDesktopModeAndBackClearsCache() {
        Application app = Host.device();
        GTParams params = new GTParams(app);
        params.open();
        // The stored value reappears unchanged at the end of the portal URL's query, as the first
        // assertion below expects.
        params.insertRecord("mapLogin", "Username=officer&Password=secret");
        // Closed before the home screen launches, so the record is already in the database when
        // the screen starts.
        params.close();
        HomeScreen home = Host.launch().get();
        home.onOptionsItemSelected(new RoboMenuItem(17));
        // Building WebPage from the intent the home screen really started means the test sees the
        // same extras the app passes.
        ActivityController<WebPage> page = Robolectric.buildActivity(WebPage.class, shadowOf(home).getNextStartedActivity()).setup();
        WebView web = page.get().findViewById(R.id.webview);

        assertEquals("https://portal.vendor.example/mob/login.aspx?ByPasss=true&auto=true&Username=officer&Password=secret",
                shadowOf(web).getLastLoadedUrl());
        // The full user agent is the failure message, so a mismatch shows the whole string.
        assertTrue(web.getSettings().getUserAgentString(), web.getSettings().getUserAgentString().contains("(X11; Linux x86_64)"));
        assertTrue(web.getSettings().getUseWideViewPort());
        assertTrue(web.getSettings().getLoadWithOverviewMode());
        assertEquals(1, shadowOf(web).getReloadInvocations());

        page.get().onBackPressed();
        assertTrue(shadowOf(web).wasClearCacheCalled());
        assertTrue(shadowOf(web).didClearCacheIncludeDiskFiles());
    }

    /** Started without a URL, the page is left with Back all the same. */
    @Test
    public void backWithoutUrl() {
        Host.device();
        // Built without an intent, so no URL reaches the page.
        WebPage page = Robolectric.buildActivity(WebPage.class).setup().get();
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
