// Stand-in for the Easemob chat SDK: contact manager; only keeps the registered listeners.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

import com.hyphenate.EMContactListener;

public class EMContactManager {
    private final List<EMContactListener> contactListeners = new ArrayList<EMContactListener>();

    EMContactManager() {
    }

    public void setContactListener(EMContactListener listener) {
        if (listener != null && !contactListeners.contains(listener)) {
            contactListeners.add(listener);
        }
    }
}
