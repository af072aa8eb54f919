/*
 * Rebuilds a PlayerConfig from a parcel written as numbered fields. createFromParcel reads the
 * object header to learn where the object ends, then reads each field by its id until it reaches
 * that position. newArray supplies typed arrays to the Parcelable machinery.
 */
package app.launch;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class PlayerConfigCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The returned value is the parcel position where this object's data stops, and it bounds
        // the loop below.
        int end = ParcelReader.validateObjectHeader(parcel);
        // Fields that are absent from the parcel keep these defaults: null arrays and track, false
        // flags, 0 int.
        SoundTrack soundTrack = null;
        boolean flagA = false;
        boolean flagB = false;
        int[] intsA = null;
        int intA = 0;
        int[] intsB = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            // Ids 1 to 6 map to constructor arguments, and any other id is passed over so that
            // data written with extra fields still reads.
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    soundTrack = ParcelReader.createParcelable(parcel, header, SoundTrack.CREATOR);
                    break;
                case 2:
                    flagA = ParcelReader.readBoolean(parcel, header);
                    break;
                case 3:
                    flagB = ParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    intsA = ParcelReader.createIntArray(parcel, header);
                    break;
                case 5:
                    intA = ParcelReader.readInt(parcel, header);
                    break;
                case 6:
                    intsB = ParcelReader.createIntArray(parcel, header);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, header);
            }
        }
        // This runs after the loop so the reader can check the parcel position against the end
        // before the object is built.
        ParcelReader.ensureAtEnd(parcel, end);
        return new PlayerConfig(soundTrack, flagA, flagB, intsA, intA, intsB);
    }

    @Override
    public final Object[] newArray(int size) {
        return new PlayerConfig[size];
    }
}
