// Stand-in for the Easemob demo invitation store (chatuidemo.db): keeps its unread invitations
// in memory; nothing adds any here, so the count is 0.
package com.hyphenate.chatuidemo.db;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class InviteMessgeDao {
    /** Names of the senders of unread invitations. */
    private final List<String> unreadInvitations = new ArrayList<String>();

    public InviteMessgeDao(Context context) {
    }

    public int getUnreadMessagesCount() {
        return unreadInvitations.size();
    }
}
