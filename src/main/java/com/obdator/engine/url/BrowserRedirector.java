/*
 * Opens a URL in a browser app on the device and implements BrowserOpener for the URL-check flow.
 * open goes through redirectToBrowser, which first normalizes the URL. On certain Amazon Kindle
 * models it then sends a plain VIEW intent. On other devices it picks a browser with
 * findDefaultBrowser, loads that browser's activity class and starts it explicitly, falling back
 * to a class-name intent on failure. openWithHandler hands the URL and the stored Handler to
 * BrowserLauncher.
 */
package com.obdator.engine.url;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.obdator.engine.web.BrowserLauncher;
import com.obdator.engine.web.BrowserOpener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

class BrowserRedirector implements BrowserOpener {
	private Context context;
	/**
	 * Package names accepted when scanning running processes for a browser. Only membership is
	 * tested, so their order does not matter.
	 */
	private static final List BROWSER_PACKAGES = Arrays.asList(new String[] { "com.android.chrome", "com.sec.android.app.sbrowser", "com.htc.sense.browser", "com.android.browser", "com.google.android.browser"});
	private Handler handler;

	public BrowserRedirector(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void open(String url) {
		redirectToBrowser(context, url);
	}

	@Override
	public void openWithHandler(String url) {
		launchBrowserWithHandler(context, handler, url);
	}

	/**
	 * Returns false when the package manager reports that the package is not installed.
	 */
	private static boolean isPackageInstalled(Context context, String pkg) {
		boolean result = false;
		try {
			result = context.getPackageManager().getPackageInfo(pkg, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return result;
	}

	public static void launchBrowser(Context context, String url) {
		redirectToBrowser(context, url);
	}

	public static void launchBrowserWithHandler(final Context context, final Handler handler, final String url) {
		BrowserLauncher.launch(context, handler, url);
	}

	/**
	 * True only when the manufacturer is Amazon and the model is Kindle Fire or KFTT, ignoring
	 * case.
	 */
	private static boolean isKindleDevice() {
		return Build.MANUFACTURER.equalsIgnoreCase("Amazon") && (Build.MODEL.equalsIgnoreCase("Kindle Fire") || Build.MODEL.equalsIgnoreCase("KFTT"));
	}

	private static void redirectToBrowser(Context context, String url) {
		// A null or empty URL does nothing.
		if(!TextUtils.isEmpty(url)) {
			if(url.equals("about:blank")) {
				url = "http://www.vendor.example/protect/blank.htm?a=" + System.currentTimeMillis();
			} else if(!url.startsWith("http") && !url.startsWith("file:")) {
				url = "http://" + url;
			}

			Intent intent;
			if(isKindleDevice()) {
				String viewUrl = url;
				// On these Kindle models a file: URL is not opened; a script that steps back one
				// page in history is viewed instead.
				if(url.contains("file:")) {
					viewUrl = "javascript:if(window.history.length >= 1) { window.history.go(-1); }";
				}

				intent = new Intent("android.intent.action.VIEW", Uri.parse(viewUrl));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				String appPackage = context.getPackageName();
				String browserPackage = findDefaultBrowser(context, appPackage);
				// An empty package name means no known browser was found, and only a debug message
				// is logged.
				if(browserPackage.length() > 0) {
					boolean isChrome = false;
					String className;
					// Maps the package to its main activity class. Any other package, including
					// com.android.browser and com.google.android.browser, uses
					// com.android.browser.BrowserActivity. If the chosen package is this app
					// itself, the method returns without launching anything.
					switch(browserPackage) {
					case "com.android.chrome":
						isChrome = true;
						className = "com.google.android.apps.chrome.Main";
						break;
					case "com.sec.android.app.sbrowser":
						className = "com.sec.android.app.sbrowser.SBrowserMainActivity";
						break;
					case "com.htc.sense.browser":
						className = "com.htc.sense.browser.BrowserActivity";
						break;
					default:
						if(browserPackage.equals(appPackage)) {
							return;
						}

						className = "com.android.browser.BrowserActivity";
					}

					try {
						// A context that includes the browser's code lets its class loader resolve
						// the activity class. It throws NameNotFoundException when the package is
						// absent.
						Context browserContext = context.createPackageContext(browserPackage, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
						Class activityClass;
						try {
							activityClass = browserContext.getClassLoader().loadClass(className);
						} catch (ClassNotFoundException e) {
							// Only Chrome gets a second try. For other browsers the missing class
							// is rethrown to the outer handler. If both Chrome launcher classes
							// are also missing, the last ClassNotFoundException reaches the outer
							// handler.
							if(!isChrome) {
								throw e;
							}

							// Chrome: try its alternative launcher activities
							try {
								activityClass = browserContext.getClassLoader().loadClass("com.google.android.apps.chrome.document.ChromeLauncherActivity");
							} catch (ClassNotFoundException e1) {
								activityClass = browserContext.getClassLoader().loadClass("org.chromium.chrome.browser.document.ChromeLauncherActivity");
							}
						}

						intent = new Intent("android.intent.action.VIEW", Uri.parse(url), browserContext, activityClass);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The launched component is the class that was loaded above, which may be
						// an alternate class.
						intent.setComponent(new ComponentName(browserPackage, activityClass.getName()));
						intent.putExtra("com.android.browser.application_id", browserPackage);
						context.startActivity(intent);
					} catch (PackageManager.NameNotFoundException e) {
						Logger.logError("Error redirecting browser: " + e.getMessage());
						// The fallback names the class by string, and it uses the primary class
						// name even for Chrome, never an alternate one.
						launchFallbackBrowser(context, url, browserPackage, className);
					} catch (ClassNotFoundException e) {
						Logger.logError("Error redirecting browser: " + e.getMessage());
						launchFallbackBrowser(context, url, browserPackage, className);
					}
				} else {
					Logger.logDebug("Unable to redirect browser as default Android browser not present");
				}
			}
		}

	}

	private static void launchFallbackBrowser(Context context, String url, String browserPackage, String className) {
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
		intent.setClassName(browserPackage, className);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("com.android.browser.application_id", browserPackage);
		context.startActivity(intent);
	}

	/**
	 * Prefers a known browser among up to 10 package names of running processes or tasks, skipping
	 * this app. If none is found or the lookup throws, it returns the first installed package in a
	 * fixed order, starting with com.android.browser. It returns an empty string when none of them
	 * is installed.
	 */
	private static String findDefaultBrowser(Context context, String currentPackage) {
		String result;
		try {
			Iterator iterator = getRecentPackages(context, 10).iterator();
			while(iterator.hasNext()) {
				String pkg = (String)iterator.next();
				if(pkg.length() > 0 && !pkg.equals(currentPackage) && isKnownBrowser(pkg)) {
					return pkg;
				}
			}
		} catch (Exception e) {
			Logger.logException("Error getting to top activity: " + e.getMessage(), e);
		}

		if(isPackageInstalled(context, "com.android.browser")) {
			result = "com.android.browser";
		} else if(isPackageInstalled(context, "com.google.android.browser")) {
			result = "com.google.android.browser";
		} else if(isPackageInstalled(context, "com.sec.android.app.sbrowser")) {
			result = "com.sec.android.app.sbrowser";
		} else if(isPackageInstalled(context, "com.htc.sense.browser")) {
			result = "com.htc.sense.browser";
		} else if(isPackageInstalled(context, "com.android.chrome")) {
			result = "com.android.chrome";
		} else {
			result = "";
		}

		return result;
	}

	private static boolean isKnownBrowser(String pkg) {
		boolean result = false;
		Iterator iterator = BROWSER_PACKAGES.iterator();

		while(iterator.hasNext()) {
			String browserPkg = (String)iterator.next();
			if(browserPkg.equals(pkg)) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * From API 20 on, collects the package names of running app processes. On older versions it
	 * takes the top-activity package of up to maxCount running tasks.
	 */
	private static List getRecentPackages(Context context, int maxCount) {
		ArrayList pkgNames = new ArrayList();
		ActivityManager am = (ActivityManager)context.getSystemService("activity");
		int count = 0;
		if(Build.VERSION.SDK_INT >= 20) {
			List processes = am.getRunningAppProcesses();

			for(int processIndex = 0; processIndex < processes.size(); ++processIndex) {
				ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo)processes.get(processIndex);
				String[] pkgs = info.pkgList;

				for(String pkg : pkgs) {
					pkgNames.add(pkg);
					++count;
					// The count is of package names, not processes, so a process with several
					// packages can end the scan partway through its list.
					if(count >= maxCount) {
						return pkgNames;
					}
				}
			}
		} else {
			List taskInfo = am.getRunningTasks(maxCount);
			if(!taskInfo.isEmpty()) {
				Iterator taskIterator = taskInfo.iterator();

				while(taskIterator.hasNext()) {
					ActivityManager.RunningTaskInfo task = (ActivityManager.RunningTaskInfo)taskIterator.next();
					pkgNames.add(task.topActivity.getPackageName());
				}
			}
		}

		return pkgNames;
	}
}
