package com.fenrelor.snapdownloader.app.ui.browser.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    private static final String SEARCH = "http://www.google.com/search?q=%s";

    @Test
    public void addressBarTextBecomesAUrlOrASearch() {
        assertEquals("https://example.com/a?b=1", UrlUtils.smartUrlFilter("https://example.com/a?b=1", true, SEARCH));
        assertEquals("http://example.com/", UrlUtils.smartUrlFilter(" example.com ", true, SEARCH));
        assertEquals("http://www.google.com/search?q=cute+cats", UrlUtils.smartUrlFilter("cute cats", true, SEARCH));
        assertNull(UrlUtils.smartUrlFilter("cute cats", false, SEARCH));
    }

    @Test
    public void browserOwnPagesAreSpecial() {
        assertTrue(UrlUtils.isSpecialUrl("about:blank"));
        assertTrue(UrlUtils.isSpecialUrl("data:text/html,hi"));
        assertFalse(UrlUtils.isSpecialUrl("https://example.com"));
        assertTrue(UrlUtils.isStartPageUrl(UrlUtils.START_PAGE_URL));
        assertFalse(UrlUtils.isStartPageUrl("https://example.com"));
    }
}
