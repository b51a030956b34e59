package com.quarotec.androidp2pclientwithlt.deviceSettings;

import com.quarotec.androidp2pclientwithlt.BaseActivity;

/**
 * Base of the device setting screens (and of the language list, which shares their look).
 */
public class SettingBaseActivity extends BaseActivity {
}
