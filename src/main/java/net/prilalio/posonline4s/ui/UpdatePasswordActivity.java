package net.prilalio.posonline4s.ui;

/** 修改密码（本版本无内容） */
public class UpdatePasswordActivity extends BaseActivity {
}
