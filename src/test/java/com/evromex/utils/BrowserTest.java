/*
 * Drives the embedded browser through its NativeInterface calls in order: init, launch, close and
 * uninit. The main looper runs after each call so posted work completes. The browser's window is
 * found among the window manager's root views by the popup's layout, and its placement, loaded URL
 * and cleanup are read from Robolectric's WebView shadow.
 */
package com.evromex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.evromex.rumblestars.GameTest;
import com.evromex.rumblestars.NativeInterface;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The embedded browser window the engine opens over the game. */
public class BrowserTest extends GameTest {
    /** The web view's window, as added to the window manager by the popup. */
    private View browserWindow() {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View root : windows.getViews()) {
            // A root whose first child is a WebView counts as the browser window; none is found
            // once it is closed.
            if (root instanceof ViewGroup && ((ViewGroup) root).getChildAt(0) instanceof WebView) return root;
        }
        return null;
    }

    @Test
    public void theBrowserOpensAUrlInAWindowAtTheRectangleClosesAndUninits() {
        NativeInterface.JNI_initEmbeddedBrowserWindow();
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Init puts a LinearLayout as the first child of the content view.
        assertTrue(content.getChildAt(0) instanceof LinearLayout);

        // The float rectangle becomes int layout values, so x = 10.9 lands as 10, not 11.
        NativeInterface.JNI_launchEmbeddedBrowserWindow("https://example.com/news", 10.9f, 20f, 300f, 400f, false);
        idle();
        View window = browserWindow();
        assertNotNull(window);
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(10, at.x);
        assertEquals(20, at.y);
        assertEquals(300, at.width);
        assertEquals(400, at.height);
        WebView web = (WebView) ((ViewGroup) window).getChildAt(0);
        assertEquals("https://example.com/news", shadowOf(web).getLastLoadedUrl());

        NativeInterface.JNI_closeEmbeddedBrowserWindow();
        idle();
        assertNull(browserWindow());
        // Closing detaches and pauses the web view but keeps the same object, which uninit then
        // acts on.
        assertFalse(web.isAttachedToWindow());
        assertTrue(shadowOf(web).wasOnPauseCalled());

        NativeInterface.JNI_uninitEmbeddedBrowserWindow();
        idle();
        // Uninit loads about:blank into the kept web view and clears its cache and history.
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).wasClearCacheCalled());
        assertTrue(shadowOf(web).wasClearHistoryCalled());
    }
}
