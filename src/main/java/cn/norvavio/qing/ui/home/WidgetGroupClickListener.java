package cn.norvavio.qing.ui.home;

import android.view.View;

import cn.norvavio.qing.R;

/**
 * Sends clicks on the list header and on the arrow button to the detail's listener. Clicks on any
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
            case R.id.as_list_header:
            {
                // Nothing happens until a listener is assigned to the detail.
                if (detail.listener != null)
                {
                    detail.listener.getChildren();
                }
                break;
            }
            case R.id.arrow_button:
            {
                if (detail.listener != null)
                {
                    detail.listener.childrenHandleBack();
                }
                break;
            }
        }
    }
}
