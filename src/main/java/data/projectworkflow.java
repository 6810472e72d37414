/*
 * A read-only id, name and status row; status is text kept unchanged, with no fixed set of values
 * here.
 */
package data;

/**
 * 项目的流程或必填项（GetProjectWorkFlow / GetProjectRequiredFields 返回的一行）
 */
public class projectworkflow {
    private String id;
    private String name;
    private String status;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }
}
