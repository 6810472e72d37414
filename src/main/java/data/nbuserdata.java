package data;

/**
 * 内部用户（设置页只声明其列表，未用到字段）
 */
public class nbuserdata {
}
