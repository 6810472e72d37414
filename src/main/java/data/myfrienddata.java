/*
 * A read-only colleague row of user id, name, mobile and photo, with getters only and no way to
 * change a value from outside.
 */
package data;

/**
 * 同事通讯录中的一人（GetUserList 返回的一行）
 */
public class myfrienddata {
    private String userId;
    private String name;
    private String mobile;
    private String photo;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhoto() {
        return photo;
    }
}
