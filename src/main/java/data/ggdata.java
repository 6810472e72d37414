/*
 * A read-only announcement row; createDate is kept as text and is never parsed into a date here.
 */
package data;

/**
 * 公告（GetCallboardList 返回的一行）
 */
public class ggdata {
    private String title;
    private String content;
    private String createDate;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateDate() {
        return createDate;
    }
}
