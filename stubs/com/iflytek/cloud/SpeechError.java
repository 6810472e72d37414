// Stand-in for the iFlytek MSC speech SDK: an error with a code and a Chinese description,
// handed to recognizer and synthesizer listeners.
package com.iflytek.cloud;

public class SpeechError {
    private final int errorCode;
    private final String description;

    public SpeechError(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * The description followed by the code, e.g. "您好像没有说话哦.(错误码:10118)". The code is
     * always included; the flag is accepted as the app passes it.
     */
    public String getPlainDescription(boolean withCode) {
        return description + ".(错误码:" + errorCode + ")";
    }
}
