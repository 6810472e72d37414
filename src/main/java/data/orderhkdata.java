/*
 * A read-only payment row tied to an order and a customer by orderId and customerId, both text;
 * money and paymentDate are unparsed Strings, so summing payments means converting each money
 * value first.
 */
package data;

/**
 * 订单回款记录（GetPaymentList 返回的一行）
 */
public class orderhkdata {
    private String id;
    private String orderId;
    private String customerId;
    private String customerName;
    private String money;
    private String paymentDate;
    private String memo;
    private String userPhoto;

    public String getId() {
        return id;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getMoney() {
        return money;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public String getMemo() {
        return memo;
    }

    public String getUserPhoto() {
        return userPhoto;
    }
}
