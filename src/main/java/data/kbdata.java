/*
 * A read-only knowledge-base document row; path is returned exactly as stored, with no checking or
 * joining done here.
 */
package data;

/**
 * 知识库文档（GetDocumentList 返回的一行）
 */
public class kbdata {
    private String name;
    private String path;
    private String stageName;
    private String createDate;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getStageName() {
        return stageName;
    }

    public String getCreateDate() {
        return createDate;
    }
}
