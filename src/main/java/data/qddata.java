/*
 * A read-only sign-in record; signPoint and signAddress are separate Strings, and this class
 * neither parses the point nor checks it against the address.
 */
package data;

/**
 * 签到记录（GetSignList 返回的一行）
 */
public class qddata {
    private String userName;
    private String userPhoto;
    private String signPoint;
    private String signAddress;
    private String signDate;

    public String getUserName() {
        return userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getSignPoint() {
        return signPoint;
    }

    public String getSignAddress() {
        return signAddress;
    }

    public String getSignDate() {
        return signDate;
    }
}
