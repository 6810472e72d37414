// Stand-in for the iFlytek MSC speech SDK: the dictation (IAT) engine. There is no microphone or
// speech engine here, so a session "hears" the UTF-8 text of <external storage>/msc/speech.txt
// and reports it through the listener on the main looper, as IAT JSON results.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechRecognizer {
    /** Time between two callbacks of a session, in ms. */
    private static final long STEP_DELAY_MS = 300;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stored parameters are never read in this stub, so settings the iFlytek engine acts on, such
     * as language or result type, change nothing here.
     */
    private final Map<String, String> parameters = new HashMap<String, String>();

    /** The callbacks of the current session still to deliver, in order. */
    private final List<Runnable> steps = new ArrayList<Runnable>();
    /** Set by stopListening: the remaining callbacks then follow one another without delay. */
    private boolean stopped;

    private final Runnable runner = new Runnable() {
        @Override
        public void run() {
            if (steps.isEmpty()) {
                return;
            }
            Runnable step = steps.remove(0);
            if (!steps.isEmpty()) {
                handler.postDelayed(this, stopped ? 0 : STEP_DELAY_MS);
            }
            step.run();
        }
    };

    private SpeechRecognizer() {
    }

    /** Returns a new recognizer and reports success to the listener (onInit(0)) at once. */
    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            listener.onInit(0);
        }
        return recognizer;
    }

    /** Stores a parameter. The key "params" with a null value clears all stored parameters. */
    public void setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            parameters.clear();
        } else {
            parameters.put(key, value);
        }
    }

    /**
     * Starts a session (cancelling any running one) and returns 0. On the main looper the listener
     * then gets onBeginOfSpeech, onResult(partial, false) with the file's text, onResult(final,
     * true) and onEndOfSpeech; or onError(10118) when the file is missing or empty.
     */
    public int startListening(final RecognizerListener listener) {
        cancel();
        stopped = false;
        final String text = readSpeech();
        if (text.isEmpty()) {
            steps.add(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new SpeechError(10118, "您好像没有说话哦"));
                }
            });
        } else {
            steps.add(new Runnable() {
                @Override
                public void run() {
                    listener.onBeginOfSpeech();
                }
            });
            steps.add(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(new RecognizerResult(partialResult(text)), false);
                }
            });
            steps.add(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(new RecognizerResult(finalResult()), true);
                }
            });
            // In this stub onEndOfSpeech comes after the last result. The iFlytek engine reports
            // the end of speech first and delivers the final results after it.
            steps.add(new Runnable() {
                @Override
                public void run() {
                    listener.onEndOfSpeech();
                }
            });
        }
        // This stub never calls onVolumeChanged, while the iFlytek engine reports the input volume
        // through it during listening.
        handler.post(runner);
        return 0;
    }

    /** Ends the input early: what was heard is still recognised, the remaining callbacks follow at once. */
    public void stopListening() {
        if (steps.isEmpty()) {
            return;
        }
        stopped = true;
        handler.removeCallbacksAndMessages(null);
        handler.post(runner);
    }

    /** Drops the callbacks of the running session. */
    public void cancel() {
        handler.removeCallbacksAndMessages(null);
        steps.clear();
    }

    /** Drops the callbacks of the running session; the recognizer is not used afterwards. */
    public void destroy() {
        cancel();
    }

    /** The trimmed text of msc/speech.txt, or "" when it cannot be read. */
    private static String readSpeech() {
        File file = new File(Environment.getExternalStorageDirectory(), "msc/speech.txt");
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8").trim();
        } catch (IOException e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The IAT result (sn 1) for the text. Every non-ASCII character (e.g. a Chinese character) is a
     * word of its own, and each run of ASCII characters is one word, so the words joined give the
     * text back.
     */
    private static String partialResult(String text) {
        try {
            JSONArray ws = new JSONArray();
            int i = 0;
            while (i < text.length()) {
                int end = i;
                if (text.charAt(i) > 0x7f) {
                    end = text.offsetByCodePoints(i, 1);
                } else {
                    while (end < text.length() && text.charAt(end) <= 0x7f) {
                        end++;
                    }
                }
                JSONObject entry = new JSONObject();
                entry.put("bg", 0);
                entry.put("cw", candidates(text.substring(i, end)));
                ws.put(entry);
                i = end;
            }
            JSONObject result = new JSONObject();
            result.put("sn", 1);
            result.put("ls", false);
            result.put("bg", 0);
            result.put("ed", 0);
            result.put("ws", ws);
            return result.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The closing IAT result (sn 2, last), holding the full stop. */
    private static String finalResult() {
        try {
            JSONObject result = new JSONObject();
            result.put("sn", 2);
            result.put("ls", true);
            result.put("ws", new JSONArray().put(new JSONObject().put("cw", candidates("。"))));
            return result.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The candidate list of one word: [{"sc":0,"w":w}] */
    private static JSONArray candidates(String w) throws JSONException {
        JSONObject candidate = new JSONObject();
        candidate.put("sc", 0);
        candidate.put("w", w);
        return new JSONArray().put(candidate);
    }
}
