package net.prilalio.posonline4s.ui;

/** 周边兴趣点详情（本版本无内容） */
public class AroundSearchPOIInfoActivity extends BaseActivity {
}
