package com.melviza.xuntusg.wd;

import base.BaseActivity;

/**
 * 占位页面：由后续模块实现
 */
public class TxlActivity extends BaseActivity {
}
