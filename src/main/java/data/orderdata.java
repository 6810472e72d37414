/*
 * A read-only order detail row with getters only. Money values such as orderPrice, money1 and
 * money2 are Strings, so this class does no rounding or totals; "100.50" and "20" give 120.5 only
 * after both are parsed, while joining them as text would give "100.5020". Counts and dates are
 * text too.
 */
package data;

/**
 * 订单详情（GetOrderInfo2 的 data 中的一行）
 */
public class orderdata {
    private String id;
    private String customerName;
    /**
     * customerId and customerName are stored independently; nothing checks that they name the same
     * customer.
     */
    private String customerId;
    private String name;
    private String submitDate;
    private String memo;
    /**
     * files is one String; any splitting into several files is up to the caller.
     */
    private String files;
    private String statusName;
    private String createDate;
    private String orderPrice;
    private String submitUserName;
    private String userPhoto;
    private String money1;
    private String money2;
    private String productCount;
    private String commentCount;
    private String expireDate;
    /**
     * audit is raw text whose meaning is never checked here.
     */
    private String audit;

    public String getId() {
        return id;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getName() {
        return name;
    }

    public String getSubmitDate() {
        return submitDate;
    }

    public String getMemo() {
        return memo;
    }

    public String getFiles() {
        return files;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public String getSubmitUserName() {
        return submitUserName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getMoney1() {
        return money1;
    }

    public String getMoney2() {
        return money2;
    }

    public String getProductCount() {
        return productCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getAudit() {
        return audit;
    }
}
