package constant;

import java.util.HashMap;
import java.util.Map;

import data.myfrienddata;

/**
 * 全局常量与地址
 */
public class cliang {

    /** 默认企业目录地址（本机） */
    public static String gs_url1 = "http://127.0.0.1:8090/Directory.asmx/";

    /** 企业目录地址，登录设置可改 */
    public static String gs_url = gs_url1;

    /** 接口地址 interfaceUrl + "/" */
    public static String all_url = "";

    /** 图片、文件地址 interfaceUrl 去掉 "/AppInterface.asmx" */
    public static String cstp_url = "";

    /** 同事资料，键为 appgsm + "_" + userId */
    public static Map<String, myfrienddata> name = new HashMap<String, myfrienddata>();
}
