/*
 * A work-circle post row that is read-only except for praiseCount, commentCount and isMyPraise,
 * which have setters so a caller can change them on an existing object without rebuilding it,
 * while every other field keeps its stored text.
 */
package data;

/**
 * 工作圈中的一条日志（GetWorkLog 返回的一行）
 */
public class gzqdata {
    private String ids;
    private String praiseCount;
    private String commentCount;
    private String createDate;
    private String userName;
    private String message;
    private String userId;
    private String photos;
    private String thumbs;
    private String isMyPraise;
    private String userPhoto;
    private String address;
    private String pt;

    public String getIds() {
        return ids;
    }

    public String getPraiseCount() {
        return praiseCount;
    }

    /**
     * Takes the count as text, so any step such as going from "3" to "4" means the caller parses,
     * adds and formats the number itself.
     */
    public void setPraiseCount(String praiseCount) {
        this.praiseCount = praiseCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getUserName() {
        return userName;
    }

    public String getMessage() {
        return message;
    }

    public String getUserId() {
        return userId;
    }

    public String getPhotos() {
        return photos;
    }

    public String getThumbs() {
        return thumbs;
    }

    public String getIsMyPraise() {
        return isMyPraise;
    }

    /**
     * Stores whatever text is passed; this class never checks it against praiseCount, so keeping
     * the two consistent is the caller's job.
     */
    public void setIsMyPraise(String isMyPraise) {
        this.isMyPraise = isMyPraise;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getAddress() {
        return address;
    }

    public String getPt() {
        return pt;
    }
}
