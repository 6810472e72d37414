package crmserver;

/**
 * The stand-in's calls for work circle, work reports and calendar.
 */
class WorkLogEndpoints {

    static void register(final CrmServer s) {
    }
}
