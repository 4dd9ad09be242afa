package com.zaltelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obmelia.musicapp.Host;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void remoteConfigIsAppliedAndKeptForNextLaunch() throws Exception {
        Host.launch();
        Host.waitFor(() -> ConfigOld.launchTimes == 5);
        assertEquals("facebook", ConfigOld.defaultAd);
        assertEquals("admob", ConfigOld.adDownload3);
        assertFalse(ConfigOld.showRate);
        assertEquals("com.obmelia.radio", ConfigOld.appPackage);
        ConfigOld.defaultAd = null;
        ConfigOld.launchTimes = 0;
        ConfigOld.appPackage = null;
        ConfigOld.SetInitPref();
        assertEquals("facebook", ConfigOld.defaultAd);
        assertEquals(5, ConfigOld.launchTimes);
        assertEquals("com.obmelia.radio", ConfigOld.appPackage);
    }

    @Test
    public void missingKeyOrFailedFetchKeepsCachedValues() throws Exception {
        Host.startSites();
        Mzgs app = app();
        Prefs.putInt("launchTimes", 7);
        Prefs.putString("defaultAd", "admob");
        app.configUrl = "http://www.cepmuzikindir.com/no-config.html";
        ConfigOld.init(app);
        Host.idle(1000);
        assertEquals("admob", ConfigOld.defaultAd);
        assertEquals(7, ConfigOld.launchTimes);

        ConfigOld.SetJsonData("{\"apps\": {\"com.obmelia.musicapp\": {\"ads\": {\"banner\": \"startapp\"},"
                + " \"promote\": {\"launchTimes\": 9}}}}");
        assertEquals("startapp", ConfigOld.banner);
        assertEquals("startapp", Prefs.getString("banner", null));
        assertEquals("facebook_splash", ConfigOld.adOnStart);
        assertEquals(7, ConfigOld.launchTimes);
    }

    @Test
    public void showAdTakesPrefsThenPlacementThenDefault() {
        Mzgs app = app();
        Map<String, String> ads = new HashMap<>();
        ads.put("ads.download3", "facebook");
        ads.put("ads.default", "admob");
        app.adsConfig = ads;
        app.admobInterstitialID = "A";
        app.facebookInterstitialID = "F";
        app.startAppID = "S";
        app.InitAds();
        ConfigOld.showAds = true;
        Prefs.putString("download3", "startapp");
        app.showAd("download3");
        assertEquals("startapp interstitial S", ShadowToast.getTextOfLatestToast());
        Prefs.remove("download3");
        app.showAd("download3");
        assertEquals("facebook interstitial F", ShadowToast.getTextOfLatestToast());
        app.showAd("pageSearch");
        assertEquals("admob interstitial A", ShadowToast.getTextOfLatestToast());
        ConfigOld.showAds = false;
        app.showAd("download3");
        assertEquals(3, ShadowToast.shownToastCount());
    }

    static Mzgs app() {
        Mzgs app = Robolectric.buildActivity(Mzgs.class).setup().get();
        app.PrefInit();
        ConfigOld.activity = app;
        return app;
    }
}
