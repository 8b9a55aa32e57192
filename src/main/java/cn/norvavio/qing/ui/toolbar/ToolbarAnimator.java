/*
 * Animates a GapLayout toolbar in and out, builds its item views and owns the popup behind the
 * more item. show() and hide() start view animations and set isAnimating. The animation callbacks
 * clear that flag, apply the final VISIBLE or GONE state and may chain a show after a hide. attach
 * and detach toggle the listening state, which decides whether hide() may run. Every state flag is
 * static, so all instances share it.
 */
package cn.norvavio.qing.ui.toolbar;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import cn.norvavio.qing.R;
import cn.norvavio.qing.widget.ContentWidthPopup;

public class ToolbarAnimator implements Animation.AnimationListener {

    private GapLayout layout;
    private Animation showAnimation;
    private Animation hideAnimation;
    ContentWidthPopup popupMenu;
    private Context context;
    /**
     * Because this flag is static, an animation in progress on any instance blocks show() and
     * hide() on all of them; onAnimationEnd and reset clear it.
     */
    private static boolean isAnimating = false;
    private static boolean isListening = false;
    /**
     * While this is false, hide() does nothing; the first attach clears it, and detach and reset
     * set it back.
     */
    private static boolean autoShow = true;
    /**
     * Marks a hide that should be followed by a show: onAnimationEnd consumes it when a hide
     * animation ends and then calls show().
     */
    private static boolean reShowByHide = false;
    /**
     * Holds references to the layout's children between saveChildren and restoreChildren; the
     * views themselves are not copied.
     */
    private ArrayList savedChildren;
    private ToolbarListener listener;

    public ToolbarAnimator(GapLayout layout) {
        this.layout = layout;
        this.context = layout.getContext();
        savedChildren = new ArrayList<View>();
        initAnimations(layout.getContext());
    }

