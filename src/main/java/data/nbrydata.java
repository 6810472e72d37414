/*
 * Has the same fields as myfrienddata plus groupName, yet the two classes share no type, so code
 * cannot pass one where the other is expected.
 */
package data;

/**
 * 内部人员，添加同事列表中的一人（GetUserList 返回的一行）
 */
public class nbrydata {
    private String userId;
    private String name;
    private String mobile;
    private String photo;
    private String groupName;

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

    public String getGroupName() {
        return groupName;
    }
}
