package com.melviza.xuntusg.Index.WorkReport;

import base.BaseActivity;

/**
 * 占位页面：由后续模块实现
 */
public class WorkReportView_Activity extends BaseActivity {
}
