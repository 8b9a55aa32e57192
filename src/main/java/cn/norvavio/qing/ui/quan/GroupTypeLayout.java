package cn.norvavio.qing.ui.quan;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Vertical list of the group types, one row per type from GroupTypeListAdapter, or the empty item
 * when there is none. The selected row is kept across recreation.
 */
public class GroupTypeLayout extends LinearLayout {
    private GroupTypeListAdapter groupTypeHelper;

    public GroupTypeLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public GroupTypeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Replaces the rows with the adapter's views, in position order as the adapter requires.
     */
    public void setGroupTypeHelper(GroupTypeListAdapter helper) {
        this.groupTypeHelper = helper;
        removeAllViews();
        if (helper.getCount() == 0) {
            addView(helper.createEmptyView());
        } else {
            for (int i = 0; i < helper.getCount(); i++) {
                addView(helper.getView(i));
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState ss = new SavedState(super.onSaveInstanceState());
        ss.selectedPosition = groupTypeHelper != null ? groupTypeHelper.getSelectedPosition() : -1;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // The rows exist only once the types are back; then the saved choice is selected again.
        if (groupTypeHelper != null && ss.selectedPosition >= 0
                && ss.selectedPosition < groupTypeHelper.getCount()) {
            groupTypeHelper.clearSelection();
            groupTypeHelper.setSelected(ss.selectedPosition, true);
            groupTypeHelper.refreshItems();
        }
    }

    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator CREATOR = new SavedStateCreator();

        int selectedPosition;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel source) {
            super(source);
            selectedPosition = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(selectedPosition);
        }
    }
}
