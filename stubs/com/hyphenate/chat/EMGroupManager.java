// Stand-in for the Easemob chat SDK: group manager. There is no group store here.
package com.hyphenate.chat;

public class EMGroupManager {
    EMGroupManager() {
    }

    /** There are no stored groups to load. */
    public void loadAllGroups() {
    }
}
