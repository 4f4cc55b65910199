/*
 * One instance per process keeps the listener list and ties the system callback's registration to
 * it. Adding the first listener registers for the default network, and removing the last one
 * unregisters. Each onAvailable or onLost event is posted to the main looper and handed there to a
 * copy of the list, so listeners may add or remove themselves while being called.
 */
package com.ixlalor.opshelf.app.systemservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Tells listeners, on the main thread, when the device goes on or off line. It watches the
 * network only while someone listens.
 */
public class NetworkManager {
    /**
     * Guards the lazy creation in getInstance so that concurrent first calls build only one
     * instance.
     */
    private static final Object sInstanceLock = new Object();
    private static NetworkManager sInstance;

    private final ConnectivityManager mConnectivityManager;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<NetworkChangeListener> mListeners = new ArrayList<>();
    /**
     * The same callback object is used to register and to unregister, because the platform
     * unregisters by the instance it was given. Availability maps to true and loss to false.
     */
    private final ConnectivityManager.NetworkCallback mCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            notifyListeners(true);
        }

        @Override
        public void onLost(Network network) {
            notifyListeners(false);
        }
    };

    /** Implemented by whoever wants to hear about connectivity changes. */
    public interface NetworkChangeListener {
        void onNetworkChanged(boolean isConnected);
    }

    private NetworkManager(Context context) {
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Keeps the application context of the first caller, so no activity is held; contexts passed
     * on later calls are ignored.
     */
    public static NetworkManager getInstance(Context context) {
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                sInstance = new NetworkManager(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    public void addNetworkChangeListener(NetworkChangeListener listener) {
        synchronized (mListeners) {
            // Duplicates are ignored so that the list size counts distinct listeners and a
            // repeated add never registers the callback a second time.
            if (mListeners.contains(listener)) {
                return;
            }
            mListeners.add(listener);
            // Registers only on the change from zero to one listener; adding a second or third
            // reuses the registration.
            if (mListeners.size() == 1) {
                mConnectivityManager.registerDefaultNetworkCallback(mCallback);
            }
        }
    }

    public void removeNetworkChangeListener(NetworkChangeListener listener) {
        synchronized (mListeners) {
            // remove returns false for a listener that was never added, so an unknown listener
            // cannot cause an unregister. For example, after adding A and B, removing A keeps the
            // callback and removing B then drops it.
            if (mListeners.remove(listener) && mListeners.isEmpty()) {
                mConnectivityManager.unregisterNetworkCallback(mCallback);
            }
        }
    }

    private void notifyListeners(boolean connected) {
        // The callback runs off the main thread, so delivery is posted. The list is copied at
        // delivery time, so a listener removed in between is not called.
        mMainHandler.post(() -> {
            ArrayList<NetworkChangeListener> listeners;
            synchronized (mListeners) {
                listeners = new ArrayList<>(mListeners);
            }
            for (NetworkChangeListener listener : listeners) {
                listener.onNetworkChanged(connected);
            }
        });
    }
}
