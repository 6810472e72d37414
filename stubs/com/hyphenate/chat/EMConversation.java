// Stand-in for the Easemob chat SDK: a conversation with its type and unread-message count.
package com.hyphenate.chat;

public class EMConversation {
    public enum EMConversationType {
        Chat,
        ChatRoom
    }

    private final EMConversationType type;
    private int unreadMsgCount;

    EMConversation(EMConversationType type) {
        this.type = type;
    }

    public EMConversationType getType() {
        return type;
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }
}
