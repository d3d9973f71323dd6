package net.prilalio.posonline4s.ui;

/** 年检记录（本版本无内容） */
public class YearInspectRecordActivity extends BaseActivity {
}
