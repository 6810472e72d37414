/*
 * One custom field built by its constructor from six pieces of text, which are kept exactly as
 * passed and only read afterwards.
 */
package data;

/**
 * 自定义字段的一项，由 customFields 文本的一行按 Tab 拆出（t1 键、t2 标题、t3 类型、t4 选项、t5 必填、t6 初值），不经 Gson
 */
public class khzdydata {
    private String t1;
    private String t2;
    private String t3;
    private String t4;
    private String t5;
    private String t6;

    public khzdydata(String t1, String t2, String t3, String t4, String t5, String t6) {
        this.t1 = t1;
        this.t2 = t2;
        this.t3 = t3;
        this.t4 = t4;
        this.t5 = t5;
        this.t6 = t6;
    }

    public String getT1() {
        return t1;
    }

    public String getT2() {
        return t2;
    }

    public String getT3() {
        return t3;
    }

    public String getT4() {
        return t4;
    }

    /**
     * t5 is text, not a boolean, so any required check must compare it as a string.
     */
    public String getT5() {
        return t5;
    }

    public String getT6() {
        return t6;
    }
}
