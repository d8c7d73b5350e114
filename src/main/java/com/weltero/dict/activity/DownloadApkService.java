/*
 * Background service that downloads an APK named in the "apk_url" extra into Constant.SD_DOWNLOAD
 * as dict.apk, showing progress in one notification. DownLoadManager runs the transfer and calls
 * back through DownLoadListener. onStart creates the notification manager and builder that the
 * later callbacks reuse, so it must come first. On success the archive's package name and
 * signatures are checked against the installed app: a match turns the notification into an install
 * prompt, and a mismatch deletes the file. Either outcome stops the service.
 */
package com.weltero.dict.activity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.weltero.dict.R;
import com.weltero.dict.common.Constant;
import com.weltero.dict.download.DownLoadListener;
import com.weltero.dict.download.DownLoadManager;
import com.weltero.dict.download.dbcontrol.bean.SQLDownLoadInfo;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;

public class DownloadApkService extends Service implements DownLoadListener {

	/**
	 * One fixed id, so every notify replaces the previous download notification and cancel removes
	 * it.
	 */
	private static final int NOTIFICATION_ID = 0x10000;
	private static final String FILE_NAME = "dict.apk";

	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder builder;

	private DownLoadManager mDownLoadManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	@Override public void onCreate() {
		super.onCreate();
		initApkDir();
	}

	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart after the process was killed brings no intent, so no URL to download.
		if (intent != null) {
			String apkUrl = intent.getStringExtra("apk_url");
			downFile(apkUrl, FILE_NAME);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void initApkDir(){
		File destDir = new File(Constant.SD_DOWNLOAD);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
	}


	private void downFile(String apkUrl,String fileName) {

		// Created lazily and reused for later start commands within the same service instance.
		if (mDownLoadManager == null) {
			mDownLoadManager = new DownLoadManager(this);
			mDownLoadManager.setAllTaskListener(this);
			mDownLoadManager.setSupportBreakpoint(true);
		}

		// A URL the manager already knows is restarted instead of being added again; the URL also
		// serves as the task id.
		if (mDownLoadManager.getTaskInfo(apkUrl) != null) {
			mDownLoadManager.startTask(apkUrl);
		}else {
			mDownLoadManager.addTask(apkUrl, apkUrl, fileName, Constant.SD_DOWNLOAD);
		}
	}

	/**
	 * 格式化百分比
	 * @param downloadSize
	 * @param fileSize
	 * @return
	 */
	private String getPercent(long downloadSize,long fileSize){
		DecimalFormat df1 = new DecimalFormat("0.00%"); //保留2位小数
		// Float division, so a zero file size throws no ArithmeticException. Example: 512 of 2048
		// bytes gives 0.25, formatted as "25.00%".
		return df1.format((float)downloadSize / fileSize);
	}

	private  String getApplicationName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName =
				(String) packageManager.getApplicationLabel(applicationInfo);
		return applicationName;
	}


	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = getPackageManager();
		// A null result for an unparsable archive counts as a failed check, the same as a
		// different package name or missing signatures.
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals needs the same signatures in the same order; an installed app with no
			// signatures never matches.
			return installed.signatures != null && installed.signatures.length > 0
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override public void onDestroy() {
		super.onDestroy();
		stopSelf();
	}

	@Override public void onStart(SQLDownLoadInfo downLoadInfo) {
		System.out.println("开始下载文件");
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);  
		builder = new NotificationCompat.Builder(getApplicationContext(), null);

		builder.setSmallIcon(R.mipmap.ic_launcher);
		builder.setTicker("正在下载新版本");
		builder.setContentTitle(getApplicationName());
		builder.setContentText("正在下载,请稍后...");
		builder.setNumber(0);
		builder.setAutoCancel(true);
		mNotificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	@Override public void onProgress(SQLDownLoadInfo downLoadInfo, boolean isSupportBreakpoint) {
		System.out.println("文件下载中");
		long downloadSize = downLoadInfo.getDownloadSize();
		long fileSize = downLoadInfo.getFileSize();
		// Example: 512 of 2048 bytes gives 512*100/2048 = 25 on the 0 to 100 bar.
		builder.setProgress(100, (int) (downloadSize * 100.0F / fileSize), false);
		builder.setContentInfo(getPercent(downloadSize, fileSize));
		mNotificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	@Override
	public void onStop(SQLDownLoadInfo downLoadInfo, boolean isSupportBreakpoint) {
		System.out.println("文件下载停止，停止下载器");
		mNotificationManager.cancel(NOTIFICATION_ID);
	}

	@Override public void onError(SQLDownLoadInfo downLoadInfo) {
		System.out.println("文件下载失败");
		mNotificationManager.cancel(NOTIFICATION_ID);
		Toast.makeText(getApplicationContext(), "下载失败，请检查网络！", Toast.LENGTH_SHORT).show();
	}

	@Override public void onSuccess(SQLDownLoadInfo downLoadInfo) {
		System.out.println("文件下载完成");
		File apkFile = new File(downLoadInfo.getFilePath() + FILE_NAME);
		if (!isSignedLikeThisApp(apkFile)) {
			// A failed check deletes the download, so it cannot be installed from the
			// notification.
			apkFile.delete();
			mNotificationManager.cancel(NOTIFICATION_ID);
			Toast.makeText(getApplicationContext(), "安装包校验失败", Toast.LENGTH_SHORT).show();
			stopSelf();
			return;
		}
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(apkFile);
		installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
		installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Tapping the notification opens an ACTION_VIEW on the file with the APK MIME type, and
		// auto-cancel then dismisses the notification.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, installIntent, 0);
		builder.setContentText("下载完成,请点击安装");
		builder.setContentIntent(pendingIntent);
		mNotificationManager.notify(NOTIFICATION_ID, builder.build());
		stopSelf();
	}
}
