/*
 * Holds one area row read by name through getters; parentId links a row to the row whose id it
 * names.
 */
package data;

/**
 * 省市区域（GetArea 返回的一行，parentId 为 "0" 是省）
 */
public class citydata {
    private String id;
    private String name;
    private String parentId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }
}
