/*
 * Drives the voice engine's Poll at a fixed pace. A background thread sleeps 300 ms, posts a
 * message and repeats without end, since an interrupt is only printed. The Handler delivers each
 * message on the Looper of the thread that created this object, where Poll runs if an engine
 * instance exists. Start starts the thread at most once.
 */
package org.cocos2dx.gvoice;

import android.os.Handler;
import android.os.Message;

import com.gcloudsdk.gcloud.voice.GCloudVoiceEngine;

public class GVoicePoll extends Thread {
	private static final int GVOICE_MSG_POLL = 1;
	private boolean isStarted = false;

	@Override
	public void run() {
		while (true) {
			try {
				Thread.sleep(300);
				Message msg = new Message();
				msg.what = GVOICE_MSG_POLL;
				handler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			GCloudVoiceEngine engine = GCloudVoiceEngine.getInstance();
			switch (msg.what) {
				case GVOICE_MSG_POLL:
					if (engine != null) {
						engine.Poll();
					}
					break;
			}
		}
	};

	public void Start() {
		if (!this.isStarted) {
			this.isStarted = true;
			super.start();
		}
	}
}
