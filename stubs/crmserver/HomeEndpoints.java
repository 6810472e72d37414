package crmserver;

/**
 * The stand-in's calls for home and quick actions.
 */
class HomeEndpoints {

    static void register(final CrmServer s) {
    }
}
