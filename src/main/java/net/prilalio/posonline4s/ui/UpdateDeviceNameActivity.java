package net.prilalio.posonline4s.ui;

/** 修改设备名称（本版本无内容） */
public class UpdateDeviceNameActivity extends BaseActivity {
}
