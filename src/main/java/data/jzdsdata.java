/*
 * A read-only competitor row for a project; goodness, badness and threatLevel are plain Strings,
 * so this class puts no range or format on the threat level and callers must handle any value,
 * null included.
 */
package data;

/**
 * 项目的竞争对手（GetCompete 返回的一行）
 */
public class jzdsdata {
    private String id;
    private String name;
    private String goodness;
    private String badness;
    private String memo;
    private String product;
    private String threatLevel;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGoodness() {
        return goodness;
    }

    public String getBadness() {
        return badness;
    }

    public String getMemo() {
        return memo;
    }

    public String getProduct() {
        return product;
    }

    public String getThreatLevel() {
        return threatLevel;
    }
}
