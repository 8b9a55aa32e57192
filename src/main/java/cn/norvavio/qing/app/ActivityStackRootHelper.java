/*
 * Starts activities with FLAG_ACTIVITY_CLEAR_TOP and a boolean extra, and lets the started
 * activity read that extra back to run an action or finish itself. startActivityAndFinishPrevious
 * sets FINISH_FIRST_FLAG, which finishIfRequested checks.
 */
package cn.norvavio.qing.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityStackRootHelper {
    /**
     * Check if "flagName" is true in the intent of "activity", and if so run the "action".
     */
    public static boolean runIfFlagged(Activity activity, String flagName, Runnable action) {
        Intent intent = activity.getIntent();
        // A null intent or a missing extra counts as false, so the action is not run and false is
        // returned.
        if (intent != null && intent.getBooleanExtra(flagName, false)) {
            action.run();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Finish the activity if it is requested explicitly.
     */
    public static boolean finishIfRequested(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent != null
                && intent.getBooleanExtra(ActivityStackRootHelper.FINISH_FIRST_FLAG, false)) {
            activity.finish();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Extra key shared by the starter and finishIfRequested.
     */
    public static final String FINISH_FIRST_FLAG = "ActivityStackRootHelper:finish";
    public static void startActivityAndFinishPrevious(
            Context context, Class activityClass) {
        startActivityWithFlag(context, activityClass, FINISH_FIRST_FLAG, true);
    }

    public static void startActivityWithFlag(
            Context context, Class activityClass, String flagName, boolean value) {
        Intent intent = new Intent(context, activityClass);
        // Clear-top removes activities above an existing instance of the target in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(flagName, value);
        context.startActivity(intent);
    }
}
