package net.prilalio.posonline4s.ui;

/** 车辆诊断（本版本无内容） */
public class CarDiagnoseActivity extends BaseActivity {
}
