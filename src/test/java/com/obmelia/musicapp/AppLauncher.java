package com.obmelia.musicapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app's start in its host here, Robolectric: the launcher intent creates SplashActivity, its 2 s
 * pass, the activity it asked for starts, and what is on screen is printed. With -Dsearch=QUERY the
 * query is typed into the search box and submitted, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        print(splash.findViewById(android.R.id.content), "");
        Host.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        GeneralActivity general = Robolectric.buildActivity(GeneralActivity.class, next).setup().get();
        Host.idle(1000);
        System.out.println("fragment: " + general.getSupportFragmentManager().getFragments());
        String query = System.getProperty("search");
        if (query != null && !query.isEmpty()) {
            EditText box = (EditText) ((ViewGroup) general.findViewById(R.id.searchView)).getChildAt(0);
            box.setText(query);
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            Host.idle(3000);
        }
        print(general.findViewById(android.R.id.content), "");
    }

    static void print(View view, String indent) {
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getName() + id + text);
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            Object page = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : web.getLastLoadedUrl();
            System.out.println(indent + "  page: " + page);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
