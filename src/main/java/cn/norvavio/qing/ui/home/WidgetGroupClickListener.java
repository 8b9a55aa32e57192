package cn.norvavio.qing.ui.home;

import android.view.View;

import cn.norvavio.qing.R;

/**
 * Sends clicks on the quit text and on the group name to the detail's listener. Clicks on any
 * other view id are ignored.
 */
class WidgetGroupClickListener implements View.OnClickListener
{
    final WidgetGroupDetail detail;

    WidgetGroupClickListener(WidgetGroupDetail detail)
    {
        this.detail = detail;
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.tv_quit_group:
            {
                // Nothing happens until a listener is assigned to the detail.
                if (detail.listener != null)
                {
                    detail.listener.showQuitGroupDialog();
                }
                break;
            }
            case R.id.tv_group_name:
            {
                if (detail.listener != null)
                {
                    detail.listener.showRenameGroupDialog();
                }
                break;
            }
        }
    }
}
