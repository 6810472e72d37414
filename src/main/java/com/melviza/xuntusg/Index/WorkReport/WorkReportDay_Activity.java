package com.melviza.xuntusg.Index.WorkReport;

/**
 * 写工作报告：快捷菜单的日报、周报、月报按钮与语音指令以 category（"1" 日报、"2" 周报、"3" 月报）启动，
 * 页面与提交即 WorkReportMonth_Activity。
 */
public class WorkReportDay_Activity extends WorkReportMonth_Activity {
}
