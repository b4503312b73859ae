/*
 * Reads the microphone at 8 kHz mono 16-bit and reports a peak level for each tick to a linked
 * VisualizerView. startRecording creates the AudioRecord on first use and starts a daemon Timer
 * that calls sample every mSamplingInterval ms. stopRecording and release end it. All four methods
 * lock this object, so a tick never reads while recording stops.
 */
package com.ralbetec.babybus.babysongfm.voicerecord.view;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.veldalin.android.fw.helper.Helper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 麦克风采样：录音期间每隔 samplingInterval 毫秒读一次 AudioRecord，把峰值音量（0-32767）交给关联的 VisualizerView
 */
public class RecordingSampler {

	private static final int SAMPLE_RATE = 8000;

	private AudioRecord mAudioRecord;
	private short[] mBuffer;
	private boolean mIsRecording = false;
	private int mSamplingInterval = 100;
	private Timer mTimer;
	private VisualizerView mVisualizerView;

	/**
	 * Only affects timers started after the call, because the period is passed to schedule in
	 * startRecording.
	 */
	public void setSamplingInterval(int samplingInterval) {
		mSamplingInterval = samplingInterval;
	}

	public void link(VisualizerView visualizerView) {
		mVisualizerView = visualizerView;
	}

	public boolean isRecording() {
		return mIsRecording;
	}

	public synchronized void startRecording() {
		if (Helper.isNull(mAudioRecord)) {
			int bufSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize);
			// getMinBufferSize returns bytes, and each 16-bit sample is two bytes, so a 1280-byte
			// minimum gives 640 shorts.
			mBuffer = new short[bufSize / 2];
		}
		// 麦克风不可用（无权限或被占用）时 AudioRecord 初始化失败，不采样
		if (AudioRecord.STATE_INITIALIZED != mAudioRecord.getState()) {
			release();
			return;
		}
		mAudioRecord.startRecording();
		mIsRecording = true;
		mTimer = new Timer(true);
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				sample();
			}
		}, 0, mSamplingInterval);
	}

	private synchronized void sample() {
		// A tick already queued when recording stops finds the flag false and returns without
		// reading.
		if (!mIsRecording) {
			return;
		}
		int read = mAudioRecord.read(mBuffer, 0, mBuffer.length);
		// The peak absolute sample becomes the level. A read that returns 0 or a negative error
		// code skips the loop and reports 0.
		int level = 0;
		for (int i = 0; i < read; i++) {
			level = Math.max(level, Math.abs(mBuffer[i]));
		}
		if (Helper.isNotNull(mVisualizerView)) {
			mVisualizerView.receive(level);
		}
	}

	public synchronized void stopRecording() {
		mIsRecording = false;
		mTimer.cancel();
		mAudioRecord.stop();
	}

	public synchronized void release() {
		// Stops first when needed, so the recorder is never released while it is recording.
		if (mIsRecording) {
			stopRecording();
		}
		if (Helper.isNotNull(mAudioRecord)) {
			mAudioRecord.release();
			mAudioRecord = null;
		}
	}
}
