/*
 * Process-wide singleton that starts the app runtime and then serves pages and lifecycle events.
 * init sets up the core libraries, logging and modules, resolves which page to show, and then
 * notifies the application delegates. A page is resolved from the main config and replaced by a
 * widget page in loader mode, or by an updated page when an update exists. requestPage serves the
 * cached page or parses one on a background thread, posting the result through Scheduler. In the
 * main process the object also owns a platform bridge and a service engine; in other processes
 * both stay null, so calls that use them do nothing.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.evdavex.EvdavexCore;
import com.evdavex.ErrorTexts;
import com.evdavex.log.LogSetup;
import com.evdavex.log.LogConfig;
import com.evdavex.mam.update.UpdateEngine;
import com.evdavex.service.InfoProvider;
import com.evdavex.service.ServiceEngine;
import com.evdavex.service.ServiceSetup;
import com.evdavex.service.model.EngineEvent;
import com.evdavex.service.model.EngineMessage;
import com.evdavex.service.update.UpdateManager;
import com.evdavex.update.handler.UpdateHandler;
import com.evdavex.common.Scheduler;
import com.evdavex.util.io.FileHelper;
import com.evdavex.util.process.ProcessUtil;
import com.evdavex.util.security.CryptoCheck;
import com.evdavex.util.task.TaskManager;
import com.uzmap.pkg.ext.Extensions;
import com.uzmap.pkg.openapi.APIEventCenter;
import com.uzmap.pkg.uzapp.AppConfig;
import com.uzmap.pkg.uzapp.UidChecker;
import com.uzmap.pkg.uzcore.external.EncryptUtils;
import com.uzmap.pkg.uzcore.launch.LaunchCheck;
import com.uzmap.pkg.uzcore.net.HostManager;
import com.uzmap.pkg.uzcore.page.PageConfig;
import com.uzmap.pkg.uzcore.page.ParseCallback;
import com.uzmap.pkg.uzcore.security.SecurityKeys;
import com.uzmap.pkg.uzcore.util.HtmlBuilder;
import com.uzmap.pkg.uzcore.util.remote.RemoteProcess;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;
import com.uzmap.pkg.uzcore.uzmodule.ModuleRegistry;

import java.util.List;

public class SuperWebview {

	/**
	 * Created by getInstanceFor; getInstance throws IllegalAccessError until that has happened.
	 */
	private static SuperWebview instance;

	/**
	 * Set during init from EncryptUtils.isTrue. The parser uses it to choose between the assets
	 * and storage config error texts.
	 */
	public static boolean fromAssets = true;

	private Context context;
	/**
	 * currentPage is what requestPage hands out and may be a widget or updated page;
	 * clearCurrentPage nulls it so the next request re-parses.
	 */
	private PageConfig currentPage, mainPage;
	private SecurityKeys mCryptKeys;

	/**
	 * Filled once on first use by ensureDelegates and never reloaded afterwards.
	 */
	private List<ApplicationDelegate> delegates;
	private ModuleRegistry delegateLoader;

	/**
	 * Set before any setup work, so a second init call returns at once even if the first one threw
	 * part way through.
	 */
	private boolean initialized;
	/**
	 * Cached process info; the main-process and excluded checks throughout the class read it.
	 */
	private ProcessUtil.ProcessInfo config;
	private ServiceEngine engine;

	private SuperWebview(Context context){
		this.context = context;

		// Runs the core library's own init at construction, before init(Context) attaches the
		// context.
		EvdavexCore.init(context);
	}

	public static SuperWebview getInstance () {
		if (instance == null) {
			throw new IllegalAccessError("SuperWebview do not initialize.");
		}
		return instance;
	}

	/**
	 * Only the first caller's context is stored; later contexts are ignored until init replaces
	 * the field.
	 */
	public static SuperWebview getInstanceFor(Context context) {
		if (instance == null) {
			instance = new SuperWebview(context);
		}
		return instance;
	}

	private final void dispatchAttachBaseContext(Context context) {
		ensureDelegates();

		for(ApplicationDelegate delegate : delegates) {
			delegate.attachBaseContext(context);
		}
	}

	private void ensureDelegates() {
		if (delegates == null) {
			delegates = getDelegateLoader().getDelegates();
		}
	}

	private ProcessUtil.ProcessInfo getConfig () {
		if (config == null) {
			config = ProcessUtil.getProcessInfo(context);
		}
		return config;
	}

	/**
	 * Shared setups run in every process; the bridge, engine and core services are created only in
	 * the main process, and RemoteProcess only in the others.
	 */
	private void initModules() {
		ServiceSetup.init(this.context, getConfig());

		ScreenInfo.init(context);

		UpdateManager.init(context);

		APIEventCenter.init(context);

		Extensions.init(context);

		FileHelper.init(context);

		if (getConfig().isMainProcess()) {
			CoreServices.getInstance().init(context);

			platformBridge = UZPlatformBridge.getInstance(context);
			platformBridge.registerReceiver();

			engine = ServiceEngine.create(context, new PlatformInfoProvider());
		}

		if (!getConfig().isMainProcess()) {
			RemoteProcess.init(context);
		}
	}

	/**
	 * The fallback message page is stored in neither currentPage nor mainPage. mainPage always
	 * keeps the main page, even when a widget or updated page replaces it.
	 */
	private PageConfig resolveCurrentPage() {
		// Resolution order is main page, then the widget page in loader mode, otherwise the
		// updated page when one exists. The method never returns null.
		boolean smode = AppConfig.isSmode();
		PageConfig retPage = PageConfig.loadMainPage(smode);

		if (retPage == null) {
			// The fallback message page is not cached, so each later requestPage parses again.
			return PageConfig.fromUrl("data:" + HtmlBuilder.buildMessagePage(ErrorTexts.assetsConfigError));
		} else {
			mainPage = retPage;
			ensureDelegateLoader();
			// In loader mode retPage is still the same object as mainPage. If no widget page
			// exists, setUrl therefore also rewrites mainPage's URL to the generated widget page,
			// flagged with the encryption state.
			if (AppConfig.isLoader()) {
				PageConfig widgetPage = PageConfig.loadWidgetPage(retPage.appId, false);
				if (widgetPage != null) {
					widgetPage.appId = retPage.appId;
					retPage = widgetPage;
				} else {
					boolean isEcryp = CryptoCheck.isEncrypted(context);
					retPage.setUrl("data:" + HtmlBuilder.buildWidgetPage(retPage.appId, true, isEcryp));
				}
				currentPage = retPage;
				return retPage;
			}
			if (retPage != null) {
				// The updated page takes the main page's appId and smode, so it reports as the
				// same app.
				if (UpdateManager.hasUpdate()) {
					String mainAppId = retPage.appId;
					PageConfig updatedPage = PageConfig.loadUpdatedPage(smode);
					if (updatedPage != null) {
						retPage.smode = smode;
						updatedPage.smode = smode;
						updatedPage.appId = mainAppId;
						retPage = updatedPage;
					}
				}
			}
		}
		currentPage = retPage;
		return retPage;
	}

	public final void requestPage(ParseCallback callback) {
		// The cache is reused only when the page has a parsed document; otherwise a new parser
		// thread resolves it again.
		if((currentPage != null) && (currentPage.getDocument() != null)) {
			callback.onParsed(true, currentPage, null);
		} else {
			new ParserThread(callback).start();
		}
	}

	private final void ensureDelegateLoader() {
		if(this.delegateLoader != null) {
			return;
		}
		this.delegateLoader = ConfigLoader.loadModules(this.context);
	}

	private final void ensurePageCache() {
		if(this.mCryptKeys != null) {
			return;
		}
		this.mCryptKeys = ConfigLoader.loadSecKeystore(context);
	}

	public final void dispatchActivityCreate(Activity activity) {
		ensureDelegates();
		// appInfo is null when no page has been resolved yet; delegates receive that null.
		AppInfo appInfo = (currentPage != null) ? currentPage.getAppInfo(): null;
		for (ApplicationDelegate delegate :  delegates) {
			delegate.onActivityCreate(activity, appInfo);
		}
	}

	public final void dispatchActivityResume(Activity activity) {
		ensureDelegates();
		AppInfo appInfo = (currentPage != null) ? currentPage.getAppInfo(): null;
		for (ApplicationDelegate delegate :  delegates) {
			// Each delegate gets both overloads, the activity-only one first.
			delegate.onActivityResume(activity);
			delegate.onActivityResume(activity, appInfo);
		}
	}

	public final void dispatchActivityPause(Activity activity) {
		ensureDelegates();
		AppInfo appInfo = (currentPage != null) ? currentPage.getAppInfo(): null;
		for (ApplicationDelegate delegate :  delegates) {
			delegate.onActivityPause(activity);
			delegate.onActivityPause(activity, appInfo);
		}
	}

	public final void dispatchActivityFinish(Activity activity) {
		ensureDelegates();
		AppInfo appInfo = (currentPage != null) ? currentPage.getAppInfo(): null;
		for (ApplicationDelegate delegate :  delegates) {
			delegate.onActivityFinish(activity);
			delegate.onActivityFinish(activity, appInfo);
		}
	}

	public final void dispatchConfigurationChanged(Configuration config) {
		ensureDelegates();
		for (ApplicationDelegate delegate :  delegates) {
			delegate.onConfigurationChanged(config);
		}
	}

	public final void dispatchApplicationCreate(Context context) {
		ensureDelegates();
		AppInfo appInfo = (currentPage != null) ? currentPage.getAppInfo(): null;
		for (ApplicationDelegate delegate :  delegates) {
			// Outside the main process only delegates that report supportMulti are created.
			if(getConfig().isMainProcess() || delegate.supportMulti()){
				delegate.onApplicationCreate(context, appInfo);
			}
		}
	}

	public void sendMessage(EngineMessage message) {
		if (engine != null) {
			engine.sendMessage(message);
		}
	}

	public void sendEvent(EngineEvent event) {
		if (engine != null) {
			engine.sendEvent(event);
		}
	}

	public void clearCurrentPage () {
		currentPage = null;
	}

	public Context getContext () {
		return context;
	}

	/**
	 * SDK builds always count as enabled, regardless of the registry.
	 */
	public boolean isFeatureEnabled() {
		if (SdkChecker.isSdkBuild()) {
			return true;
		}
		return ModuleRegistry.isEnabled();
	}

	public boolean isOffline () {
		return ScreenInfo.getInstance().isVersionUnset();
	}

	/**
	 * Loader mode depends on the current page's loaded flag. Otherwise the result matches
	 * isOffline.
	 */
	public boolean isLoaded () {
		if(AppConfig.isLoader()) {
			if(currentPage != null && currentPage.loaded) {
				return true;
			}
			return false;
		}
		if(ScreenInfo.getInstance().isVersionUnset()) {
			return true;
		}
		return false;
	}

	public final String getNetworkType() {
		if (platformBridge == null) {
			return "unknown";
		}
		return platformBridge.getNetworkType();
	}

	public final String getOperatorName()
	{
		if (platformBridge == null) {
			return "unknown";
		}
		return platformBridge.getOperatorName();
	}

	public final ModuleRegistry getDelegateLoader() {
		if(delegateLoader == null) {
			ensureDelegateLoader();
		}
		return delegateLoader;
	}

	public final SecurityKeys getPageCache() {
		// In loader mode with a resolved page, keys are built per widget on each call and not
		// cached. Otherwise the keystore is loaded once and reused.
		if (AppConfig.isLoader() && currentPage != null) {
			return SecurityKeys.forWidget(currentPage.appId);
		}
		if (mCryptKeys == null) {
			ensurePageCache();
		}
		return mCryptKeys;
	}

	public PageConfig getMainPage() {
		return mainPage;
	}

	public PageConfig getCurrentPage() {
		return currentPage;
	}

	private UZPlatformBridge platformBridge;

	/**
	 * Steps run in this order: attach core, stop for excluded processes, logging, uid record,
	 * fromAssets, modules, page, delegates. Delegates therefore see the resolved page's AppInfo.
	 */
	public final void init(Context context) {
		if (this.initialized) {
			return ;
		}
		this.initialized = true;

		this.context = context;

		EvdavexCore.getInstance().attach(context);

		if (getConfig().isExcluded()) {
			return;
		}

		LogSetup.init(context);

		UidChecker.recordUid();

		fromAssets = EncryptUtils.isTrue(context);

		initModules();

		PageConfig resultPage = resolveCurrentPage();
		// Called without a null check because resolveCurrentPage always returns a page, at worst
		// the message page.
		resultPage.init(context);

		dispatchApplicationCreate(this.context);
	}

	/**
	 * Can run before init, so getConfig uses the context given to the constructor.
	 */
	public final void attachBaseContext(Context context) {
		if (getConfig().isExcluded()) {
			return;
		}

		dispatchAttachBaseContext(context);
	}

	/**
	 * Resolves the page off the calling thread and delivers the result through Scheduler.
	 */
	private class ParserThread extends Thread {
		final ParseCallback callback;

		public ParserThread(ParseCallback parse) {
			super("doParser");
			callback = parse;
		}

		private void parse () {
			PageConfig retPage = resolveCurrentPage();
			String errorText = null;
			boolean isFromCache = false;
			// A page with a document counts as success. Otherwise the page is dropped and an error
			// text is chosen: a widget-specific text in loader mode with a main page, else assets
			// or storage depending on fromAssets.
			if(retPage != null && retPage.getDocument() != null) {
				isFromCache = true;
			} else {
				if(mainPage != null && AppConfig.isLoader()) {
					errorText = ErrorTexts.widgetConfigError(mainPage.appId);
				} else {
					errorText = fromAssets ? ErrorTexts.assetsConfigError : ErrorTexts.storageConfigError;
				}
				retPage = null;
			}

			if(callback != null) {
				// Copied into locals so the anonymous Runnable can capture them.
				boolean hasData = isFromCache;
				PageConfig resolved = retPage;
				String resolvedText = errorText;
				Scheduler.post(new Runnable() {
					@Override
					public void run() {
						callback.onParsed(hasData, resolved, resolvedText);
					}
				});
			}
		}

		@Override
		public void run() {
			parse();
		}
	}

	//platform
	public final void postToPlatform(BridgeListener listener) {
		if (platformBridge == null) {
			return;
		}
		platformBridge.addListener(listener);
	}

	public final void unregisterPlatform(BridgeListener listener) {
		if (platformBridge == null) {
			return;
		}
		platformBridge.removeListener(listener);
	}

	public final void setPlatformEnabled(boolean enable) {
		if (platformBridge == null) {
			return;
		}
		platformBridge.setNetworkListening(enable);
	}

	public final void startup() {
		// Starts only when LaunchCheck allows it and the engine exists, that is, in the main
		// process.
		if (!LaunchCheck.shouldStartup()) {
			return;
		}

		if (engine == null) {
			return;
		}

		LogConfig.e("sw startupProcess.");

		engine.startup();
	}

	public final void registerUpdateHandler(UpdateHandler handler) {
		UpdateEngine.getInstance().setUpdateHandler(handler);
	}

	public final void startEngine() {
		if (engine == null) {
			return ;
		}
		engine.start();
	}

	public final void resumeEngine() {
		if (engine == null) {
			return ;
		}
		engine.resume();
	}

	public final void pauseEngine() {
		if (engine == null) {
			return;
		}
		engine.pause();
	}

	/**
	 * The bridge is nulled, so later platform calls become no-ops. The engine is destroyed but its
	 * reference is kept, so later engine calls still reach it. The scheduler then quits and
	 * pending tasks are cancelled.
	 */
	public final void destroy() {
		if (platformBridge != null) {
			platformBridge.destroy();
			platformBridge = null;
		}

		if (engine != null) {
			engine.destroy();
		}

		Scheduler.quit();

		TaskManager.getInstance().cancelAll();
	}

	private class PlatformInfoProvider extends InfoProvider {
		@Override
		public String getMamHost() {
			// A host from HostManager overrides the configured MAM host; the config value is used
			// only when it is null.
			String str = HostManager.getInstance().getHost();

			if (str == null) {
				str = AppConfig.getMamHost();
			}
			return str;
		}

		@Override
		public String getAnalysisHost() {
			// Uses the same HostManager host as the MAM lookup, so a single override redirects
			// both.
			String str = HostManager.getInstance().getHost();

			if (str == null) {
				str = AppConfig.getAnalysisHost();
			}
			return str;
		}

		@Override
		public String getAppId() {
			return AppConfig.getAppId();
		}

		@Override
		public String resolveAppId() {
			return AppConfig.resolveAppId();
		}

		@Override
		public boolean isReportEnabled() {
			// Reporting defaults to on until the main page is resolved.
			boolean reportEnabled = true;
			PageConfig page = mainPage;
			if (page != null) {
				reportEnabled = page.reportEnabled;
			}
			return reportEnabled;
		}

		@Override
		public boolean isDebug() {
			// Debug defaults to off until the main page is resolved.
			boolean debug = false;
			PageConfig page = mainPage;
			if (page != null) {
				debug = page.debug;
			}
			return debug;
		}

		@Override
		public boolean isLoader() {
			return AppConfig.isLoader();
		}

		@Override
		public boolean isFeatureActive() {
			// Active only when the feature is enabled and the version is set (not offline).
			return (SuperWebview.this.isFeatureEnabled()) && (!SuperWebview.this.isOffline());
		}

		@Override
		public String getLoaderVersion() {
			return AppConfig.getLoaderVersion();
		}

		@Override
		public String getDescriptor() {
			return AppConfig.getDescriptor();
		}
	}
}
