/*
 * Plays DTMF key tones and short vibrations for the dial pad. resume creates the tone generator
 * and pause releases it, so tones sound only between those two calls. Outside that window,
 * giveFeedback is silently skipped.
 */
package com.obmebex.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

// Key tones and vibration of the dial pad.
public class DialingFeedback {

	private final Context context;
	private final int stream;
	private ToneGenerator toneGenerator;

	public DialingFeedback(Context context, boolean inCall) {
		this.context = context;
		stream = inCall ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_DTMF;
	}

	public void resume() {
		if (toneGenerator == null)
			toneGenerator = new ToneGenerator(stream, 80);
	}

	public void pause() {
		if (toneGenerator != null)
			toneGenerator.release();
		toneGenerator = null;
	}

	// key: 0-9 for the digits, 10 for # and 11 for *
	public void giveFeedback(int key) {
		// TONE_DTMF_0 through TONE_DTMF_9 are consecutive, so key 5 gives TONE_DTMF_5.
		int tone = key == 10 ? ToneGenerator.TONE_DTMF_P
				: key == 11 ? ToneGenerator.TONE_DTMF_S : ToneGenerator.TONE_DTMF_0 + key;
		if (toneGenerator != null)
			toneGenerator.startTone(tone, 150);
	}

	public void hapticFeedback() {
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
	}
}
