// A plain stand-in for the Umeng analytics SDK's configuration class: it only records that analytics were started.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static boolean initialized;

    public static synchronized void init(Context context, int deviceType, String pushSecret) {
        UMConfigure.initialized = true;
    }
}
