/*
 * Holds one calendar entry as parsed from a server reply. Gson fills the private fields by name,
 * and the class offers read-only getters. Times and ids are kept as raw strings, so any parsing or
 * comparison falls to the caller.
 */
package data;

/**
 * 日程（GetCalendar / GetCalendarInfo 返回的一行）
 */
public class calendarData {
    private String id;
    private String subject;
    private String memo;
    private String startTime;
    private String endTime;
    private String label;
    private String actionId;
    private String remindId;
    private String orderId;

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getMemo() {
        return memo;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getLabel() {
        return label;
    }

    public String getActionId() {
        return actionId;
    }

    public String getRemindId() {
        return remindId;
    }

    public String getOrderId() {
        return orderId;
    }
}
