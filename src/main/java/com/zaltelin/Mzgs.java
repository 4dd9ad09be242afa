package com.zaltelin;

import android.content.ContextWrapper;
import android.support.v4.app.FragmentActivity;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.Map;

public class Mzgs extends FragmentActivity {

    public String admobBannerID;
    public String admobInterstitialID;
    public String facebookBannerID;
    public String facebookInterstitialID;
    public String startAppID;
    public String configUrl;

    Map<String, String> adsConfig;

    public void PrefInit() {
        new Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();
    }

    public void ConfigInit(Map<String, String> adsConfig) {
        this.adsConfig = adsConfig;
        ConfigOld.init(this);
    }

    public void InitAds() {
        AdNetworks.init("admob", admobBannerID, admobInterstitialID);
        AdNetworks.init("facebook", facebookBannerID, facebookInterstitialID);
        AdNetworks.init("startapp", startAppID, startAppID);
    }

    /** The network is the remote config's value for the placement, else "ads." + placement, else "ads.default". */
    public void showAd(String placement) {
        if (!ConfigOld.showAds)
            return;
        String network = Prefs.getString(placement, null);
        if (network == null)
            network = adsConfig.get("ads." + placement);
        if (network == null)
            network = adsConfig.get("ads.default");
        AdNetworks.showInterstitial(this, network);
    }
}
