/*
 * Lets a result receiver travel inside a Parcel to another process. Writing it creates a local
 * binder stub once and writes that binder. Reading it on the other side wraps the received binder
 * as a proxy in callback. When the far side calls send on that proxy, the stub's send runs here
 * and passes code and data to deliverResult, which subclasses override to act on results.
 */
package app.ipc;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.IResultReceiver;

/**
 * Parcelable callback that carries a binder across processes. Results sent
 * to that binder are passed to {@link #deliverResult(int, Bundle)}.
 */
@SuppressLint("BanParcelableUsage")
public class RemoteCallback implements Parcelable {
    public final Handler handler = null;
    /**
     * Holds the local stub on the writing side and the proxy on the reading side.
     */
    public IResultReceiver callback;

    public class CallbackStub extends IResultReceiver.Stub {
        @Override
        public void send(int code, Bundle data) {
            if (handler != null) {
                handler.post(new CallbackRunnable(code, data));
            } else {
                deliverResult(code, data);
            }
        }
    }

    public class CallbackRunnable implements Runnable {
        public final int resultCode;
        public final Bundle resultData;

        public CallbackRunnable(int code, Bundle data) {
            resultCode = code;
            resultData = data;
        }

        @Override
        public void run() {
            deliverResult(resultCode, resultData);
        }
    }

    /**
     * Receives each result; does nothing unless overridden.
     */
    public void deliverResult(int code, Bundle data) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The lock makes concurrent writes create a single stub, so every parcel carries the same
        // binder.
        synchronized (this) {
            if (callback == null) {
                callback = new CallbackStub();
            }
            out.writeStrongBinder(callback.asBinder());
        }
    }

    public static final Creator<RemoteCallback> CREATOR
            = new Creator<RemoteCallback>() {
        @Override
        public RemoteCallback createFromParcel(Parcel p) {
            return new RemoteCallback(p);
        }

        @Override
        public RemoteCallback[] newArray(int size) {
            return new RemoteCallback[size];
        }
    };

    public RemoteCallback(Parcel p) {
        // asInterface returns the local stub itself when the binder lives in this process, and a
        // proxy otherwise.
        callback = IResultReceiver.Stub.asInterface(p.readStrongBinder());
    }
}
