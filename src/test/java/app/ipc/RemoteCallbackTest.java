/*
 * Checks that a RemoteCallback written to a Parcel and read back through CREATOR still sends a
 * result, given on the copy's callback, to deliverResult of the instance that was written.
 */
package app.ipc;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteCallbackTest {
    @Test
    public void copyFromParcelDeliversToTheOriginal() throws RemoteException {
        // One-element arrays let the anonymous subclass record what it receives, because captured
        // locals must stay effectively final.
        Bundle[] delivered = {null};
        int[] code = {0};
        RemoteCallback original = new RemoteCallback(Parcel.obtain()) {
            @Override
            public void deliverResult(int resultCode, Bundle data) {
                code[0] = resultCode;
                delivered[0] = data;
            }
        };
        Parcel parcel = Parcel.obtain();
        original.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is rewound before the copy is read.
        parcel.setDataPosition(0);
        RemoteCallback copy = RemoteCallback.CREATOR.createFromParcel(parcel);

        Bundle result = new Bundle();
        result.putString("status", "done");
        // The code 7 and the status value are checked on the original's records, which shows the
        // call crossed from the copy to the original.
        copy.callback.send(7, result);
        assertEquals(7, code[0]);
        assertEquals("done", delivered[0].getString("status"));
    }
}
