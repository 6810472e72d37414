package com.melviza.xuntusg.Index.Customer;

import base.BaseActivity;

/**
 * 占位页面：由后续模块实现
 */
public class CustomerContactView_Activity extends BaseActivity {
}
