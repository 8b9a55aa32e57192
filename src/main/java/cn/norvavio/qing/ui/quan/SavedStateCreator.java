/*
 * Parcelable creator that rebuilds GroupTypeLayout.SavedState from a parcel and makes arrays of
 * it; the two overrides only forward to the typed helpers, so both always produce SavedState
 * objects.
 */
package cn.norvavio.qing.ui.quan;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel p1) {
        return fromParcel(p1);
    }

    @Override
    public Object[] newArray(int p1) {
        return newSavedStateArray(p1);
    }

    public GroupTypeLayout.SavedState fromParcel(Parcel parcel) {
        return new GroupTypeLayout.SavedState(parcel);
    }

    public GroupTypeLayout.SavedState[] newSavedStateArray(int size) {
        return new GroupTypeLayout.SavedState[size];
    }
}
