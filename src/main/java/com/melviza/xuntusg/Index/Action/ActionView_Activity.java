package com.melviza.xuntusg.Index.Action;

import base.BaseActivity;

/**
 * 占位页面：由后续模块实现
 */
public class ActionView_Activity extends BaseActivity {
}
