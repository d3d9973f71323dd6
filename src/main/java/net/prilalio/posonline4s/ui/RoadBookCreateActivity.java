package net.prilalio.posonline4s.ui;

/** 新建路书（本版本无内容） */
public class RoadBookCreateActivity extends BaseActivity {
}
