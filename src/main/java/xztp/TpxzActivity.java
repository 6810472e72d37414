package xztp;

import base.BaseActivity;

/**
 * 占位页面：由后续模块实现
 */
public class TpxzActivity extends BaseActivity {
}
