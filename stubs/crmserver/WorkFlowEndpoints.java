package crmserver;

/**
 * The stand-in's calls for workflow (smart forms).
 */
class WorkFlowEndpoints {

    static void register(final CrmServer s) {
    }
}
