/*
 * Loads ad and promotion settings into public static fields that other code reads. It does this in
 * two stages: first from stored preferences with built-in defaults, then from a remote JSON config
 * fetched over HTTP that overwrites them. The JSON holds an "apps" object keyed by package name,
 * and each entry carries an "ads" and a "promote" object. Every value read from the JSON is also
 * written back to preferences under the same key, so the next launch's SetInitPref starts from the
 * last fetched config. init must run first, because both loading stages read the package name
 * through the stored activity.
 */
package com.zaltelin;

import android.app.Activity;
import android.util.Log;

import com.github.kittinunf.fuel.Fuel;
import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.ResponseHandler;
import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.fuel.core.Response;
import com.pixplicity.easyprefs.library.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigOld {
    /**
     * These initializers are only placeholders until init runs SetInitPref. Several of its
     * preference defaults differ from them: defaultAd becomes "startapp" and launchTimes becomes
     * 1.
     */
    public static String admobBanner = "";
    public static String admobInterstitial = "";
    public static String startappID = "YOUR_STARTAPP_APP_ID";
    public static String facebookPlacementId = "YOUR_FACEBOOK_PLACEMENT_ID";
    public static String facebookBannerPlacementId = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";
    public static boolean showSplash = true;
    public static boolean showAds = true;
    public static boolean downloadWorking = true;
    private static boolean debug = false;
    public static String adOnStart = "admob";
    public static String onMusic = "none";
    public static String defaultAd = "admob";
    public static String banner = "admob";
    public static String adOnExit = "admob";
    public static String adDownload3 = "admob";
    public static String adDownload6 = "startapp";
    public static boolean showAdOnExit = true;
    public static boolean showAdOnStart = true;
    public static String appPackage = "";
    public static String appurl = "";
    public static String dialog_title = "";
    public static String dialog_confirm = "";
    public static String dialog_content = "";
    public static boolean showInMainActivity = false;
    public static boolean showInWebActivity = false;
    public static boolean showRate = true;
    public static int launchTimes = 0;


    /**
     * Set by init before any preference or JSON loading. SetInitPref and SetJsonData both
     * dereference it for getPackageName.
     */
    public static Activity activity;

    /**
     * This app's entry under "apps". SetJsonData assigns it before calling the key getters, which
     * all read from it.
     */
    static JSONObject appJsonObject;

    private static void setDebug() {

    }



    /**
     * Order matters here: activity, then preference setup, then SetInitPref. The HTTP request runs
     * asynchronously, so the cached preference values are what callers see until success fires.
     */
    public static void init(final Mzgs _activity) {

        activity = _activity;
        // Called before SetInitPref so the Prefs reads that follow have preferences to read from.
        _activity.PrefInit();
        SetInitPref();

        // Fetch the remote config; cached prefs stay in effect until it arrives
        Fuel.INSTANCE.get(_activity.configUrl, null).responseString(new ResponseHandler<String>() {

            @Override
            public void failure(Request request, Response response, FuelError fuelError) {

            }


            @Override
            public void success(Request request, Response response, String data) {

                // Overwrites the preference-loaded fields and persists each fetched value.
                SetJsonData(data);

                setDebug();

            }
        });
        setDebug();
    }

    /**
     * The preference keys are the same strings the JSON getters save under. Some therefore differ
     * from the field names: adOnStart is stored as "onStart", adOnExit as "onExit", and
     * adDownload3/adDownload6 as "download3"/"download6".
     */
    static void SetInitPref() {

        ConfigOld.showAds = Prefs.getBoolean("showAds", true);
        ConfigOld.showAdOnExit = Prefs.getBoolean("showAdOnExit", true);
        ConfigOld.showAdOnStart = Prefs.getBoolean("showAdOnStart", true);
        ConfigOld.defaultAd = Prefs.getString("defaultAd", "startapp");
        ConfigOld.onMusic = Prefs.getString("onMusic", "none");
        ConfigOld.adOnStart = Prefs.getString("onStart", "facebook_splash");
        ConfigOld.banner = Prefs.getString("banner", "facebook");
        ConfigOld.adOnExit = Prefs.getString("onExit", "facebook");
        ConfigOld.adDownload3 = Prefs.getString("download3", "startapp");
        ConfigOld.adDownload6 = Prefs.getString("download6", "facebook");

        ConfigOld.showInMainActivity = Prefs.getBoolean("showInMainActivity", false);
        ConfigOld.showInWebActivity = Prefs.getBoolean("showInWebActivity", false);
        ConfigOld.showRate = Prefs.getBoolean("showRate", true);
        // With no stored URL, the default is built from this app's own package name, so appPackage
        // below resolves to that same package.
        ConfigOld.appurl = Prefs.getString("appurl", "https://play.google.com/store/apps/details?id=" + ConfigOld.activity.getPackageName());
        ConfigOld.dialog_title = Prefs.getString("dialog_title", "Get this app");
        ConfigOld.dialog_content = Prefs.getString("dialog_content", "Download this new app");
        ConfigOld.dialog_confirm = Prefs.getString("dialog_confirm", "Yes, Download it!");
        ConfigOld.launchTimes = Prefs.getInt("launchTimes", 1);
        // Takes everything after "?id=". For "...details?id=com.example.app", indexOf finds
        // "?id=", and adding its 4 characters leaves "com.example.app". If "?id=" is absent,
        // indexOf gives -1, so the substring starts at index 3.
        ConfigOld.appPackage = ConfigOld.appurl.substring(ConfigOld.appurl.indexOf("?id=") + 4);

    }

    /**
     * A missing "apps" entry, package entry or key throws JSONException and ends the sequence at
     * that point. Fields assigned before the failure keep their fetched values, and the rest keep
     * their preference values.
     */
    static void SetJsonData(String data) {
        try {
            JSONObject mainObject = new JSONObject(data);
            JSONObject appsObject = mainObject.getJSONObject("apps");
            JSONObject appObject = appsObject.getJSONObject(ConfigOld.activity.getPackageName());
            appJsonObject = appObject;
            ConfigOld.banner = getAdsKey("banner");
            ConfigOld.adOnStart = getAdsKey("onStart");
            ConfigOld.onMusic = getAdsKey("onMusic");
            ConfigOld.adOnExit = getAdsKey("onExit");
            ConfigOld.defaultAd = getAdsKey("defaultAd");
            ConfigOld.showAds = getAdsKeyBoolean("showAds");
            ConfigOld.showAdOnExit = getAdsKeyBoolean("showAdOnExit");
            ConfigOld.showAdOnStart = getAdsKeyBoolean("showAdOnStart");
            ConfigOld.adDownload3 = getAdsKey("download3");
            ConfigOld.adDownload6 = getAdsKey("download6");
            ConfigOld.showInMainActivity = getPromoteKeyBoolean("showInMainActivity");
            ConfigOld.showInWebActivity = getPromoteKeyBoolean("showInWebActivity");
            ConfigOld.showRate = getPromoteKeyBoolean("showRate");
            ConfigOld.launchTimes = getPromoteKeyInt("launchTimes");
            ConfigOld.appurl = getPromoteKey("appurl");
            ConfigOld.dialog_title = getPromoteKey("dialog_title");
            ConfigOld.dialog_content = getPromoteKey("dialog_content");
            ConfigOld.dialog_confirm = getPromoteKey("dialog_confirm");
            // Same extraction as in SetInitPref, applied to the fetched URL.
            ConfigOld.appPackage = ConfigOld.appurl.substring(ConfigOld.appurl.indexOf("?id=") + 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * The Set overloads store a value under the given key. The getters below call them with the
     * JSON key, and SetInitPref reads that key back on the next launch.
     */
    public static void Set(String key, int val) {
        Prefs.putInt(key, val);

    }

    public static void Set(String key, String val) {

        Prefs.putString(key, val);
    }

    public static void Set(String key, boolean val) {

        Prefs.putBoolean(key, val);
    }

    /**
     * Reads a string from this app's "promote" object and persists it before returning it. A
     * missing key throws before anything is saved.
     */
    static String getPromoteKey(String key) throws JSONException {
        JSONObject promoteObject = appJsonObject.getJSONObject("promote");
        String str = promoteObject.getString(key);

        Set(key, str);
        if (debug)
            Log.v("Promote key  ", key + " : " + str);


        return str;
    }


    /**
     * Boolean variant of getPromoteKey. It is stored through the boolean Set overload so
     * SetInitPref can read it with getBoolean.
     */
    static boolean getPromoteKeyBoolean(String key) throws JSONException {
        JSONObject promoteObject = appJsonObject.getJSONObject("promote");
        boolean value = promoteObject.getBoolean(key);

        Set(key, value);
        if (debug)
            Log.v("Promote key  ", key + " : " + value);


        return value;
    }

    /**
     * Int variant, used for launchTimes. It is stored with putInt to match the getInt read in
     * SetInitPref.
     */
    static int getPromoteKeyInt(String key) throws JSONException {
        JSONObject promoteObject = appJsonObject.getJSONObject("promote");
        int value = promoteObject.getInt(key);

        Set(key, value);
        if (debug)
            Log.v("Promote key  ", key + " : " + value);


        return value;
    }

    /**
     * Same pattern as getPromoteKey but reads from the "ads" object.
     */
    static String getAdsKey(String key) throws JSONException {

        JSONObject adsObject = appJsonObject.getJSONObject("ads");
        String str = adsObject.getString(key);

        Set(key, str);
        if (debug)
            Log.v("Ads key  ", key + " : " + str);


        return str;
    }

    /**
     * Boolean variant of getAdsKey, used for the showAds flags.
     */
    static boolean getAdsKeyBoolean(String key) throws JSONException {

        JSONObject adsObject = appJsonObject.getJSONObject("ads");
        boolean value = adsObject.getBoolean(key);

        Set(key, value);
        if (debug)
            Log.v("Ads key  ", key + " : " + value);


        return value;
    }



}
