/*
 * Listens for connectivity changes and asks the quick page to refresh its cards with the NETWORK
 * refresh condition. Gaining and losing a network send the same request, so connectivity-dependent
 * cards refresh either way.
 */
package com.ixlalor.opshelf.quickpage

import android.net.ConnectivityManager
import android.net.Network
import android.util.Log
import com.ixlalor.opshelf.quickpage.data.BoardPanel

internal class NetworkChangeCallback(private val quickPage: QuickPage) :
    ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        Log.d("QuickPage", "Network has been connected")
        quickPage.requestCardsUpdate(BoardPanel.RefreshCondition.NETWORK)
    }

    override fun onLost(network: Network) {
        Log.d("QuickPage", "Network was disconnected")
        quickPage.requestCardsUpdate(BoardPanel.RefreshCondition.NETWORK)
    }
}
