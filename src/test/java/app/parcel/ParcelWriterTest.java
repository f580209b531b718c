/*
 * Tests ParcelWriter's record framing on a real Robolectric Parcel. Each record is a length int,
 * an id int and a payload. writeFieldHeader and closeField write the records, hasField scans
 * forward to an id and leaves the position at its payload, and createChild reads the range nested
 * inside one record.
 */
package app.parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelWriterTest {
    /** Writes each id with its own value as an int payload, then returns a reader from the start. */
    static ParcelWriter written(int... ids) {
        Parcel parcel = Parcel.obtain();
        ParcelWriter writer = new ParcelWriter(parcel);
        for (int id : ids) {
            // Only the last record is closed explicitly, yet the first record's length reads as
            // 12, so each new header finishes the previous record.
            writer.writeFieldHeader(id);
            parcel.writeInt(id * 100);
        }
        writer.closeField();
        parcel.setDataPosition(0);
        // A new ParcelWriter over the rewound parcel serves as the reader.
        return new ParcelWriter(parcel);
    }

    @Test
    public void recordsAreFoundAtTheirPayload() {
        ParcelWriter reader = written(1, 2, 3);
        reader.parcel.setDataPosition(0);
        // 12 = 4 bytes of length + 4 bytes of id + 4 bytes of int payload.
        assertEquals(12, reader.parcel.readInt()); // the length covers the 8 header bytes
        assertEquals(1, reader.parcel.readInt());
        // From just after record 1's id, hasField(2) skips record 1's payload and stops at record
        // 2's payload.
        assertTrue(reader.hasField(2));
        assertEquals(200, reader.parcel.readInt());
        assertTrue(reader.hasField(3));
        assertEquals(300, reader.parcel.readInt());
    }

    @Test
    public void hasFieldStopsAtALaterIdOrTheEnd() {
        ParcelWriter gap = written(1, 3);
        // The scan returns false on meeting id 3. Because hasField(3) still succeeds next, that
        // stop must leave the position at record 3's header.
        assertFalse(gap.hasField(2));
        assertTrue(gap.hasField(3));
        // With no later id, the scan runs to the end of the data and returns false.
        assertFalse(written(1, 2).hasField(5));
        // ids sort as decimal strings: 10 comes before 9
        ParcelWriter strings = written(10, 9);
        // Searching for 9 passes record 10 because "10" sorts before "9".
        assertTrue(strings.hasField(9));
        assertEquals(900, strings.parcel.readInt());
    }

    @Test
    public void childReadsTheNestedRange() {
        Parcel parcel = Parcel.obtain();
        ParcelWriter writer = new ParcelWriter(parcel);
        writer.writeFieldHeader(1);
        BaseParcelWriter nested = writer.createChild();
        nested.writeFieldHeader(2);
        parcel.writeInt(42);
        nested.closeField();
        // The outer record is closed after the nested one, so its length covers the whole nested
        // record.
        writer.closeField();
        writer.writeFieldHeader(3);
        parcel.writeInt(300);
        writer.closeField();
        parcel.setDataPosition(0);

        ParcelWriter reader = new ParcelWriter(parcel);
        assertTrue(reader.hasField(1));
        BaseParcelWriter child = reader.createChild();
        assertTrue(child.hasField(2));
        assertEquals(42, parcel.readInt());
        // The child's range ends with record 1, so it cannot see record 3, while the outer reader
        // still finds it.
        assertFalse(child.hasField(3));
        assertTrue(reader.hasField(3));
        assertEquals(300, parcel.readInt());
    }
}
