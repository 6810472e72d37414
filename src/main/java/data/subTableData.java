/*
 * A read-only sub-table row; index is a String, so sorting by it as text puts "10" before "2"
 * unless it is parsed first.
 */
package data;

/**
 * 流程子表中的一行（GetSubTableList 返回的一行）
 */
public class subTableData {
    private String id;
    private String content;
    private String index;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getIndex() {
        return index;
    }
}
