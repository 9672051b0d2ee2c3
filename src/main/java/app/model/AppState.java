/*
 * Keeps process-wide session values in static fields that other classes, such as Home2Observer,
 * read and write directly or through a few accessors. It also wraps Guava Suppliers, giving a
 * SerializableSupplierWrapper when the delegate is Serializable and a SupplierWrapper otherwise.
 */
package app.model;

import android.annotation.SuppressLint;

import com.google.common.base.Supplier;

import stubs.SerializableSupplierWrapper;
import stubs.SupplierWrapper;

import java.io.Serializable;
import java.util.ArrayList;

public class AppState {
    /**
     * Home2Observer overwrites this with the server's submit_response only when a reply has code 1
     * and the value is zero or more.
     */
    public static int submitResponse;
    public static int deniedMode;
    public static String userName;
    public static ArrayList<Object> pendingItems;
    public static String address;
    public static String reference;
    /**
     * Home2Observer sets this to true on a failed request; setErrorShown can set it back to false.
     */
    public static boolean errorShown;
    public static boolean newUser;
    /**
     * getAndroidId just returns this field, so it stays null until something assigns it.
     */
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
     * Instances of SupplierWrapper or SerializableSupplierWrapper are returned unchanged, so
     * wrapping twice never nests.
     */
    public static <T> Supplier<T> wrapSerializable(Supplier<T> delegate) {
        if (!(delegate instanceof SupplierWrapper) && !(delegate instanceof SerializableSupplierWrapper)) {
            // Serializable delegates get SerializableSupplierWrapper; all others get
            // SupplierWrapper.
            return delegate instanceof Serializable ? new SerializableSupplierWrapper<>(delegate) : new SupplierWrapper<>(delegate);
        } else {
            return delegate;
        }
    }
}
