package com.melviza.xuntusg.Index.Order;

import base.BaseActivity;

/**
 * 占位页面：由后续模块实现
 */
public class OrderList_Activity extends BaseActivity {
}
