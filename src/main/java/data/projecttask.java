/*
 * A read-only project task row; required and completed are Strings rather than booleans, so tests
 * on them are string comparisons, and completedUser and completedDate are kept as given whatever
 * completed says.
 */
package data;

/**
 * 项目任务（GetProjectTask 返回的一行）
 */
public class projecttask {
    private String id;
    private String name;
    private String required;
    private String completed;
    private String completedUser;
    private String completedDate;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRequired() {
        return required;
    }

    public String getCompleted() {
        return completed;
    }

    public String getCompletedUser() {
        return completedUser;
    }

    public String getCompletedDate() {
        return completedDate;
    }
}
