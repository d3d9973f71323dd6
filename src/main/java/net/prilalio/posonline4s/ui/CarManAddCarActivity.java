package net.prilalio.posonline4s.ui;

/** 添加车辆（本版本无内容） */
public class CarManAddCarActivity extends BaseActivity {
}
