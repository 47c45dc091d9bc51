/*
 * Records microphone audio to an AMR file and reports progress through VoiceCallBack. init stops
 * any earlier recording, then creates and starts a MediaRecorder. It then starts a SoundThread
 * that polls the recording volume every 300 ms. The thread runs until stopRecord clears isRecord
 * or a newer init replaces it. The recorder and the flag are shared between the caller's thread
 * and the polling thread.
 */
package com.pellerex.homi.view.chat;

import android.media.MediaRecorder;

import java.io.File;

/**
 * 实现语音的录制
 *
 */
public class VoiceManager {

	private MediaRecorder instance;
	private boolean isRecord = true;

	private SoundThread mSoundThread;
	
	public interface VoiceCallBack{
		void startRecord();
		void getVoiceSound(int v);
		void prepareEnd();
		void fail();
	}

	/**
	 * 初始化recorder的参数
	 * 目前需要 录音开始、录音音量回调、录音结束、录音失败
	 */
	public void init(String VoiceFilePath,String filePaht,VoiceCallBack callBack) {
		// Stops any earlier recording first. Replacing mSoundThread below ends the previous
		// SoundThread loop.
		stopRecord();
		instance = new MediaRecorder();
		mSoundThread = new SoundThread(callBack);
		isRecord = true;

		// The output path is VoiceFilePath and filePaht joined with no separator, so one of them
		// must supply the slash.
		File file = new File(VoiceFilePath);
		if(!file.exists())
			file.mkdirs();
		try {
			File voiceFile = new File(
					VoiceFilePath
							+ filePaht);
			voiceFile.createNewFile();

			// MediaRecorder needs the source, format, encoder and output file set in this order
			// before prepare and start.
			instance.setAudioSource(MediaRecorder.AudioSource.MIC);
			instance.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			instance.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			instance.setOutputFile(voiceFile.getAbsolutePath());
			instance.prepare();
			instance.start();
			mSoundThread.start();
			callBack.startRecord();
			//prepare方法结束的时候的回调
			callBack.prepareEnd();
		} catch (Exception e) {
			// A failure at any step from file creation to start calls fail instead of startRecord
			// and prepareEnd.
			callBack.fail();
			e.printStackTrace();
		}
	}

	public void stopRecord() {
		isRecord = false;
		if (instance != null) {
			try {
				instance.stop();
				instance.release();
				instance = null;
			} catch (Exception e) {
				// If stop throws, the recorder is still released and dropped.
				instance.release();
				instance = null;
			}

		}
	}

	public class SoundThread extends Thread {
		
		VoiceCallBack mCallBack;
		
		public SoundThread(VoiceCallBack callBack) {
			super();
			mCallBack = callBack;
		}

		@Override
		public void run() {
			super.run();
			// The loop also stops when a newer init has replaced mSoundThread with another thread.
			while (isRecord && mSoundThread == this) {
				try {
					try {
						// Scales the amplitude into 0 to 9, so only loud input reports 1: 3000
						// gives 30000 / 32768 = 0, while 4000 gives 1.
						int volData = 10 * instance.getMaxAmplitude() / 32768;
						if (volData == 0) {
							mCallBack.getVoiceSound(0);
						}else{
							mCallBack.getVoiceSound(1);
						}
						sleep(300);
					} catch (NullPointerException e) {
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};

	}

}
