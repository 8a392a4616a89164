/*
 * Parcelable that holds a label and a count and writes them as fields 1 and 2 inside a header
 * block.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import parcelbase.BaseParcelable;
import parcelwriter.ParcelWriter;

public final class StringIntParcel extends BaseParcelable {
    public static final Parcelable.Creator<StringIntParcel> CREATOR = new StringIntParcelCreator();
    public final String label;
    public final int count;

    public StringIntParcel(String label, int count) {
        this.label = label;
        this.count = count;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int headerStart = ParcelWriter.beginHeader(out, 20293);
        ParcelWriter.writeString(out, 1, this.label);
        ParcelWriter.writeInt(out, 2, this.count);
        // finishHeader takes the position that beginHeader returned and closes the block started
        // there.
        ParcelWriter.finishHeader(out, headerStart);
    }
}
