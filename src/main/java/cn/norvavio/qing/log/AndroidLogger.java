/*
 * Routes QingLog output to android.util.Log: level 0 verbose, 1 debug, 2 error, 3 wtf.
 */
package cn.norvavio.qing.log;

import android.util.Log;

public class AndroidLogger extends Logger {

    @Override
    public void log(int level, String tag, String msg) {
        // Any other level is dropped without output.
        switch (level) {
            case 0:
                Log.v(tag, msg);
                break;
            case 1:
                Log.d(tag, msg);
                break;
            case 2:
                Log.e(tag, msg);
                break;
            case 3:
                Log.wtf(tag, msg);
                break;
        }
    }

}
