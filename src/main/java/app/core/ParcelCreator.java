package app.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator shared by the library leftovers, chosen by kind; kind 13 reads a BackStackState
 * in the order BackStackState.writeToParcel writes it.
 */
public final class ParcelCreator implements Parcelable.Creator<BackStackState> {
    public final int kind;

    /**
     * kind plays no part in what createFromParcel reads.
     */
    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public BackStackState createFromParcel(Parcel parcel) {
        // Each read must match the matching write in order; one moved line makes every later field
        // read the wrong bytes.
        BackStackState state = new BackStackState();
        state.added = parcel.createStringArrayList();
        state.removed = parcel.createStringArrayList();
        state.records = parcel.createTypedArray(creator("androidx.fragment.app.BackStackRecordState"));
        state.index = parcel.readInt();
        state.name = parcel.readString();
        state.tags = parcel.createStringArrayList();
        state.items = parcel.createTypedArrayList(creator("androidx.fragment.app.BackStackState"));
        state.extra = parcel.createTypedArrayList(creator("androidx.fragment.app.FragmentManager$LaunchedFragmentInfo"));
        return state;
    }

    @Override
    public BackStackState[] newArray(int size) {
        return new BackStackState[size];
    }

    /** androidx.fragment's saved back stack classes are package-private; their public CREATOR is read by name. */
    @SuppressWarnings("unchecked")
    private static Parcelable.Creator<Parcelable> creator(String className) {
        try {
            // getField finds only public fields; setAccessible is still needed, as the class
            // itself is package-private.
            java.lang.reflect.Field field = Class.forName(className).getField("CREATOR");
            field.setAccessible(true);
            return (Parcelable.Creator<Parcelable>) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
