// Stand-in for Walle's WalleChannelReader: the APK carries no Walle channel, so there is none.
package com.meituan.android.walle;

import android.content.Context;

public class WalleChannelReader {

    public static String getChannel(Context context) {
        return null;
    }
}
