/*
 * Parcelable creator for the header's SavedState. The untyped createFromParcel and newArray
 * delegate to typed helpers that build a SavedState from the parcel or allocate a SavedState array
 * of the requested size.
 */
package cn.norvavio.qing.widget.pulltorefresh;

import android.os.Parcel;
import android.os.Parcelable;

final class HeaderSavedStateCreator implements Parcelable.Creator {

	public Object createFromParcel(Parcel source) {
		return readState(source);
	}

	public Object[] newArray(int size) {
		return newStateArray(size);
	}

	public PullToRefreshContainer.PullToRefreshHeader.SavedState readState(Parcel source) {
		return new PullToRefreshContainer.PullToRefreshHeader.SavedState(source);
	}

	public PullToRefreshContainer.PullToRefreshHeader.SavedState[] newStateArray(int size) {
		return new PullToRefreshContainer.PullToRefreshHeader.SavedState[size];
	}
}
