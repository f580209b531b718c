/*
 * Writes tagged fields into an Android Parcel, each preceded by an 8-byte header of length and
 * field id, and scans such headers to find fields. writeFieldHeader closes the previous field by
 * back-patching its length, so fields go out one after another and closeField must run after the
 * last one. Child writers share the parent's parcel and reflection caches.
 */
package app.parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

public class ParcelWriter extends BaseParcelWriter {

    public final Parcel parcel;

    /** Start position within parcel. */
    public final int startPosition;

    /** End position within used parcel data block. */
    public final int endPosition;

    /** Cursor of first byte which is not yet read. */
    public int dataCursor;

    /** The offsets of all the written fields. */
    public final SparseIntArray fieldOffsets = new SparseIntArray();

    /** The ID of the field which was not updated its length yet. */
    public int currentField = -1;

    /** Indentation prefix for nested writers. */
    public final String prefix;

    /** The ID of the field most recently read. */
    public int nextFieldId = -1;


    public ParcelWriter(final Parcel parcel) {
        // Covers the parcel from its current position up to its data size.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap<>(), new ArrayMap<>(), new ArrayMap<>());
    }

    public ParcelWriter(final Parcel parcel, final int startPosition, final int endPosition, final String prefix,
                        final ArrayMap<String, Method> methodCache, final ArrayMap<String, Method> setterCache,
                        final ArrayMap<String, Class> classCache) {
        super(methodCache, setterCache, classCache);
        this.parcel = parcel;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.dataCursor = startPosition;
        this.prefix = prefix;
    }

    @Override
    public void writeFieldHeader(int fieldId) {
        closeField();
        currentField = fieldId;
        fieldOffsets.put(fieldId, parcel.dataPosition());
        // Placeholder length, overwritten by closeField once the field ends.
        parcel.writeInt(0);
        parcel.writeInt(fieldId);
    }

    @Override
    public void closeField()
    {
        if(currentField >= 0)
        {
            int startOffset = fieldOffsets.get(currentField);
            int endOffset = parcel.dataPosition();
            parcel.setDataPosition(startOffset);
            // The length includes the header: a header at 100 with data ending at 120 stores 20.
            parcel.writeInt(endOffset - startOffset);
            parcel.setDataPosition(endOffset);
        }
    }

    @Override
    public BaseParcelWriter createChild()
    {
        // Before any field is scanned the child keeps this writer's end; afterwards it ends at the
        // cursor, the start of the next unread field.
        return new ParcelWriter(parcel, parcel.dataPosition(), (dataCursor == startPosition) ? endPosition : dataCursor,
                prefix + "  ",  methodCache, setterCache, classCache);
    }

    @Override
    public boolean hasField(final int fieldId) {
        // Each pass reads the header at the cursor and advances the cursor by the stored size to
        // the next header.
        while(dataCursor < endPosition) {
            if(this.nextFieldId == fieldId) {
                return true;
            } else if(String.valueOf(this.nextFieldId).compareTo(String.valueOf(fieldId)) > 0) {
                return false;
            }
            parcel.setDataPosition(dataCursor);
            int fieldSize = parcel.readInt();
            this.nextFieldId = parcel.readInt();
            dataCursor += fieldSize;
        }
        return this.nextFieldId == fieldId;
    }
}
