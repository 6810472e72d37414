package com.melviza.xuntusg.Index.DocumentKB;

import base.BaseActivity;

/**
 * 占位页面：由后续模块实现
 */
public class Document_Activity extends BaseActivity {
}
