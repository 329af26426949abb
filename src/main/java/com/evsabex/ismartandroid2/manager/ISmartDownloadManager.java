/*
 * Starts an APK download through Android's DownloadManager and later reports on it, with
 * SharedPreferences as the only state the two static methods share. downloadManager reads the
 * stored "url" and "apkname", deletes any old copy at the target path, enqueues the request and
 * saves the returned id under "downloadId". queryDownloadStatus looks up that id and returns its
 * status column. On failure it removes both the download and the saved id. Call downloadManager
 * first; until an id is saved the query filters by the default id 0.
 */
package com.evsabex.ismartandroid2.manager;

import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.iSmartApplication;

import java.io.File;

public class ISmartDownloadManager {
	/**
	 * search download status from download manager
	 * 
	 * @return int status, or 1007 when no download is found
	 */
	public static int queryDownloadStatus(iSmartApplication isapp,
			SharedPreferences sp) {

		// 1007 is the result whenever the cursor has no row, for example when no download exists
		// for the saved id.
		int st = 1007;
		Query query = new Query();
		DownloadManager downloadManager = (DownloadManager) isapp
				.getSystemService(iSmartApplication.DOWNLOAD_SERVICE);
		// Falls back to id 0 when no "downloadId" has been saved yet.
		query.setFilterById(sp.getLong("downloadId", 0));
		Cursor c = downloadManager.query(query);
		if (c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			st = status;
			switch (status) {
			case DownloadManager.STATUS_RUNNING:
				GLog.e("down", "STATUS_RUNNING");
				break;
			case DownloadManager.STATUS_FAILED:
				GLog.e("down", "STATUS_FAILED");
				// The failed download and its saved id are removed so the next query returns 1007
				// and a new download can be started; this call still returns STATUS_FAILED.
				downloadManager.remove(sp.getLong("downloadId", 0));
				sp.edit().remove("downloadId").commit();
				break;
			}
		} else {
			st = 1007;

		}
		c.close();
		return st;
	}

	/**
	 * start downloading the apk with DownloadManager
	 */
	public static void downloadManager(iSmartApplication isapp,
			SharedPreferences sp) {

		DownloadManager downloadManager = (DownloadManager) isapp
				.getSystemService(iSmartApplication.DOWNLOAD_SERVICE);
		String url = sp.getString("url", null);
		// With no stored url nothing is enqueued and any earlier "downloadId" is left as it was.
		if (url != null) {
			Uri downloadUri = Uri.parse(url);
			DownloadManager.Request request = new DownloadManager.Request(
					downloadUri);
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
					| DownloadManager.Request.NETWORK_WIFI);
			request.setAllowedOverRoaming(false);
			/**
			 * 设置文件类型
			 */
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			String mimeString = mimeTypeMap
					.getMimeTypeFromExtension(MimeTypeMap
							.getFileExtensionFromUrl(url));
			request.setMimeType(mimeString);
			/**
			 * 在通知栏中显示
			 */
			if (android.os.Build.VERSION.SDK_INT > 11) {
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			}
			request.setShowRunningNotification(true);
			request.setVisibleInDownloadsUi(true);

			
			// Removes an earlier copy at the target path before the new request is enqueued.
			File f = new File(Environment.getExternalStorageDirectory()
					.getPath()+"/iSmartAndroid/"+sp.getString("apkname", "iSmartAndroid.apk"));
			if (f.exists()) {
				f.delete();
			}
			//设置文件保存路径
			String apkname =sp.getString("apkname", "iSmartAndroid.apk");
			// An empty stored name falls back to the default file name, so the request never gets
			// a blank file name.
			if(apkname.equals("")){
				apkname="iSmartAndroid.apk";
			}
			request.setDestinationInExternalPublicDir("/iSmartAndroid/",apkname);


			request.setTitle("iSmartAndroid.apk");

			long id = downloadManager.enqueue(request);
			// Persisting the id is what lets queryDownloadStatus find this download later, even
			// from another call site.
			sp.edit().putLong("downloadId", id).commit();
		}
	}
	
}
