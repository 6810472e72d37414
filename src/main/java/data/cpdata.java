/*
 * A read-only product row: every field is a private String with only a getter, so this class never
 * changes a value and price stays text that a caller must parse before any arithmetic.
 */
package data;

/**
 * 产品资料（GetProduct 的 data 中的一行）
 */
public class cpdata {
    private String id;
    private String picture;
    private String memo;
    private String name;
    private String code;
    private String price;
    private String typeName;

    public String getId() {
        return id;
    }

    public String getPicture() {
        return picture;
    }

    public String getMemo() {
        return memo;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getPrice() {
        return price;
    }

    public String getTypeName() {
        return typeName;
    }
}
