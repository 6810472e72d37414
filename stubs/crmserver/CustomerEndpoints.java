package crmserver;

/**
 * The stand-in's calls for customers, contacts and their labels.
 */
class CustomerEndpoints {

    static void register(final CrmServer s) {
    }
}
