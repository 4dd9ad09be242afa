/*
 * Sets up ads for an activity that builds on Mzgs. During onCreate, after the base onCreate runs,
 * it fills the inherited ad unit IDs and the remote config address, then builds a map from ad slot
 * keys to network names. It passes that map to ConfigInit, and only then calls InitAds.
 */
package com.obmelia.musicapp;

import android.os.Bundle;

import com.zaltelin.Mzgs;

import java.util.HashMap;
import java.util.Map;

public class ConfigMzgs extends Mzgs {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        admobBannerID = "YOUR_ADMOB_BANNER_ID";
        admobInterstitialID = "YOUR_ADMOB_INTERSTITIAL_ID";
        facebookBannerID = "YOUR_FACEBOOK_BANNER_ID";
        facebookInterstitialID = "YOUR_FACEBOOK_INTERSTITIAL_ID";
        startAppID = "YOUR_STARTAPP_ID";
        configUrl = "http://203.0.113.10/musicapp.html";


        // Each key names an ad slot and each value names a network. SearchFragment passes
        // "download3" and "download6" to showAd, matching the ads.download3 and ads.download6
        // entries here.
        Map<String, String> adsConfig = new HashMap<String, String>();
        adsConfig.put("ads.onStart", "facebook_splash");
        adsConfig.put("ads.banner", "facebook");
        adsConfig.put("ads.onBack", "facebook");
        adsConfig.put("ads.default", "admob");
        adsConfig.put("ads.defaultBanner", "admob");
        adsConfig.put("ads.download3", "facebook");
        adsConfig.put("ads.download6", "facebook");
        adsConfig.put("ads.pageSearch", "facebook");
        adsConfig.put("ads.pageMusic", "admob");

        // The ID fields are assigned above, so both calls run after they are filled; ConfigInit
        // gets the map before InitAds is called.
        ConfigInit(adsConfig);
        InitAds();
    }

}
