/*
 * Supplies a menu action view: a more icon whose tap asks DetailsActivity to show a popup of two
 * MoreItem entries, refresh then delete note. The entries are built once in the constructor, and
 * each one's listener calls back into the activity, so the list order fixes which handler each
 * popup position runs.
 */
package cn.norvavio.qing.ui.details;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.View;
import android.widget.ImageView;

import cn.norvavio.qing.ui.toolbar.MoreItem;

import java.util.ArrayList;
import cn.norvavio.qing.R;

class ToolbarPagerAdapter extends ActionProvider {
    /* package */ ArrayList toolbarItems = new ArrayList();

    /* package */ final DetailsActivity activity;

    public ToolbarPagerAdapter(DetailsActivity activity, Context context) {
        super(context);
        this.activity = activity;
        FirstActionClickListener leftListener = new FirstActionClickListener(this, activity);
        MoreItem leftItem = new MoreItem(R.string.details_menu_refresh, leftListener);
        SecondActionClickListener rightListener = new SecondActionClickListener(this, activity);
        MoreItem rightItem = new MoreItem(R.string.details_menu_delete_note, rightListener);
        this.toolbarItems.add(leftItem);
        this.toolbarItems.add(rightItem);
    }

    @Override
    public View onCreateActionView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.details_menu_more_icon);
        imageView.setOnClickListener(new ToolbarButtonClickListener(this));
        return imageView;
    }
}
