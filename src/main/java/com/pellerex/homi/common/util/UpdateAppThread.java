/*
 * Runs off the UI thread. It downloads the package from the given URL into the homi folder on
 * external storage and clears CurrentUserInfo.isDownLoadApp whatever the outcome. It then posts
 * installApk with the file path back to the activity's UI thread.
 */
package com.pellerex.homi.common.util;

import android.app.Activity;

import com.pellerex.homi.common.app.CurrentUserInfo;

/**
 * 下载新版本安装包（地址来自登录结果的upgradeSource），下载完成后打开安装界面
 */
public class UpdateAppThread extends Thread {

	private Activity mActivity;
	private String mUpgradeUrl;

	public UpdateAppThread(Activity activity, String upgradeUrl) {
		mActivity = activity;
		mUpgradeUrl = upgradeUrl;
	}

	@Override
	public void run() {
		// The last path segment becomes the file name; a URL ending in "/" gives "" and falls back
		// to "homi.apk".
		String fileName = mUpgradeUrl.substring(mUpgradeUrl.lastIndexOf("/") + 1);
		if (fileName.length() == 0) {
			fileName = "homi.apk";
		}
		UtilRes.downLoadFileToSdcard(mActivity, mUpgradeUrl, "/homi/", fileName);
		CurrentUserInfo.isDownLoadApp = false;
		// 下载失败时文件不存在，installApk会提示下载失败
		final String saveFile = UtilRes.getFilePath("/homi/" + fileName);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UtilComm.installApk(mActivity, saveFile);
			}
		});
	}
}
