package com.obmelia.musicapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.jsoup.Jsoup;
import org.robolectric.Robolectric;

import sites.Sites;

/** The tests' host: the sites' stand-in on a free loopback port as the app's proxy, and the main looper. */
public class Host {

    static boolean started;

    public static synchronized void startSites() throws Exception {
        if (!started)
            System.setProperty("http.proxyPort", "" + Sites.start(0, Paths.get(System.getProperty("sites.dir"))).getAddress().getPort());
        started = true;
    }

    public static GeneralActivity launch() throws Exception {
        startSites();
        return Robolectric.buildActivity(GeneralActivity.class).setup().get();
    }

    /** Runs the main looper's due tasks until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Runs the main looper's due tasks for a while, as time passes. */
    public static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A page fetched through the proxy, as the WebView would fetch it. */
    public static String fetch(String url) throws Exception {
        return Jsoup.connect(url).ignoreContentType(true).execute().body();
    }
}
