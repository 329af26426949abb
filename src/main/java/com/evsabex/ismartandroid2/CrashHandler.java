package com.evsabex.ismartandroid2;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records uncaught exceptions: the stack trace and device facts go to the log and to
 * &lt;filesDir&gt;/crash/crash-&lt;time&gt;.log, then the exception is handed to the handler that
 * was installed before (normally the system one, which ends the process).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	public static final String CRASH_DIR = "crash";

	private static CrashHandler instance;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/** Installs this handler once; later calls only update the context. */
	public void init(Context context, Application application) {
		mContext = application != null ? application : context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			String report = buildReport(thread, ex);
			GLog.e(TAG, report);
			saveReport(report);
		} catch (Throwable t) {
			// never let the report itself hide the original crash
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private String buildReport(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		if (mContext != null) {
			pw.println("app: " + mContext.getPackageName() + " " + SystemUtil.getAppVersionName(mContext));
		}
		pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + " sdk " + Build.VERSION.SDK_INT);
		pw.println("thread: " + thread.getName());
		ex.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	private void saveReport(String report) throws Exception {
		if (mContext == null) {
			return;
		}
		File dir = new File(mContext.getFilesDir(), CRASH_DIR);
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".log";
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		try {
			out.write(report.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
