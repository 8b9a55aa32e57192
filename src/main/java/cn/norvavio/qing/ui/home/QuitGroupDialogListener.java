package cn.norvavio.qing.ui.home;

/**
 * Called only when the positive button is pressed.
 */
public interface QuitGroupDialogListener {
    void onQuitConfirmed();
}
