/*
 * A read-only nearby customer row; distance is a String, so ordering by it as text puts "12"
 * before "9" unless it is parsed first.
 */
package data;

/**
 * 附近的客户（GetNearbyCustomerList 返回的一行）
 */
public class xsdata {
    private String id;
    private String name;
    private String pt;
    private String address;
    private String distance;
    private String userPhoto;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPt() {
        return pt;
    }

    public String getAddress() {
        return address;
    }

    public String getDistance() {
        return distance;
    }

    public String getUserPhoto() {
        return userPhoto;
    }
}
