/*
 * Searches a music site, shows a restyled result page in a WebView, and turns a clicked result
 * into an mp3 download. A submitted query or a pagination link runs SearchTask, and EditHtml
 * rewrites the parsed page and loads it. A link carrying a video parameter opens DownloadDialog,
 * which starts a timer-driven progress bar and fetches the result page with Fuel. GetMp3Info pulls
 * the video id and title from that page, drives a hidden converter WebView with injected
 * JavaScript, and later has it hand the link element to MyJavaScriptInterface.processHTML, which
 * builds the final URL and queues it with DownloadManager. The fields currentVideoId and
 * currentMusicName carry state between these asynchronous steps.
 */
package com.obmelia.musicapp;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.github.kittinunf.fuel.Fuel;
import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.fuel.core.Response;
import com.lapism.searchview.SearchView;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SearchFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String url = "http://www.cepmuzikindir.com/";
    /**
     * A WebView that is never added to the layout and hosts the converter page. It is created in
     * Start, then used by GetMp3Info and by the delayed read.
     */
    WebView converterView;
    ProgressDialog barProgressDialog;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    @Bind(R.id.searchView)
    SearchView searchView;

    @Bind(R.id.webView)
    WebView web;



    public SearchFragment() {
        // Required empty public constructor
    }

    /**
     * The params are stored in the arguments bundle, so they survive fragment recreation; onCreate
     * reads them back.
     */
    public static SearchFragment newInstance(String param1, String param2) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_search, container, false);
        // Binding must happen before Start, because Start's helpers call methods on web and
        // searchView.
        ButterKnife.bind(this, view);

        Start();
        return view;
    }


    /**
     * The progress dialog and the web client are set up first, because the dialogs and link
     * handling use them. The converter page starts loading here, well before GetMp3Info injects
     * scripts into it.
     */
    private void Start(){

        setProgressBar();
        SetWebClient();
        SetSearchBox();

        converterView = new WebView(getActivity());
        converterView.getSettings().setJavaScriptEnabled(true);
        // Exposes processHTML to page scripts as window.HTMLOUT, which the delayed script from
        // GetMp3Info calls.
        converterView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
        converterView.loadUrl("http://www.youtube-mp3.org/");
    }

    private void SetSearchBox(){

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                web.clearFormData();
                searchView.setText(query);

                // Example: the query "a b" is encoded to a%20b, which gives url +
                // "/search.php?q=a%20b".
                String searchUrl = url + "/search.php?q=" + Uri.encode(query);
                if(!isPageClicked) {
                    res = null;
                    isPageClicked = true;
                }

                new SearchTask().execute(searchUrl);
                searchView.close(true);

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

    }

    boolean isPageClicked = false;
    private void SetWebClient(){
        web.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Links are routed by their query string. A link containing v= is a result item,
                // and the text after ?v= becomes the id; a page= link reruns the search for that
                // page; anything else loads normally. Example: ...?v=abc gives id abc. If v=
                // appears without ?v=, indexOf returns -1 and the substring starts at index 2.
                if(url.contains("v=")) {
                    String id = url.substring(url.indexOf("?v=") + 3);
                    String downloadPage = "http://www.cepmuzikindir.com/result/mp3indir.php?v=" + id;
                    DownloadDialog(downloadPage);
                } else if(url.contains("page=")){
                    isPageClicked = true;
                    new SearchTask().execute(url);
                }
                else
                    view.loadUrl(url);
                // Returning true in every branch stops the WebView from loading the link itself;
                // the last branch loads it explicitly.
                return true;
            }
        });

    }

    public static void DownloadAppDialog(Activity activity){
    }


    /**
     * Bound to the looper of the thread that constructs the fragment. It runs progressRunnable,
     * the delayed converter read and the UI work posted from processHTML.
     */
    final Handler handler = new Handler();
    final int delay = 50;
    void DownloadBarHandler(){
        handler.postDelayed(progressRunnable, delay);
    }
    /**
     * Adds 1 every 50 ms, so from 0 the bar reaches 100 after about 5 seconds. The runnable
     * reposts itself before it updates the bar, so removeCallbacks at 100 is what stops the loop.
     * The bar follows the timer, not the real download.
     */
    final Runnable progressRunnable = new Runnable() {
        public void run() {
            handler.postDelayed(this, delay);

            int progress = barProgressDialog.getProgress()+1;
            barProgressDialog.setProgress(progress);
            if(progress == 100){
                handler.removeCallbacks(progressRunnable);
                DismisProgressBar();
            }
        }
    };

    /**
     * Counts confirmed downloads for the life of this fragment instance; SetDownloadAds picks an
     * ad slot from it.
     */
    public int downloadCounter = 0;
    void DownloadDialog(final String url){

        SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                .setTitleText("Are you sure?")
                .setConfirmText("Yes, Download it!")
                .setContentText("Download this file")
                .setCustomImage(R.drawable.download)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // The bar is shown, the download counted and the timer started before the
                        // fetch begins. The timer and the fetch then run independently.
                        barProgressDialog.show();

                        downloadCounter++;
                        SetDownloadAds();

                        DownloadBarHandler();

                        FuelConnectUrl(url);
                        sDialog.dismissWithAnimation();

                    }
                });

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();





    }

    private void SetDownloadAds(){

        // Six is checked before three because every multiple of 6 is also a multiple of 3. Counts
        // 3, 6, 9 and 12 show download3, download6, download3 and download6; other counts show no
        // ad.
        if(downloadCounter%6==0){
            ((GeneralActivity)getActivity()).showAd("download6");

        }
        else if(downloadCounter%3==0){

            ((GeneralActivity)getActivity()).showAd("download3");
        }

    }

    private void FuelConnectUrl(String url){

        // A failure only closes the bar; a success parses the page text and continues in
        // GetMp3Info.
        Fuel.INSTANCE.get(url, null).responseString(new com.github.kittinunf.fuel.core.ResponseHandler<String>() {
            @Override public void failure(Request request, Response response, FuelError error) {
                DismisProgressBar();
            }
            @Override public void success(Request request, Response response, String data) {
                Document doc = Jsoup.parse(data);
                GetMp3Info(doc);
            }
        });
    }


    /**
     * Runs the Jsoup GET off the main thread with a 10-second timeout and keeps the response in
     * res. It returns the parsed page, or null on IOException, to onPostExecute.
     */
    private class SearchTask extends AsyncTask<String, Integer, Document> {
        @Override
        protected Document doInBackground(String... urls) {

            Document doc = null;
            try{
                res = Jsoup.connect(urls[0])
                        .userAgent("Mozila")
                        .timeout(10000)
                        .method(Connection.Method.GET)
                        .execute();

                doc = res.parse();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return doc;

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Document doc) {
            try{
                // Exceptions from EditHtml are caught and logged, so a page with an unexpected
                // layout does not crash the fragment.
                EditHtml(doc);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    void EditHtml(Document doc){

        String row1BG = "#3498db";
        String row2BG = "#2980b9";
        String textColor = "#ffffff";
        String bodyBG = "#222222";

        // A null document means SearchTask's fetch threw, so only a toast is shown.
        if(doc == null) {
            Toast.makeText(getActivity(), "Search failed, please try again", Toast.LENGTH_SHORT).show();
            return;
        }

        // Keeps only the results table and the pagination div inside the fourth child of body. The
        // pagination labels are replaced and its link color changed, so the rewrite depends on
        // that exact page structure.
        Elements info = doc.select("body > div:nth-child(4) > table");
        String nextPage = doc.select("body > div:nth-child(4) > div").outerHtml()
                .replace("&Ouml;nceki", "Previous")
                .replace("Önceki", "Previous") // jsoup now writes the letter, not the entity
                .replace("Sonraki", "Next")
                .replace("#226666", "#2196F3");

        // The site's own stylesheet is kept but patched: the 25px size becomes 19px, the 2px
        // margin is removed, and its row and text colors are swapped for the palette above.
        String style = doc.select("head > style").outerHtml().replace("25px", "19px").replace("margin:2px;", "");
        style = style.replace("#552222", row1BG);
        style = style.replace("#662222", row2BG);
        style = style.replace("#CCCC00", textColor);
        style = style.replace("#FFFF00", textColor);



        String content = info.outerHtml();
        content = " <style>" +
                "    body{ background:"+  bodyBG +"; padding:0; margin:0; }" +
                "   </style>  " + content;

        // The final order is patched stylesheet, body background rule, results table, then
        // pagination. Using the site as the base URL lets relative links resolve, so clicks reach
        // shouldOverrideUrlLoading as absolute URLs.
        content = style + content+ nextPage;

        web.loadDataWithBaseURL("http://www.cepmuzikindir.com/",content,"text/html","utf-8",null);


    }

    void LoadHtml(String html){
        // With an empty base URL, relative links in the markup have no site to resolve against.
        web.loadDataWithBaseURL("",html,"text/html","utf-8",null);
    }

    /**
     * Returns the mmusic/ folder path, ending in a separator. It uses external storage when
     * mounted and the app's internal files directory otherwise, and creates the folder if it is
     * missing. A mkdir failure is ignored and the path is still returned.
     */
    public static String getDownloadPath(Activity activity) {

        String fold = "mmusic/";
        String downloadPath;

        boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isSDPresent) {
            File folder = new File(Environment.getExternalStorageDirectory()
                    + File.separator + fold);

            if (!folder.exists()) {
                folder.mkdir();
            }
            downloadPath = Environment.getExternalStorageDirectory()
                    + File.separator + fold;

        } else {
            File folder = new File(activity.getApplication().getFilesDir() + File.separator + fold);

            if (!folder.exists()) {
                folder.mkdir();
            }
            downloadPath = activity.getApplication().getFilesDir() + File.separator +fold;
        }
        return downloadPath;
    }

    /**
     * Hands the file to the system DownloadManager with a notification shown while running and on
     * completion. Nothing is queued when the name resolves outside the download folder.
     */
    void DownloadService(String url, String name){
        DownloadManager downloadmanager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        File destination = resolveDownloadFile(getDownloadPath(getActivity()), name);
        if (destination == null)
            return;
        request.setDestinationUri(Uri.fromFile(destination));
        downloadmanager.enqueue(request);
    }

    /**
     * Canonicalizes both paths and accepts the target only when its direct parent is the base
     * folder. Example: song.mp3 becomes base/song.mp3 and is returned. A name like ../x.mp3 or
     * a/b.mp3 has another parent and yields null, as does an IOException.
     */
    private static File resolveDownloadFile(String downloadPath, String name) {
        try {
            File base = new File(downloadPath).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            File parent = target.getParentFile();
            if (parent == null || !parent.getPath().equals(base.getPath()))
                return null;
            return target;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    void setProgressBar(){

        barProgressDialog = new ProgressDialog(getActivity());

        barProgressDialog.setTitle("Downloading mp3 ...");
        barProgressDialog.setMessage("Download in progress ...");
        barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        barProgressDialog.setProgress(0);
        barProgressDialog.setMax(100);
        barProgressDialog.setCancelable(true);
        // However the dialog closes, its progress is reset to 0 for the next download.
        barProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                barProgressDialog.setProgress(0);
            }
        });

    }

    /**
     * Called from the timer at 100, from the Fuel failure and from processHTML's not-ready path.
     */
    void DismisProgressBar() {
        barProgressDialog.setProgress(0);
        barProgressDialog.dismiss();
        IncreaseBadge();
    }

    void IncreaseBadge(){
    }

    int finishCount = 0;
    String currentVideoId = "";
    String currentMusicName = "";
    /**
     * The video id is the first argument of the first_click call in #myDiv's link, with quotes
     * removed. The title is the #divResultHead text before the first [. Example: args 'abc','x'
     * give id abc, and a header "Song [3:20]" gives "Song.mp3".
     */
    void GetMp3Info(Document doc){

        if (doc != null){

            String clickArgs = doc.select("#myDiv > a").outerHtml().replace("<a href=\"\" onclick=\"first_click(","").replace(");return false;\" rel=\"nofollow\">İndirmek i&ccedil;in tıklayın</a>", "").replace("'","");
            String name = doc.select("#divResultHead").text().split("\\[")[0];

            String[] ids = clickArgs.split(",");
            String videoId = ids[0].trim();

            String music_name = name.trim() + ".mp3";

            // Stored in fields because processHTML runs later, from the JavaScript bridge. A
            // second download started within the delay overwrites them.
            currentVideoId = videoId;
            currentMusicName = music_name;

            String videoUrl = "https://www.youtube.com/watch?v=" + videoId;
            Log.v("mp3_info", videoId);
            // The first script fills the converter's URL field, and the second dispatches a click
            // event on its submit element.
            converterView.loadUrl("javascript:(function(){document.getElementById('youtube-url').value = '"+ videoUrl + "';})()");
            converterView.loadUrl("javascript:(function(){l=document.getElementById('submit');e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
            // Read the generated download link once the page had time to process the request
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    converterView.loadUrl("javascript:(function(){var d=document.getElementById('dl_link');window.HTMLOUT.processHTML(d ? d.innerHTML : '');})()");
                }
            };
            // After 3 seconds, the page passes the dl_link element's inner HTML, or an empty
            // string, to processHTML. If conversion takes longer, the markers are missing and the
            // not-ready path runs.
            handler.postDelayed(r, 3000);

        }
    }

    class MyJavaScriptInterface
    {
        @JavascriptInterface
        public void processHTML(String html)
        {
            // Bridge calls arrive on a WebView background thread, not the main thread, so UI work
            // here is posted to handler.
            Elements elements = Jsoup.parse(html).select("a");

            String all = elements.outerHtml();
            Log.v("mzgs_all", all);

            int start = all.indexOf("ts_create");
            int end = all.indexOf("Download", start);
            // If either marker is missing, the link is not ready: the bar is closed and a toast
            // shown on the main thread.
            if (start < 0 || end < 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DismisProgressBar();
                        Toast.makeText(getActivity(), "Download link is not ready, please try again", Toast.LENGTH_LONG).show();
                    }
                });
                return;
            }
            // Example: "ts_create=1&amp;r=2\"><b>Download" is cut to "ts_create=1&amp;r=2\"><b>",
            // then cleaned to "ts_create=1&r=2" and appended after the video id.
            all = all.substring(start, end);

            all = all.replaceAll("\"><b>", "");
            all = all.replaceAll("amp;", "");

            String downloadUrl = "http://www.youtube-mp3.org/get?video_id="+  currentVideoId  + "&" +all;
            DownloadService(downloadUrl, currentMusicName);


        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener on detach stops the fragment from holding the activity it left.
        mListener = null;
    }


    /**
     * Written by SearchTask on a background thread and set to null by the first query submit.
     */
    Connection.Response res = null;
    Map<String, String> cookies = null;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
