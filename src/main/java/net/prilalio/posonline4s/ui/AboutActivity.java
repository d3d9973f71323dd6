package net.prilalio.posonline4s.ui;

/** 关于（本版本无内容） */
public class AboutActivity extends BaseActivity {
}
