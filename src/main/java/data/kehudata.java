/*
 * A read-only customer list row whose getters return stored text unchanged; counts and dates such
 * as actionCount and lastActionDate are Strings, so sorting or comparing them as numbers or dates
 * needs parsing by the caller.
 */
package data;

/**
 * 客户列表中的一个客户（GetCustomerList 返回的一行）
 */
public class kehudata {
    private String id;
    private String name;
    private String userId;
    private String audit;
    private String phone;
    private String userPhoto;
    private String userName;
    /**
     * There is no setter for isAttention, so a changed follow state cannot be written back into
     * this object and must be tracked by the caller.
     */
    private String isAttention;
    private String actionCount;
    private String lastActionDate;
    private String contact;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public String getAudit() {
        return audit;
    }

    public String getPhone() {
        return phone;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getUserName() {
        return userName;
    }

    public String getIsAttention() {
        return isAttention;
    }

    public String getActionCount() {
        return actionCount;
    }

    public String getLastActionDate() {
        return lastActionDate;
    }

    public String getContact() {
        return contact;
    }
}
