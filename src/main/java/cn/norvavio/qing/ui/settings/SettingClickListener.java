/*
 * Routes clicks on the settings rows by view id. Clear cache and logout each open a confirmation
 * dialog whose type, 1 or 2, comes back later to SettingFragment.onResult. The feedback row opens
 * feedback through the fragment, and the check-update row forwards to the fragment's host
 * listener.
 */
package cn.norvavio.qing.ui.settings;

import android.view.View;

import cn.norvavio.qing.R;
import cn.norvavio.qing.ui.reusable.ConfirmDialog;

class SettingClickListener implements View.OnClickListener {

    final SettingFragment fragment;

    SettingClickListener(SettingFragment fragment) {
        this.fragment = fragment;

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.fr_setting_rl_clear_cache:
                // The last argument, 1, is the dialogType that onResult reads as clear
                // cache.
                ConfirmDialog.newInstance(fragment.getString(R.string.qing_dialog_title_clear_cache),
                        fragment.getString(R.string.qing_dialog_message_clear_cache),
                        true, 1)
                        .show(fragment.getChildFragmentManager(), "checkInfoDialog");
                break;
            case R.id.fr_setting_rl_logout:
                // Type 2 is read by onResult as logout. Both confirmation dialogs use the tag
                // checkInfoDialog in the child fragment manager.
                ConfirmDialog.newInstance(fragment.getString(R.string.qing_dialog_title_logout),
                        fragment.getString(R.string.qing_dialog_message_logout),
                        true, 2)
                        .show(fragment.getChildFragmentManager(), "checkInfoDialog");
                break;
            case R.id.fr_setting_rl_handle_suggestion:
                fragment.openFeedback();
                break;
            case R.id.fr_setting_rl_check_update:
                // The listener is null before onAttach and after onDetach, so a click in those
                // windows is dropped.
                if (fragment.listener != null) {
                    fragment.listener.onCheckUpdateRequested();
                }
                break;
            // Clicks on any other view id are ignored.
            default:
                break;
        }
    }
}
