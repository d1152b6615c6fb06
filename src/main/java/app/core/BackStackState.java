/*
 * Carries a back-stack snapshot as a Parcelable: its public fields hold lists, saved records, an
 * index and a name, and writeToParcel flattens them in one fixed order.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class BackStackState implements Parcelable {
    /**
     * Instances are rebuilt through this creator, which has to read the fields back in exactly the
     * order writeToParcel writes them.
     */
    public static final Parcelable.Creator<BackStackState> CREATOR = new ParcelCreator(13);
    public ArrayList added;
    public Parcelable[] records;
    public ArrayList extra;
    public int index;
    public String name;
    public ArrayList removed;
    public ArrayList tags;
    public ArrayList items;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeStringList(added);
        parcel.writeStringList(removed);
        parcel.writeTypedArray(records, i);
        parcel.writeInt(index);
        parcel.writeString(name);
        parcel.writeStringList(tags);
        parcel.writeTypedList(items);
        parcel.writeTypedList(extra);
    }
}
