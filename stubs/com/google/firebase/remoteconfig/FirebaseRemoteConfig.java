/*
 * Stand-in for Firebase Remote Config, which no registry here serves. With no config server here,
 * a key's value is the system property "remote_config.<key>", and "" when that is not set, as the
 * real SDK answers for a key that has no value.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig sInstance = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return sInstance;
    }

    public String getString(String key) {
        return System.getProperty("remote_config." + key, "");
    }
}
