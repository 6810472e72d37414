/*
 * A read-only row for a startable workflow form: id, name and picture as text, getters only.
 */
package data;

/**
 * 可发起的流程表单（GetWorkFlowFormList 返回的一行）
 */
public class nbgzldata {
    private String id;
    private String name;
    private String picture;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }
}
