/*
 * Writes a crash report, then either ends the process itself or passes the crash on. The
 * constructor remembers the current default handler and puts this one in its place.
 * uncaughtException calls handleException, which fills the ordered device-info map and saves it
 * with the stack traces to a timestamped file. Its return value decides between killing the
 * process and delegating to the remembered handler. Subclasses can add product fields and receive
 * the trace text through countErr.
 */
package com.weltero.dict;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.weltero.dict.utils.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 未捕获的异常处理器
 *
 */

public class DefaultUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler mDefaultHandler;
	private final Map<String, String> mDeviceInfo;

	protected final String mDir;
	protected final DateFormat mDateFormat;
	protected final Context mApplicationContext;


	public DefaultUncaughtExceptionHandler(Context context, String dir) {
		mDir = dir;

		mApplicationContext = context.getApplicationContext();
		mDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");

		// Captured before this handler is installed, so a crash that is declined can still reach
		// the previous handler.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Insertion order keeps each section header, such as "[Device]", above its own entries in
		// the report.
		mDeviceInfo = new LinkedHashMap<String, String>();

		// Install exception handler
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// With BUILD_TYPE "release" and DEBUG false, handleException returns false. The crash then
		// goes to the remembered handler after Trace.flushLocked runs.
		if (!handleException(thread, ex)) {
			Trace.flushLocked();
			mDefaultHandler.uncaughtException(thread, ex);
		}
		else {
			try {
				// Pauses 1.5 seconds before killing the process; an interrupt only cuts the pause
				// short.
				Thread.sleep(1500);
			}
			catch (InterruptedException e) {
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(-1);
		}
	}

	protected void collectProductInfo(Map<String, String> info) {
		mDeviceInfo.put("VersionName", BuildConfig.VERSION_NAME);
		mDeviceInfo.put("VersionCode", String.valueOf(BuildConfig.VERSION_CODE));
		mDeviceInfo.put("PackageName", BuildConfig.APPLICATION_ID);
	}

	/**
	 * Try to handle the exception.
	 * <p>This method would be called before the default uncaught exception handler.</p>
	 *
	 * <p>@note: The method should be re-entrant.</p>
	 *
	 * @param thread
	 * @param ex
	 * @return
	 * Return true if you have handled the exception (the app would be terminated immediately).
	 * False for the next chain (another UncaughtExceptionHandler, or the system default).
	 */
	public boolean handleException(Thread thread, Throwable ex) {
		collectDeviceInfo();

		// Save stack trace
		saveStackTrace(ex);

		// The report is saved in every case; the result is true only for debug or non-release
		// builds.
		return (BuildConfig.DEBUG || !BuildConfig.BUILD_TYPE.equals("release"));
	}

	private void collectDeviceInfo() {
		try {
			mDeviceInfo.put("[Product]", "");
			collectProductInfo(mDeviceInfo);
		}
		catch (Exception e) {}

		mDeviceInfo.put("[Device]", "");
		Field[] fields = Build.class.getFields();
		for (Field field : fields) {
			try {
				// Build fields are static, hence the null receiver; a field whose value fails to
				// read or convert is left out.
				mDeviceInfo.put(field.getName(), field.get(null).toString());
			}
			catch (Exception e) {}
		}
	}

	protected void saveStackTrace(Throwable ex) {
		// Create stack trace with all information
		StringBuilder sb = new StringBuilder();

		// Device information
		for (Map.Entry<String, String> entry : mDeviceInfo.entrySet()) {
			sb.append(entry.getKey()).append('=').append(entry.getValue()).append("\n");
		}
		sb.append("\n[Exception]\n");

		// Exception information
		Writer writer = new StringWriter();
		PrintWriter printer = new PrintWriter(writer);
		ex.printStackTrace(printer);
		for (Throwable cause = ex.getCause(); cause != null; cause = cause.getCause()) {
			cause.printStackTrace(printer);
		}
		printer.close();

		String stackTrace = writer.toString();
		sb.append(stackTrace);

		// Names follow crash-yyyyMMdd-HHmmss.txt, so two crashes in the same second write the same
		// file and the later one replaces it.
		String fileName = "crash-" + mDateFormat.format(new Date()) + ".txt";

		// Save to SD card
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(mDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			saveStackTrace(sb, dir, fileName);
		}
		else {
			// or Save to application private storage
			saveStackTrace(sb, mApplicationContext.getFilesDir(), fileName);
		}

		countErr(stackTrace);
	}

	private void saveStackTrace(StringBuilder stackTrace, File path, String name) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(path, name));
			// Every error is swallowed here, since this runs while the app is already crashing.
			fos.write(stackTrace.toString().getBytes());
		}
		catch (Throwable e) {
		}
		finally {
			if (fos != null) {
				try {
					fos.close();
				}
				catch (Throwable e) {}
			}
		}
	}


	protected void countErr(String stackTrace) {
		
	}
}
