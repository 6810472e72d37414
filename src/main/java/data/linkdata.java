/*
 * A read-only external link row; url and picture are returned exactly as stored, without any
 * validation.
 */
package data;

/**
 * 外部链接（GetExternalLink 返回的一行）
 */
public class linkdata {
    private String name;
    private String url;
    private String picture;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getPicture() {
        return picture;
    }
}
