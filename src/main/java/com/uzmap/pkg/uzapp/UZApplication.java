/*
 * Application subclass that forwards base-context attachment, configuration changes and onCreate
 * to a SuperWebview core obtained in the constructor. It installs MultiDex first when needed.
 * getResources rebuilds the configuration from defaults on its first call and returns that cached
 * object afterwards.
 */
package com.uzmap.pkg.uzapp;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.multidex.MultiDex;

import com.evdavex.common.util.ReflectUtil;
import com.uzmap.pkg.uzcore.SuperWebview;

import java.util.Locale;

public class UZApplication extends Application{
	
	private SuperWebview core;
	
	private Resources cachedResources;
	
	public UZApplication() {
		core = SuperWebview.getInstanceFor(this);
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		if (ReflectUtil.isMultiDexNeeded()) {
			MultiDex.install(this);
		}
		// The core gets the base context only after MultiDex is installed, so classes from
		// secondary dex files are loadable by then.
		core.attachBaseContext(base);
	}
	
	@Override
	public Resources getResources() {
		// Cached after the first call, so later calls skip the configuration reset.
		if (cachedResources != null) {
			return cachedResources;
		}
		
		Resources res = super.getResources();
		Configuration config = new Configuration();
		// Starting from defaults resets fields such as font scale; a null locale is then filled
		// with the JVM default locale.
		config.setToDefaults();
		if (config.locale == null) {
			config.locale = Locale.getDefault();
		}
		res.updateConfiguration(config, res.getDisplayMetrics());
		cachedResources = res;
		return res;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		core.dispatchConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		core.init(this);
	}
}
