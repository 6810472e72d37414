/*
 * A read-only comment row with getters only; id and userId are kept as text next to the display
 * name and photo, and createDate stays unparsed.
 */
package data;

/**
 * 评论（GetCommentList 的 data 中的一行）
 */
public class gzqpldata {
    private String id;
    private String userId;
    private String userName;
    private String createDate;
    private String memo;
    private String userPhoto;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getMemo() {
        return memo;
    }

    public String getUserPhoto() {
        return userPhoto;
    }
}
