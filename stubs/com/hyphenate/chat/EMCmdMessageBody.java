// Stand-in for the Easemob chat SDK: body of a command message, carrying an action string.
package com.hyphenate.chat;

public class EMCmdMessageBody extends EMMessageBody {
    private final String action;

    EMCmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }
}
