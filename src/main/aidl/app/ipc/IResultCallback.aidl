package app.ipc;

import android.os.Bundle;

/** Receives a result code and its data from another process. */
interface IResultCallback {
    void onResult(int code, in Bundle data);
}
