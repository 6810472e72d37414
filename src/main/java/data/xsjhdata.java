/*
 * A read-only sales project row with getters only, holding stage as a code beside stageName as
 * display text, plus status, audit and estimatePrice as unparsed Strings. Because one class serves
 * both a detail row and a list row, any field left unset stays null, and callers must allow for
 * that before using it.
 */
package data;

/**
 * 销售项目详情（GetProjectInfo2 的 data 中的一行，也是 GetProjectList 的一行）
 */
public class xsjhdata {
    private String id;
    private String customerName;
    private String customerId;
    /**
     * kbCount and commentCount are Strings; testing for zero means comparing the text or parsing
     * it first.
     */
    private String kbCount;
    private String name;
    private String estimateDate;
    private String memo;
    private String label;
    private String files;
    private String stageName;
    private String status;
    /**
     * stage and stageName are independent; nothing keeps them in step.
     */
    private String stage;
    private String createDate;
    /**
     * An empty or non-numeric estimatePrice reaches the caller unchanged.
     */
    private String estimatePrice;
    private String workText;
    private String userName;
    private String userPhoto;
    private String audit;
    private String shareMembersName;
    private String commentCount;

    public String getId() {
        return id;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getKbCount() {
        return kbCount;
    }

    public String getName() {
        return name;
    }

    public String getEstimateDate() {
        return estimateDate;
    }

    public String getMemo() {
        return memo;
    }

    public String getLabel() {
        return label;
    }

    public String getFiles() {
        return files;
    }

    public String getStageName() {
        return stageName;
    }

    public String getStatus() {
        return status;
    }

    public String getStage() {
        return stage;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getEstimatePrice() {
        return estimatePrice;
    }

    public String getWorkText() {
        return workText;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getAudit() {
        return audit;
    }

    public String getShareMembersName() {
        return shareMembersName;
    }

    public String getCommentCount() {
        return commentCount;
    }
}
