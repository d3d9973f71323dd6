package net.prilalio.posonline4s.ui;

/** 周边搜索结果（本版本无内容） */
public class AroundSearchResultActivity extends BaseActivity {
}
