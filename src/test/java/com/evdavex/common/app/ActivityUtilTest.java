package com.evdavex.common.app;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityUtilTest {

	@Test
	public void activityFoundThroughWrappers() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertSame(activity, ActivityUtil.getActivity(new ContextThemeWrapper(activity, 0)));
		assertNull(ActivityUtil.getActivity(RuntimeEnvironment.getApplication()));
		assertNull(ActivityUtil.getActivity(null));
	}
}
