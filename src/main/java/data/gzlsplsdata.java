/*
 * A read-only approval step row; getters return each String as stored, so result and createDate
 * stay raw text for the caller to interpret or format.
 */
package data;

/**
 * 流程审批记录（GetWorkFlowProcess 返回的一行）
 */
public class gzlsplsdata {
    private String userName;
    private String actionNode;
    private String userPhoto;
    private String createDate;
    private String result;
    private String suggest;

    public String getUserName() {
        return userName;
    }

    public String getActionNode() {
        return actionNode;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getResult() {
        return result;
    }

    public String getSuggest() {
        return suggest;
    }
}
