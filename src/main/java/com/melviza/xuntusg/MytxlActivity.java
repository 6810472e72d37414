package com.melviza.xuntusg;

import base.BaseActivity;

/**
 * 占位页面：由后续模块实现
 */
public class MytxlActivity extends BaseActivity {
}
