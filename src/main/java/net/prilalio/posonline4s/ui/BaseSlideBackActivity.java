package net.prilalio.posonline4s.ui;

/** 可滑动返回的界面基类 */
public class BaseSlideBackActivity extends BaseActivity {
}
