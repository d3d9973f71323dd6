package net.prilalio.posonline4s.ui;

/** 历史故障（本版本无内容） */
public class HistoryFaultActivity extends BaseActivity {
}
