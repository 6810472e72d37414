/*
 * A read-only profile and dashboard row for the current user, with getters only. All counts and
 * money totals are Strings, including the year and month pairs for order price and payments, so
 * this class does no sums or comparisons; monthPay "300" and yearPay "1200" must both be parsed
 * before a share such as 25 percent can be worked out.
 */
package data;

/**
 * 当前用户资料与首页统计（GetUserInfo 返回的一行）
 */
public class userdata {
    private String messageCount;
    private String accessCount;
    private String flowCount;
    private String yearOrderPrice;
    private String monthOrderPrice;
    private String yearPay;
    private String monthPay;
    private String userName;
    private String groupName;
    private String photo;
    private String titleName;
    private String mobile;
    private String tel;
    private String email;
    private String actionCount;
    private String projectCount;
    private String orderPrice;
    /**
     * ownerCustomer and customerLimit are separate texts that this class never compares; checking
     * that owned customers stay under the limit needs both parsed first.
     */
    private String ownerCustomer;
    private String customerLimit;
    /**
     * nickName is stored apart from userName; neither falls back to the other here.
     */
    private String nickName;

    public String getMessageCount() {
        return messageCount;
    }

    public String getAccessCount() {
        return accessCount;
    }

    public String getFlowCount() {
        return flowCount;
    }

    public String getYearOrderPrice() {
        return yearOrderPrice;
    }

    public String getMonthOrderPrice() {
        return monthOrderPrice;
    }

    public String getYearPay() {
        return yearPay;
    }

    public String getMonthPay() {
        return monthPay;
    }

    public String getUserName() {
        return userName;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getPhoto() {
        return photo;
    }

    public String getTitleName() {
        return titleName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getTel() {
        return tel;
    }

    public String getEmail() {
        return email;
    }

    public String getActionCount() {
        return actionCount;
    }

    public String getProjectCount() {
        return projectCount;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public String getOwnerCustomer() {
        return ownerCustomer;
    }

    public String getCustomerLimit() {
        return customerLimit;
    }

    public String getNickName() {
        return nickName;
    }
}
