/*
 * Holds one game name and its odds value as strings and makes them Parcelable so items can be
 * passed between components. Fields are written and read in the same order, game then value, which
 * the parcel constructor relies on.
 */
package app.odds;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class OddItem implements Parcelable {
    public static final CREATOR CREATOR = new CREATOR();
    public String game;
    public String value;

    public OddItem(Parcel parcel) {
        // Throws NullPointerException if either string read back is null, so an item parcelled
        // with a null field cannot be restored.
        this(Objects.requireNonNull(parcel.readString()), Objects.requireNonNull(parcel.readString()));
    }

    public OddItem(String game, String value) {
        this.game = game;
        this.value = value;
    }

    /**
     * Leaves both fields null; getValueNonNull would then throw.
     */
    public OddItem() {}

    public final String getValue() {
        return value;
    }

    /**
     * Returns the same field as getValue.
     */
    public final String getOddValue() {
        return value;
    }

    /**
     * Returns the same field as getValue, for callers that take it as never null.
     */
    public final String getValueNonNull() {
        return Objects.requireNonNull(value);
    }

    public final void setValue(String value) {
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(game);
        parcel.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final class CREATOR implements Parcelable.Creator<OddItem> {
        @Override
        public OddItem createFromParcel(Parcel parcel) {
            return new OddItem(parcel);
        }

        @Override
        public OddItem[] newArray(int size) {
            return new OddItem[size];
        }
    }
}
