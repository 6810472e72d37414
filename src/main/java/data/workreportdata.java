/*
 * A read-only work report row; because category is a String, callers test it by text comparison,
 * such as category equal to "2", never as a number. The three work fields, memo and files are kept
 * as separate texts with nothing combined or parsed here.
 */
package data;

/**
 * 一份工作报告（GetWorkReportList、GetWorkReportInfo 返回的一行）；category "1" 日报、"2" 周报、"3" 月报
 */
public class workreportdata {
    private String id;
    private String category;
    private String userName;
    private String userPhoto;
    private String createDate;
    private String work1;
    private String work2;
    private String work3;
    private String memo;
    private String files;

    public String getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getWork1() {
        return work1;
    }

    public String getWork2() {
        return work2;
    }

    public String getWork3() {
        return work3;
    }

    public String getMemo() {
        return memo;
    }

    public String getFiles() {
        return files;
    }
}
