package data;

/**
 * 日历中某天的标记（日历控件只持有其列表，未用到字段）
 */
public class rilixzdata {
}
