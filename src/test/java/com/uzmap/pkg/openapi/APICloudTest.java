/*
 * Checks that APICloud must be initialized before get, and that initialize runs only once: a
 * second call returns the same instance and does not start the core again. reset in setUp clears
 * that state, so each test starts uninitialized.
 */
package com.uzmap.pkg.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Application;

import com.uzmap.pkg.uzcore.CoreTestSupport;
import com.uzmap.pkg.uzcore.SuperWebview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A host app's own Application starts the core through APICloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class APICloudTest {

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.reset();
    }

    @Test
    public void getBeforeInitializeThrows() {
        try {
            APICloud.get();
            fail();
        } catch (RuntimeException expected) {
            assertEquals("You must call APICloud.initialize at first!", expected.getMessage());
        }
    }

    @Test
    public void initializeTwiceStartsTheCoreOnce() {
        Application app = RuntimeEnvironment.getApplication();
        APICloud first = APICloud.initialize(app);
        SuperWebview core = SuperWebview.getInstance();
        // The first initialize resolves the current page, whose appId the test expects to be
        // A1000000000001.
        assertEquals("A1000000000001", core.getCurrentPage().appId);

        // Clearing the page lets the later null check show whether the second initialize ran
        // start-up again.
        core.clearCurrentPage();
        APICloud second = APICloud.initialize(app);
        assertSame(first, second);
        assertSame(first, APICloud.get());
        assertSame(core, SuperWebview.getInstance());
        // a second start would have resolved the page again
        assertNull(core.getCurrentPage());
    }
}
