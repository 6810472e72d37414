package com.melviza.xuntusg.Index.Project;

import base.BaseActivity;

/**
 * 占位页面：由后续模块实现
 */
public class ProjectInfo_Activity extends BaseActivity {
}
