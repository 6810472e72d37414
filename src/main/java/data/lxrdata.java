/*
 * A contact row that is read-only except for isAttention, which a caller can overwrite on the
 * existing object.
 */
package data;

/**
 * 客户下的联系人（GetContactList 返回的一行）
 */
public class lxrdata {
    private String id;
    private String photo;
    private String name;
    private String mobile;
    private String isAttention;
    private String sex;

    public String getId() {
        return id;
    }

    public String getPhoto() {
        return photo;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getIsAttention() {
        return isAttention;
    }

    /**
     * Accepts any text, null included; no other field changes with it.
     */
    public void setIsAttention(String isAttention) {
        this.isAttention = isAttention;
    }

    public String getSex() {
        return sex;
    }
}
