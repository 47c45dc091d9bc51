/*
 * Starts a download of a voice file to the SD card at most once per URL at a time, using the
 * shared CurrentUserInfo.voicePathList as the set of URLs in progress. The check and the add
 * happen under that list's lock, and when the download finishes the worker removes the URL and
 * then calls the callback on its own thread.
 */
package com.pellerex.homi.common.util;

import android.content.Context;

import com.pellerex.homi.common.app.CurrentUserInfo;

public class DownLoadVoice {
	private Context mContext;
	private boolean isExist;
	public DownLoadVoice(Context context){
		this.mContext = context;
	}
	public void downLoadIng(final String FileUrl,final DownLoadCallBack callBack){
		isExist = false;
		boolean start;
		synchronized (CurrentUserInfo.voicePathList) {
			int size = CurrentUserInfo.voicePathList.size();
			for(int i = 0 ; i < size; i++){
				if(FileUrl.equals(CurrentUserInfo.voicePathList.get(i))){
					isExist = true;
				}
			}
			// Without an SD card nothing starts and the callback is never called.
			start = !isExist && UtilDevice.hasSDCard();
			if(start){
				CurrentUserInfo.voicePathList.add(FileUrl);
			}
		}
		if(start){
			new Thread(){
				public void run() {
					String fileName = UtilComm.getMD5Str(FileUrl);
					int i= UtilRes.downLoadFileToSdcard(mContext, FileUrl, "/homi/voice/", fileName);
					synchronized (CurrentUserInfo.voicePathList) {
						CurrentUserInfo.voicePathList.remove(FileUrl);
					}
					if(callBack != null){
						callBack.downLoadSuccess(i);
					}
				};
			}.start();
		}
	}
	
	public interface DownLoadCallBack{
		void downLoadSuccess(int i);
	}
}
