package cn.norvavio.qing.ui.settings;

/**
 * Host callback that SettingFragment's check-update row triggers.
 */
public interface SettingFragmentListener {

    void onCheckUpdateRequested();
}
