package crmserver;

/**
 * The stand-in's calls for action records.
 */
class ActionEndpoints {

    static void register(final CrmServer s) {
    }
}
