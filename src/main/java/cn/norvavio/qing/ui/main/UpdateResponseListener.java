package cn.norvavio.qing.ui.main;

import cn.norvavio.qing.ui.reusable.UiHelper;

class UpdateResponseListener
    implements com.umeng.b.e
{

    final MainActivity activity;

    UpdateResponseListener(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    /**
     * Status 0 hands the result on. Codes 1 and 3 toast only for manual checks, so automatic
     * checks stay silent. Other codes are ignored.
     */
    @Override
    public void a(int i, com.umeng.b.f f1)
    {
        switch(i)
        {
        case 0:
            com.umeng.b.c.a(activity, f1);
            break;
        case 1:
            if(activity.updateMode == UpdateMode.UPDATE_MANUAL)
            {
                UiHelper.showToast(2131624359);
            }
            break;
        case 3:
            if(activity.updateMode == UpdateMode.UPDATE_MANUAL)
            {
                UiHelper.showToast(2131623983);
            }
            break;
        default:
            break;
        }
    }
}
