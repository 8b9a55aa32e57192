/*
 * A modal list popup sized to fit its rows. setAdapter also keeps the adapter in a field, and
 * showAtWidth reads it from there. So showAtWidth works only after setAdapter, and does nothing
 * while that adapter is null or empty. It measures the widest row with measureMaxItemWidth, limits
 * that width by the screen and the anchor, lines the list up with the anchor's padding, and then
 * shows it with single choice.
 */
package cn.norvavio.qing.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.ListPopupWindow;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import cn.norvavio.qing.R;

public class ContentWidthPopup extends ListPopupWindow{

    private ListAdapter adapter;
    
    public ContentWidthPopup(Context context) {
        this(context, null);
    }
    
    public ContentWidthPopup(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.popupMenuStyle);
    }
    
    public ContentWidthPopup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults();
    }

    private void initDefaults(){
        setModal(true);
        setPromptPosition(POSITION_PROMPT_ABOVE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
    }

    public void showAtWidth(View anchor){
        if(adapter != null && adapter.getCount() != 0){

            //set anchorView
            setAnchorView(anchor);
            // The list starts at the anchor's left padding. When a background is set, that
            // background's left padding is taken off, so the list content lines up with the anchor
            // content; for example, anchor padding 16 and background padding 8 give an offset of
            // 8.
            int offsetX = anchor.getPaddingLeft();

            Rect mTempRect = new Rect();
            Drawable background = getBackground();
            if (background != null) {
                background.getPadding(mTempRect);
                offsetX = -mTempRect.left+offsetX;
            }else{
                mTempRect.right = 0;
                mTempRect.left = 0;
            }

            int mDropDownWidth = 0;


            int maxWidth = measureMaxItemWidth(adapter);
            // Width is the widest row, capped at the screen width minus the background's left and
            // right padding, then raised to at least the anchor's width. For example, rows of
            // 200px, a 1080px screen, 8+8 padding and a 300px anchor give min(200, 1064) = 200,
            // then max(200, 300) = 300.
            mDropDownWidth = Math.min(maxWidth, anchor.getContext()
                    .getResources().getDisplayMetrics().widthPixels-mTempRect.left-mTempRect.right);
            mDropDownWidth = Math.max(mDropDownWidth, anchor.getWidth());
            


            setHorizontalOffset(offsetX);
            setContentWidth(mDropDownWidth);

            // Marks the popup as not interacting with the soft keyboard.
            setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
            super.show();
            // The list view exists only once the popup has been shown, so choice mode is set after
            // super.show().
            ListView listView = getListView();
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    
        }

    }

    /**
     * Measures at most the first fifteen rows and returns the largest measured width, or 0 for a
     * null or empty adapter.
     */
    public int measureMaxItemWidth(ListAdapter source) {
        if (source == null || source.getCount() == 0) {
            return 0;
        }
        int width = 0;
        View itemView = null;
        // A spec built from size 0 and mode 0 is UNSPECIFIED, so each row reports its natural
        // width.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        final int start = 0;
        final int maxItemsToMeasure = 15;
        final int end = Math.min(source.getCount(), maxItemsToMeasure);
        int itemType = 0;
        for (int i = start; i < end; i++) {
            final int positionType = source.getItemViewType(i);
            // A row view is reused only while the view type stays the same. A new type passes
            // null, so the adapter builds a fresh view of the right kind.
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }
            itemView = source.getView(i, itemView, null);

            // Rows built without a parent may have no layout params; wrap_content params give them
            // size rules before they are measured.
            if (itemView.getLayoutParams() == null) {
                itemView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, itemView.getMeasuredWidth());
        }
        return width;
    }
}
