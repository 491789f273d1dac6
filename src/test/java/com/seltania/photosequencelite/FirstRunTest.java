/*
 * Drives FirstRun through a first install. Launching it must start HelpActivity on index.html, and
 * the help page must load that file from the assets. Once help is closed and FirstRun is paused
 * and resumed, it must start PhotoSequenceLite and finish. The second started intent is read only
 * after the resume, so the order of steps matters.
 */
package com.seltania.photosequencelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import com.seltania.photosequence.HelpActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    @Test
    public void firstInstallShowsHelpThenTheCameraScreen() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start, post-create and resume, so FirstRun has already started help
        // before the next line.
        ActivityController<FirstRun> controller = Robolectric.buildActivity(FirstRun.class, launcher).setup();
        FirstRun firstRun = controller.get();
        // getNextStartedActivity removes the intent it returns, so the later call sees only what
        // was started after this point.
        Intent help = shadowOf(firstRun).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("index.html", help.getStringExtra("requested_page_key"));

        // Robolectric does not launch the started intent itself, so HelpActivity is built here
        // from that intent.
        HelpActivity page = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        WebView webView = page.findViewById(com.seltania.photosequence.R.id.webView);
        assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());

        page.findViewById(com.seltania.photosequence.R.id.closeButton).performClick();
        // The close button must call finish(), and isFinishing is the only sign of that here.
        assertTrue(page.isFinishing());
        // Help closes and FirstRun comes back: the version is recorded, so the camera screen opens.
        controller.pause().resume();
        Intent next = shadowOf(firstRun).getNextStartedActivity();
        assertEquals(PhotoSequenceLite.class.getName(), next.getComponent().getClassName());
        assertTrue(firstRun.isFinishing());
    }
}
