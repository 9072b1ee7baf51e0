// Stand-in for Firebase Cloud Messaging's RemoteMessage: a push whose data is a map of strings.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        if (bundle == null) return;
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Only keys starting with google. and the key from are dropped; the library also drops
            // gcm. keys, message_type and collapse_key.
            if (value instanceof String && !key.startsWith("google.") && !key.equals("from")) data.put(key, (String) value);
        }
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Builder {
        private final Bundle bundle = new Bundle();

        public Builder(String to) {
            bundle.putString("google.to", to);
        }

        public Builder addData(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(bundle);
        }
    }
}
