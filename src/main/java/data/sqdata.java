/*
 * A read-only stage-change record holding oldStage and newStage as two texts; this class never
 * compares them, so a row whose two stages are equal is kept like any other.
 */
package data;

/**
 * 项目阶段变更记录（GetProjectStageHistory 返回的一行）
 */
public class sqdata {
    private String dateTime;
    private String label;
    private String userName;
    private String userPhoto;
    private String oldStage;
    private String newStage;

    public String getDateTime() {
        return dateTime;
    }

    public String getLabel() {
        return label;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getOldStage() {
        return oldStage;
    }

    public String getNewStage() {
        return newStage;
    }
}
