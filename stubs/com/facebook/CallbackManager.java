// Stand-in for the Facebook SDK's callback manager (a sign-in service, not rebuilt here): each
// screen's activity result goes to the callback registered for that screen's request code.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Reads the value of a successful result from its data. */
    public interface ResultReader<RESULT> {
        RESULT read(Intent data);
    }

    private interface Dispatcher {
        void dispatch(int resultCode, Intent data);
    }

    private final Map<Integer, Dispatcher> callbacks = new HashMap<>();

    public <RESULT> void registerCallback(int requestCode, FacebookCallback<RESULT> callback, ResultReader<RESULT> reader) {
        callbacks.put(requestCode, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(reader.read(data));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException(data == null ? "error " + resultCode : data.getStringExtra("error")));
            }
        });
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Dispatcher dispatcher = callbacks.get(requestCode);
        if (dispatcher == null) {
            return false;
        }
        dispatcher.dispatch(resultCode, data);
        return true;
    }
}
