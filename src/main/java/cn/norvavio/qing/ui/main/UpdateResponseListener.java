package cn.norvavio.qing.ui.main;

import android.content.Intent;

import cn.norvavio.qing.ui.reusable.UiHelper;
import cn.norvavio.qing.ui.update.ForceUpdateActivity;
import cn.norvavio.qing.R;

class UpdateResponseListener
    implements com.umeng.b.e
{

    final MainActivity activity;

    UpdateResponseListener(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    /**
     * Status 0 (an update is offered) opens the update screen. Codes 1 and 3 toast only for manual
     * checks, so automatic checks stay silent. Other codes are ignored.
     */
    @Override
    public void a(int i, com.umeng.b.f f1)
    {
        switch(i)
        {
        case 0:
            activity.startActivity(new Intent(activity, ForceUpdateActivity.class));
            break;
        case 1:
            if(activity.updateMode == UpdateMode.UPDATE_MANUAL)
            {
                UiHelper.showToast(R.string.update_none);
            }
            break;
        case 3:
            if(activity.updateMode == UpdateMode.UPDATE_MANUAL)
            {
                UiHelper.showToast(R.string.update_check_timeout);
            }
            break;
        default:
            break;
        }
    }
}
