package app.model;

import android.annotation.SuppressLint;

import h.d.a.b.f.e.f2;
import h.d.a.b.f.e.h2;
import h.d.a.b.f.e.j2;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Process-wide static state with no synchronization; values vanish when the process ends.
 */
public class AppState {
    public static int submitResponse;
    public static int deniedMode;
    public static String userName;
    public static ArrayList<Object> pendingItems;
    public static String address;
    public static String reference;
    public static boolean errorShown;
    public static boolean newUser;
    public static String androidId;

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        return androidId;
    }

    public static String getUserName() {
        return userName;
    }

    public static int getSubmitResponse() {
        return submitResponse;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void setAddress(String value) {
        address = value;
    }

    public static void setSubmitResponse(int value) {
        submitResponse = value;
    }

    public static void setErrorShown(boolean value) {
        errorShown = value;
    }

    public static void setUnusedFlag(boolean newUser) {
    }

    /**
     * Instances of j2 or h2 are returned unchanged, so wrapping twice never nests.
     */
    public static <T> f2<T> wrapSerializable(f2<T> delegate) {
        if (!(delegate instanceof j2) && !(delegate instanceof h2)) {
            // Serializable delegates get h2; all others get j2.
            return delegate instanceof Serializable ? new h2<>(delegate) : new j2<>(delegate);
        } else {
            return delegate;
        }
    }
}
