/*
 * Holds one main-looper Handler; UiHelper posts its toast timers to it.
 */
package cn.norvavio.qing.ui.reusable;

import android.os.Handler;
import android.os.Looper;

class MainHandler {
    
    public static Handler handler = new Handler(Looper.getMainLooper());
}
