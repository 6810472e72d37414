/*
 * A read-only workflow document row; status is a plain String, not an enum, so unknown values pass
 * through untouched, and the submitter is described by name and photo without a user id.
 */
package data;

/**
 * 流程单据（GetWorkFlowList 返回的一行）
 */
public class nbgzldshdata {
    private String id;
    private String name;
    private String formName;
    private String status;
    private String submitUserName;
    private String userPhoto;
    private String createDate;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFormName() {
        return formName;
    }

    public String getStatus() {
        return status;
    }

    public String getSubmitUserName() {
        return submitUserName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getCreateDate() {
        return createDate;
    }
}
