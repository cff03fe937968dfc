/*
 * Saved view state that adds one int, scrollPosition, to the base state. writeToParcel appends it
 * after the superclass data, and the parcel constructor reads it back in that same order. CREATOR
 * is a ParcelableCreator built with 10.
 */
package app.scroll;

import parcel.ParcelableCreator;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class ScrollViewSavedState extends View.BaseSavedState {
    public static final Parcelable.Creator<ScrollViewSavedState> CREATOR = new ParcelableCreator(10);
    /**
     * Stays 0 when the state is built from a superstate, until the owner sets it.
     */
    public int scrollPosition;

    @Override
    public final String toString() {
        return "HorizontalScrollView.SavedState{" + Integer.toHexString(System.identityHashCode(this)) + " scrollPosition=" + this.scrollPosition + "}";
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(this.scrollPosition);
    }

    public ScrollViewSavedState(Parcel parcel) {
        super(parcel);
        this.scrollPosition = parcel.readInt();
    }

    public ScrollViewSavedState(Parcelable superState) {
        super(superState);
    }
}
