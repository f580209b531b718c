/*
 * Stand-in for Firebase's FirebaseInstanceId (push tokens come from Google's servers, which can't
 * be had here): it generates a token once and keeps it for this install, in its own preferences.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private final SharedPreferences store;

    private FirebaseInstanceId(Context context) {
        store = context.getSharedPreferences("stand_in_instance_id", Context.MODE_PRIVATE);
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance().context);
    }

    public Task<InstanceIdResult> getInstanceId() {
        String token = store.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            store.edit().putString("token", token).apply();
        }
        final String result = token;
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return result;
            }
        });
    }
}
