/*
 * Replaces a thread's crash handling: it logs the exception with the thread name, then calls the
 * application's finishActivity. The exception is not passed on to any other handler.
 */
package cn.sellelia.gzzs.common;

import android.util.Log;

import cn.sellelia.gzzs.DemoApplication;

/** Uncaught-exception handler: logs the crash, then closes the app's activities and the process. */
public class UnCeHandler implements Thread.UncaughtExceptionHandler {
	private DemoApplication application;

	public UnCeHandler(DemoApplication application) {
		this.application = application;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("UnCeHandler", "uncaught exception in " + thread.getName(), ex);
		application.finishActivity();
	}
}
