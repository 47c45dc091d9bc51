package com.pellerex.homi.common.util;

import android.content.Context;

import com.pellerex.homi.common.app.CurrentUserInfo;

public class DownLoadVoice {
	private Context mContext;
	private boolean isExist;
	public DownLoadVoice(Context context){
		this.mContext = context;
	}
	/**
	 * voicePathList holds URLs currently downloading. A URL is added before the download and
	 * removed after, so a repeat call while it runs starts nothing.
	 */
	public void downLoadIng(final String FileUrl,final DownLoadCallBack callBack){
		int size = CurrentUserInfo.voicePathList.size();
		for(int i = 0 ; i < size; i++){
			if(FileUrl.equals(CurrentUserInfo.voicePathList.get(i))){
				isExist = true;
			}
		}
		if(!isExist && UtilDevice.hasSDCard()){
			new Thread(){
				public void run() {
					CurrentUserInfo.voicePathList.add(FileUrl);
					String fileName = UtilComm.getMD5Str(FileUrl);
					int i= UtilRes.downLoadFileToSdcard(mContext, FileUrl, "/homi/voice/", fileName);
					CurrentUserInfo.voicePathList.remove(FileUrl);
					if(callBack != null){
						// Runs on the worker thread, not the caller's thread.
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
