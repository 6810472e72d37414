/*
 * A read-only message row; id, title, content and createDate are kept as text and returned
 * unchanged, null if never set.
 */
package data;

/**
 * 消息（GetMessageList 返回的一行）
 */
public class messagedata {
    private String id;
    private String title;
    private String content;
    private String createDate;

    public String getId() {
        return id;
    }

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
