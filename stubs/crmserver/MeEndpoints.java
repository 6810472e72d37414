package crmserver;

/**
 * The stand-in's calls for the "me" tab.
 */
class MeEndpoints {

    static void register(final CrmServer s) {
    }
}
