package net.prilalio.posonline4s.ui;

/** 消息设置（本版本无内容） */
public class MessageSettingsActivity extends BaseActivity {
}
