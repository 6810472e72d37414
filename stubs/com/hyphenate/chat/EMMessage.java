// Stand-in for the Easemob chat SDK: a chat message holding its body.
package com.hyphenate.chat;

public class EMMessage {
    private final EMMessageBody body;

    EMMessage(EMMessageBody body) {
        this.body = body;
    }

    public EMMessageBody getBody() {
        return body;
    }
}
