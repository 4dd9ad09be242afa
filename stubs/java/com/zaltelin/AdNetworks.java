// Stand-in for the ad networks' SDKs (AdMob, Audience Network, StartApp), which are not rebuilt here:
// it keeps each network's IDs and "shows" an interstitial as a Toast naming the network and its ID.
package com.zaltelin;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class AdNetworks {

    private static final Map<String, String> interstitialIds = new HashMap<String, String>();

    public static void init(String network, String bannerId, String interstitialId) {
        interstitialIds.put(network, interstitialId);
        Log.v("ads", network + " initialised, banner " + bannerId + ", interstitial " + interstitialId);
    }

    public static void showInterstitial(Context context, String network) {
        String id = interstitialIds.get(network);
        if (id == null) {
            Log.v("ads", "no ad network " + network);
            return;
        }
        String text = network + " interstitial " + id;
        Log.v("ads", text);
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
