package com.obmelia.musicapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pixplicity.easyprefs.library.Prefs;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MusicAppTest {

    static final String SITE = "http://www.cepmuzikindir.com/";

    @Before
    public void searchesRunInLine() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void splashStartsSearchScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GeneralActivity.class.getName(), next.getComponent().getClassName());
        SearchFragment fragment = fragment(Robolectric.buildActivity(GeneralActivity.class, next).setup().get());
        assertSame(fragment.getView().findViewById(R.id.searchView), fragment.searchView);
        assertSame(fragment.getView().findViewById(R.id.webView), fragment.web);
    }

    @Test
    public void searchShowsRestyledResults() throws Exception {
        SearchFragment fragment = fragment(Host.launch());
        EditText box = (EditText) ((ViewGroup) fragment.searchView).getChildAt(0);
        box.setText("love");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        String page = page(fragment);
        assertTrue(page, page.contains("Endless Love Song") && page.contains("Love On The Road") && !page.contains("Lovely Night"));
        assertTrue(page, page.contains("#3498db") && !page.contains("#552222") && page.contains("page=2\">Next</a>"));
        assertEquals(SITE, shadowOf(fragment.web).getLastLoadDataWithBaseURL().baseUrl);
    }

    @Test
    public void pageLinkRunsThatPage() throws Exception {
        SearchFragment fragment = fragment(Host.launch());
        click(fragment, SITE + "search.php?q=love&page=2");
        String page = page(fragment);
        assertTrue(page, page.contains("Lovely Night") && !page.contains("Summer Love") && page.contains("page=1\">Previous</a>"));
    }

    @Test
    public void otherLinkLoadsInWebView() throws Exception {
        SearchFragment fragment = fragment(Host.launch());
        click(fragment, SITE + "top100.html");
        assertEquals(SITE + "top100.html", shadowOf(fragment.web).getLastLoadedUrl());
    }

    @Test
    public void confirmedResultDownloadsMp3() throws Exception {
        SearchFragment fragment = fragment(Host.launch());
        confirm(fragment, "kJQP7kiw5Fk");
        WebView converter = fragment.converterView;
        Host.waitFor(() -> String.valueOf(shadowOf(converter).getLastLoadedUrl()).contains("dispatchEvent"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shadowOf(converter).getLastLoadedUrl().contains("HTMLOUT.processHTML"));
        String dlLink = Host.fetch("http://www.youtube-mp3.org/link?video_id=kJQP7kiw5Fk");
        ((SearchFragment.MyJavaScriptInterface) shadowOf(converter).getJavascriptInterface("HTMLOUT")).processHTML(dlLink);
        ShadowDownloadManager downloads = downloads(fragment);
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertTrue(request.getDestination().getPath().endsWith("/mmusic/Summer Love.mp3"));
        assertTrue(Host.fetch(request.getUri().toString()).startsWith("ID3"));
    }

    @Test
    public void thirdAndSixthDownloadsShowTheirAds() throws Exception {
        SearchFragment fragment = fragment(Host.launch());
        Host.waitFor(() -> "admob".equals(Prefs.getString("download3", null)));
        for (int i = 1; i <= 6; i++) {
            confirm(fragment, "hTWKbfoikeg");
            if (i == 3)
                assertEquals("admob interstitial YOUR_ADMOB_INTERSTITIAL_ID", ShadowToast.getTextOfLatestToast());
        }
        assertEquals("startapp interstitial YOUR_STARTAPP_ID", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void downloadAndSearchErrorPaths() throws Exception {
        SearchFragment fragment = fragment(Host.launch());
        // A title that would leave the download folder enqueues nothing.
        fragment.currentVideoId = "kJQP7kiw5Fk";
        fragment.currentMusicName = "../Summer Love.mp3";
        fragment.new MyJavaScriptInterface().processHTML(Host.fetch("http://www.youtube-mp3.org/link?video_id=kJQP7kiw5Fk"));
        assertEquals(0, downloads(fragment).getRequestCount());
        // A converter page without the link tells the user and enqueues nothing.
        fragment.new MyJavaScriptInterface().processHTML("<b>Error</b>");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download link is not ready, please try again", ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads(fragment).getRequestCount());
        // A failed song-page fetch dismisses the progress dialog.
        confirm(fragment, "unknown");
        assertTrue(fragment.barProgressDialog.isShowing());
        Host.waitFor(() -> !fragment.barProgressDialog.isShowing());
        // A search that gets no page changes nothing.
        click(fragment, SITE + "missing.php?page=2");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(fragment.web).getLastLoadDataWithBaseURL());
        // A search server that never answers times out, and the next search still runs.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
        String proxyPort = System.getProperty("http.proxyPort");
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + silent.getLocalPort());
            click(fragment, SITE + "search.php?q=love&page=2");
            silent.accept();
            System.setProperty("http.proxyPort", proxyPort);
            click(fragment, SITE + "search.php?q=love&page=1");
            Host.idle(10000);
            assertTrue(page(fragment).contains("Summer Love"));
        }
    }

    static SearchFragment fragment(GeneralActivity activity) {
        return (SearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void click(SearchFragment fragment, String url) {
        assertTrue(shadowOf(fragment.web).getWebViewClient().shouldOverrideUrlLoading(fragment.web, url));
    }

    static void confirm(SearchFragment fragment, String id) {
        click(fragment, SITE + "result/mp3indir.php?v=" + id);
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure?", dialog.getTitleText());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    static String page(SearchFragment fragment) throws Exception {
        Host.waitFor(() -> shadowOf(fragment.web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(fragment.web).getLastLoadDataWithBaseURL().data;
    }

    static ShadowDownloadManager downloads(SearchFragment fragment) {
        return shadowOf((DownloadManager) fragment.getActivity().getSystemService(Context.DOWNLOAD_SERVICE));
    }
}
