/*
 * Holds one action record as parsed from a server reply. Gson fills the private fields by name,
 * and callers read them through getters. Every value, counts included, is kept as a String. Only
 * myPraise and praiseCount have setters, so they are the only fields that can be changed after
 * parsing, and a caller that updates one is responsible for keeping the other in step.
 */
package data;

/**
 * 行动记录（GetActionList / GetActionInfo 返回的一行）
 */
public class actionData {
    private String id;
    private String signPoint;
    private String actionDate;
    private String actionTime;
    private String accessDate;
    private String accessTime;
    private String memo;
    private String userName;
    private String customerName;
    private String contactName;
    private String customerId;
    private String userPhoto;
    private String signAddress;
    private String myPraise;
    /**
     * Kept as text like the other fields, so any arithmetic on it needs a parse by the caller.
     */
    private String praiseCount;
    private String commentCount;
    private String files;
    private String label;
    private String typeName;

    public String getId() {
        return id;
    }

    public String getSignPoint() {
        return signPoint;
    }

    public String getActionDate() {
        return actionDate;
    }

    public String getActionTime() {
        return actionTime;
    }

    public String getAccessDate() {
        return accessDate;
    }

    public String getAccessTime() {
        return accessTime;
    }

    public String getMemo() {
        return memo;
    }

    public String getUserName() {
        return userName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getContactName() {
        return contactName;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getSignAddress() {
        return signAddress;
    }

    public String getMyPraise() {
        return myPraise;
    }

    /**
     * Changes only this in-memory record; nothing here sends the value anywhere.
     */
    public void setMyPraise(String myPraise) {
        this.myPraise = myPraise;
    }

    public String getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(String praiseCount) {
        this.praiseCount = praiseCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public String getFiles() {
        return files;
    }

    public String getLabel() {
        return label;
    }

    public String getTypeName() {
        return typeName;
    }
}
