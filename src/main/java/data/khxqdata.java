/*
 * A read-only customer detail row with many text fields and getters only. Several values come in
 * pairs of a code and its display text, such as type with typeName, originType with originTypeName
 * and seaType with seaTypeName, and the class keeps both without checking that they agree. Nothing
 * is parsed: dates, counts and pt stay exactly as given.
 */
package data;

/**
 * 客户详情（GetCustomerInfo2 的 data 中的一行）
 */
public class khxqdata {
    private String name;
    private String originTypeName;
    private String typeName;
    /**
     * province and city sit beside area1 and area2 as separate fields; this class never derives
     * one pair from the other.
     */
    private String province;
    private String city;
    /**
     * label and bizLabel are two independent Strings; nothing here links or merges them.
     */
    private String label;
    private String tel;
    private String mobile;
    private String email;
    private String rank;
    private String address;
    private String memo;
    private String contact;
    private String seaType;
    private String seaTypeName;
    private String area1;
    private String area2;
    private String type;
    private String originType;
    /**
     * Only member names are held, with no ids, so this row alone cannot identify the shared
     * members.
     */
    private String shareMembersName;
    private String userName;
    private String bizLabel;
    private String isAttention;
    private String commentCount;
    private String pt;
    private String createDate;
    private String lastActionDate;

    public String getName() {
        return name;
    }

    public String getOriginTypeName() {
        return originTypeName;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getLabel() {
        return label;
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

    public String getRank() {
        return rank;
    }

    public String getAddress() {
        return address;
    }

    public String getMemo() {
        return memo;
    }

    public String getContact() {
        return contact;
    }

    public String getSeaType() {
        return seaType;
    }

    public String getSeaTypeName() {
        return seaTypeName;
    }

    public String getArea1() {
        return area1;
    }

    public String getArea2() {
        return area2;
    }

    public String getType() {
        return type;
    }

    public String getOriginType() {
        return originType;
    }

    public String getShareMembersName() {
        return shareMembersName;
    }

    public String getUserName() {
        return userName;
    }

    public String getBizLabel() {
        return bizLabel;
    }

    public String getIsAttention() {
        return isAttention;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public String getPt() {
        return pt;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getLastActionDate() {
        return lastActionDate;
    }
}
