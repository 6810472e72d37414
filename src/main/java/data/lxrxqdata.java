/*
 * A read-only contact detail row with getters only; every value, birthdate included, stays text,
 * so any date formatting or age calculation falls to the caller.
 */
package data;

/**
 * 联系人详情（GetContactInfo 的 data 中的一行）
 */
public class lxrxqdata {
    private String name;
    private String tel;
    private String mobile;
    private String email;
    private String memo;
    private String groupName;
    private String title;
    private String birthdate;
    /**
     * type and typeName are stored independently; this class never checks that they match.
     */
    private String typeName;
    /**
     * sex is text, not an enum, so whatever value the row carries is kept.
     */
    private String sex;
    private String type;
    private String photo;

    public String getName() {
        return name;
    }

    public String getTel() {
        return tel;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getMemo() {
        return memo;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getTitle() {
        return title;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getSex() {
        return sex;
    }

    public String getType() {
        return type;
    }

    public String getPhoto() {
        return photo;
    }
}
