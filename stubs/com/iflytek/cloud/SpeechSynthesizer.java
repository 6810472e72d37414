// Stand-in for the iFlytek MSC speech SDK: the text-to-speech engine. There is no speech engine
// or audio output here, so a session only takes time: on the main looper the listener gets
// onSpeakBegin and, after a delay that grows with the text length (capped), onCompleted(null).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    /** Speaking time per character and its cap, in ms. */
    private static final long MS_PER_CHAR = 100;
    private static final long MAX_SPEAK_MS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stored parameters are never read in this stub, so voice, speed and volume settings that the
     * iFlytek engine applies change nothing here.
     */
    private final Map<String, String> parameters = new HashMap<String, String>();

    private SynthesizerListener listener;
    /** A session is running (speaking or paused). */
    private boolean active;
    private boolean paused;
    /** onSpeakBegin has been delivered in this session. */
    private boolean begun;
    /** Speaking time left, and when the current stretch of speaking started. */
    private long remainingMs;
    private long startedAt;

    private final Runnable begin = new Runnable() {
        @Override
        public void run() {
            begun = true;
            startedAt = SystemClock.uptimeMillis();
            handler.postDelayed(complete, remainingMs);
            listener.onSpeakBegin();
        }
    };

    /**
     * This stub never calls onBufferProgress or onSpeakProgress, unlike the iFlytek engine, which
     * reports buffering and speaking progress through them during a session.
     */
    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            active = false;
            listener.onCompleted(null);
        }
    };

    private SpeechSynthesizer() {
    }

    /** Returns a new synthesizer and reports success to the listener (onInit(0)) at once. */
    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            listener.onInit(0);
        }
        return synthesizer;
    }

    /** Stores a parameter. The key "params" with a null value clears all stored parameters. */
    public void setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            parameters.clear();
        } else {
            parameters.put(key, value);
        }
    }

    /** Starts speaking the text (stopping any running session) and returns 0. */
    public int startSpeaking(String text, SynthesizerListener listener) {
        stopSpeaking();
        this.listener = listener;
        remainingMs = Math.min(text.length() * MS_PER_CHAR, MAX_SPEAK_MS);
        active = true;
        paused = false;
        begun = false;
        handler.post(begin);
        return 0;
    }

    /** Holds the running session and calls onSpeakPaused. Does nothing when none runs. */
    public void pauseSpeaking() {
        if (!active || paused) {
            return;
        }
        paused = true;
        handler.removeCallbacksAndMessages(null);
        if (begun) {
            remainingMs = Math.max(0, remainingMs - (SystemClock.uptimeMillis() - startedAt));
        }
        listener.onSpeakPaused();
    }

    /** Goes on with a paused session and calls onSpeakResumed. Does nothing when none is paused. */
    public void resumeSpeaking() {
        if (!active || !paused) {
            return;
        }
        paused = false;
        listener.onSpeakResumed();
        if (begun) {
            startedAt = SystemClock.uptimeMillis();
            handler.postDelayed(complete, remainingMs);
        } else {
            handler.post(begin);
        }
    }

    /** Ends the running session; its pending callbacks are dropped. */
    public void stopSpeaking() {
        handler.removeCallbacksAndMessages(null);
        active = false;
        paused = false;
    }

    /** Ends the running session; the synthesizer is not used afterwards. */
    public void destroy() {
        stopSpeaking();
    }
}
