/*
 * Rebuilds ScrollViewSavedState objects from a parcel and creates typed arrays of them. The
 * ScrollViewSavedState constructor must read fields in the same order they were written.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.scroll.ScrollViewSavedState;

/**
 * Parcelable creator chosen by kind; kind 10 restores a ScrollViewSavedState.
 */
public final class ParcelableCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelableCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return new ScrollViewSavedState(source);
    }

    @Override
    public Object[] newArray(int size) {
        return new ScrollViewSavedState[size];
    }
}
