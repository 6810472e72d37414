package com.melviza.xuntusg.Index.DataReport;

import base.BaseActivity;

/**
 * 占位页面：由后续模块实现
 */
public class DataReportCenter_Activity extends BaseActivity {
}
