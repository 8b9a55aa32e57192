/*
 * Runnable that calls the main activity's runDeferredTask when it is run.
 */
package cn.norvavio.qing.ui.main;

class MainActivityRunnable implements Runnable {
    final MainActivity activity;

    MainActivityRunnable(MainActivity mainActivity)
    {
        activity = mainActivity;
    }

    @Override
    public void run()
    {
        activity.runDeferredTask();
    }
}
