package crmserver;

/**
 * The stand-in's calls for orders, payments and products.
 */
class OrderEndpoints {

    static void register(final CrmServer s) {
    }
}
