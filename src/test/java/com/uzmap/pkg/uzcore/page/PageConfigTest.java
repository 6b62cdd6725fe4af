/*
 * Checks PageConfig lookup and parsing on a freshly restarted core. findByUrl turns a URL inside
 * the widget root into a separate config that shares the current page's appId and features, and
 * gives null for outside URLs or null. getBaseUrl strips query and fragment except for data URLs.
 * parse reads a widget element with its preference children and fills in defaults for the start
 * URL, report flag and default event.
 */
package com.uzmap.pkg.uzcore.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.uzmap.pkg.uzcore.CoreTestSupport;
import com.uzmap.pkg.uzcore.SuperWebview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * The rules the embeddable SuperWebview and the windows rely on when they look pages up by URL.
 */
@RunWith(RobolectricTestRunner.class)
public class PageConfigTest {

    private static final String ROOT = "file:///android_asset/widget/";

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.restartCore();
    }

    @Test
    public void pagesOfTheWidgetAreFoundByUrlWithItsSettings() {
        PageConfig main = SuperWebview.getInstance().getCurrentPage();
        // The lookup returns a new config, not the current page, yet it keeps the current page's
        // appId and feature values and starts at the URL it was looked up by.
        PageConfig found = PageConfig.findByUrl(ROOT + "html/list.html");
        assertNotSame(main, found);
        assertEquals(main.appId, found.appId);
        assertEquals(ROOT + "html/list.html", found.getStartUrl());
        assertEquals("wx0000000000000001", found.getFeatureValue("wxPlus", "apiKey"));
        // Any page of the same widget root counts as contained, here its index.html.
        assertTrue(found.containsUrl(ROOT + "index.html"));

        assertNull(PageConfig.findByUrl("https://example.org/widget/index.html"));
        assertNull(PageConfig.findByUrl(null));
    }

    @Test
    public void baseUrlDropsQueryAndFragment() {
        // The base URL is cut at whichever of '?' or '#' comes first, so "#top?x" is cut at '#'.
        assertEquals(ROOT + "a.html", PageConfig.create(ROOT + "a.html?x=1#top", null).getBaseUrl());
        assertEquals(ROOT + "a.html", PageConfig.create(ROOT + "a.html#top?x", null).getBaseUrl());
        String data = "data:text/html,<p>?</p>";
        // A data URL is kept whole, even though its content holds a '?'.
        assertEquals(data, PageConfig.fromUrl(data).getBaseUrl());
    }

    @Test
    public void configPreferencesAndDefaults() throws Exception {
        // Only debug, vScrollBarEnabled, windowBackground and transition are set. The start URL
        // defaults to the base URL plus index.html, reportEnabled is true without a preference,
        // "#ff0000" becomes the opaque ARGB value 0xffff0000, and the default event is named root
        // with the start URL.
        PageConfig page = PageConfig.parse(new ByteArrayInputStream(("<widget id=\"W1\">"
                + "<preference name=\"debug\" value=\"true\"/><preference name=\"vScrollBarEnabled\" value=\"false\"/>"
                + "<preference name=\"windowBackground\" value=\"#ff0000\"/><preference name=\"transition\" value=\"none\"/>"
                + "</widget>").getBytes(StandardCharsets.UTF_8)), "file:///w/");
        assertEquals("W1", page.appId);
        assertEquals("file:///w/index.html", page.getStartUrl());
        assertTrue(page.debug);
        assertFalse(page.defaultVScroll);
        assertTrue(page.reportEnabled);
        assertEquals(0xffff0000, ((android.graphics.drawable.ColorDrawable) page.getDefaultBackground()).getColor());
        assertTrue(page.getDefaultTransition().isNone());
        assertEquals("root", page.getDefaultEvent().name);
        assertEquals("file:///w/index.html", page.getDefaultEvent().url);
    }
}
