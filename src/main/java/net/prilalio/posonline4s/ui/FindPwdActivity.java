package net.prilalio.posonline4s.ui;

/** 找回密码（本版本无内容） */
public class FindPwdActivity extends BaseActivity {
}
