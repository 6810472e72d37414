package crmserver;

/**
 * The stand-in's calls for projects, competitors and the knowledge base.
 */
class ProjectEndpoints {

    static void register(final CrmServer s) {
    }
}
