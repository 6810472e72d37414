/*
 * A general option of id, name and tag: the no-argument constructor leaves all three null, the
 * three-argument one sets them, and nothing changes them afterwards.
 */
package data;

/**
 * 通用选项：字典项、标签、日期选项等（id、名称、标记）
 */
public class gzldata {
    private String id;
    private String name;
    private String tag;

    public gzldata() {
    }

    public gzldata(String id, String name, String tag) {
        this.id = id;
        this.name = name;
        this.tag = tag;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }
}
