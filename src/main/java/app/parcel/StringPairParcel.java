/*
 * Parcelable that holds two strings and writes them as fields 1 and 2 inside a header block.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import parcelbase.BaseParcelable;
import parcelwriter.ParcelWriter;

public final class StringPairParcel extends BaseParcelable {
    public static final Parcelable.Creator<StringPairParcel> CREATOR = new StringPairParcelCreator();
    public final String firstValue;
    public final String secondValue;

    public StringPairParcel(String firstValue, String secondValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    public final void writeToParcel(Parcel out, int flags) {
        // beginHeader returns the block's start position. finishHeader uses it after both strings
        // are written to close the same block.
        int headerStart = ParcelWriter.beginHeader(out, 20293);
        ParcelWriter.writeString(out, 1, this.firstValue);
        ParcelWriter.writeString(out, 2, this.secondValue);
        ParcelWriter.finishHeader(out, headerStart);
    }
}
