// Stand-in for the Ali push SDK's AmsLogger (served by no registry): its log level field.
package com.alibaba.sdk.android.ams.common.logger;

public class AmsLogger {
    public static int log_level = 1;
}
