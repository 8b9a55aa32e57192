/*
 * Parcelable creator for PullToRefreshContainer.SavedState. The untyped Creator methods delegate
 * to typed helpers that read a state from the parcel or allocate an array.
 */
package cn.norvavio.qing.widget.pulltorefresh;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {

	public Object createFromParcel(Parcel source) {
		return readState(source);
	}

	public Object[] newArray(int size) {
		return newStateArray(size);
	}

	public PullToRefreshContainer.SavedState readState(Parcel source) {
		return new PullToRefreshContainer.SavedState(source);
	}

	public PullToRefreshContainer.SavedState[] newStateArray(int size) {
		return new PullToRefreshContainer.SavedState[size];
	}
}