    private void initAnimations(Context context) {
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.translate_show_v);
        showAnimation.setInterpolator(new DecelerateInterpolator(1.2f));
        // The show animation lasts 95 ms, while the hide animation keeps whatever duration its
        // resource sets.
        showAnimation.setDuration(95);
        showAnimation.setAnimationListener(this);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.translate_hide_v);
        hideAnimation.setAnimationListener(this);
        hideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public void addItem(ToolbarItem item) {
        // -1 is ToolbarItem's unset default, so every item added here must carry a text resource.
        if (item.textRes == -1) {
            throw new IllegalArgumentException(
                    "item text must be contented or use addItemJustIcon method");
        }
        View itemView = createItemView(item);
        layout.addView(itemView);
    }

    public void addMoreItem(ArrayList<MoreItem> moreItems) {
        // createItemView gives this view the tag "more"; a click opens the popup through
        // MoreClickListener, which builds the popup on first use.
        ToolbarItem moreItem = new ToolbarItem(R.drawable.tab_bottom_more, R.string.more_tab,
                "more", new MoreClickListener(this,moreItems));
        addItem(moreItem);
    }

    final void showPopup(View anchor, ArrayList<MoreItem> moreItems) {
        // Each call replaces popupMenu with a new popup; MoreClickListener calls this only while
        // popupMenu is null.
        popupMenu = new ContentWidthPopup(context);

        ArrayList<String> items = new ArrayList<String>();
        // Titles are added in list order, so an adapter position equals the MoreItem's index,
        // which ItemClickListener relies on.
        for (MoreItem item : moreItems) {
            items.add(context.getString(item.titleRes));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                R.layout.abs__popup_menu_item_layout, R.id.abs__popup_menu_item_title, items);
        popupMenu.setAdapter(adapter);
        popupMenu.setOnItemClickListener(new ItemClickListener(this,moreItems));
    }

    private View createItemView(ToolbarItem item) {
        // The view is inflated without a parent; addItem attaches it to the layout afterwards.
        View tmp = View.inflate(context, R.layout.bottom_tab_item, null);
        ImageView imageView = (ImageView) tmp.findViewById(R.id.tab_sub_icon);
        imageView.setImageResource(item.iconRes);
        TextView textView = (TextView) tmp.findViewById(R.id.tab_item_text);
        textView.setText(item.textRes);
        tmp.setOnClickListener(item.clickListener);
        tmp.setTag(item.tag);
        return tmp;
    }

    public ImageView findIcon(View item) {
        return (ImageView) item.findViewById(R.id.tab_sub_icon);
    }

    public TextView findTitle(View item) {
        return (TextView) item.findViewById(R.id.tab_item_text);
    }

    public void dismissPopup(){
        // popupMenu stays null until the more item is first clicked.
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
        // reset also clears the shared static flags, so this affects every instance and drops any
        // saved children.
        reset();
    }

    public void hide() {
        if (autoShow) {
            // Skips when the layout is already not VISIBLE or while any animation runs;
            // onAnimationEnd sets GONE once the hide animation finishes.
            if (layout.getVisibility() == View.VISIBLE && !isAnimating) {
                layout.startAnimation(hideAnimation);
                isAnimating = true;
            }
        }
    }

    public void show() {
        if (layout.getVisibility() == View.GONE && !isAnimating) {
            // INVISIBLE is not VISIBLE, so onAnimationStart lets the show animation run; it is
            // also not GONE, so a second show() is refused until onAnimationEnd makes the layout
            // VISIBLE.
            layout.setVisibility(View.INVISIBLE);
            layout.startAnimation(showAnimation);
            isAnimating = true;
        }
    }

    public boolean isVisible() {
        return (layout.getVisibility() == View.VISIBLE);
    }

    public void clearItems() {
        layout.removeAllViews();
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Cancels an animation whose target state already holds, for example a show on a layout
        // that is already VISIBLE.
        if ((animation == showAnimation && layout.getVisibility() == View.VISIBLE)
                || (animation == hideAnimation && layout.getVisibility() == View.GONE)) {
            animation.cancel();
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // isAnimating clears before the visibility change so that the show() chained below is not
        // refused.
        isAnimating = false;
        if (animation == showAnimation) {
            layout.setVisibility(View.VISIBLE);
        } else if (animation == hideAnimation) {
            layout.setVisibility(View.GONE);
            if (reShowByHide) {
                reShowByHide = false;
                show();
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public void saveChildren() {
        // Only references are stored; the children stay in the layout until something removes
        // them.
        savedChildren.clear();
        for (int i = 0; i < layout.getChildCount(); i++) {
            savedChildren.add(layout.getChildAt(i));
        }
    }

    public void restoreChildren() {
        // Each saved view must have no parent, for example after clearItems, because
        // ViewGroup.addView rejects a child that already has one; the list is emptied afterwards.
        for (Object child : savedChildren) {
            layout.addView((View) child);
        }
        savedChildren.clear();
    }

    public void attach(ToolbarListener listener) {
        this.listener = listener;
        // Only the first attach after a detach or reset notifies the listener and turns off
        // autoShow; later calls just swap the stored listener.
        if (!isListening) {
            this.listener.onAttached(this);
            isListening = true;
            autoShow = false;
        }
        if (isVisible()) {
            // hide() runs only while autoShow is true; reShowByHide asks onAnimationEnd to show
            // the layout again once a hide animation finishes.
            hide();
            reShowByHide = true;
        }
    }

    public void detach(ToolbarListener listener) {
        this.listener = listener;
        // Both flags are set before hide(), so the hide it starts is followed by a show; if hide()
        // is skipped, the next hide animation to end consumes reShowByHide.
        autoShow = true;
        reShowByHide = true;
        if (isListening) {
            // The listener passed here, not the one given to attach, receives onDetached.
            this.listener.onDetached(this);
            isListening = false;
            autoShow = true;
        }
        hide();
    }

    public boolean isAttached() {
        return isListening;
    }

    public GapLayout getLayout() {
        return layout;
    }

    private void reset(){
        // Returns every static flag to its initial value, which affects all instances.
        isAnimating = false;
        autoShow = true;
        isListening = false;
        reShowByHide = false;
        savedChildren.clear();
    }
}
