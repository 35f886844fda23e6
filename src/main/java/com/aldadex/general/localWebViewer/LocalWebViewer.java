/*
 * Resolves a project HTML page to a file URL, shows it in the inherited browser view and sends
 * taps on some links to other screens. The page name from the URL extra is resolved before
 * super.onCreate and written back into the intent. A custom WebViewClient is then installed, and
 * the page is loaded.
 */
package com.aldadex.general.localWebViewer;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aldadex.general.global.Global;
import com.aldadex.general.videoPlayer.VideoPlayer;
import com.aldadex.general.webBrowser.WebBrowser;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * WebBrowser for a project HTML file ("url" = file name): the downloaded copy, else the raw one.
 * "video:" links open VideoPlayer, http(s) links open WebBrowser.
 */
public class LocalWebViewer extends WebBrowser {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Global global = (Global) getApplicationContext();
        String name = getIntent().getStringExtra(URL);
        if (name == null) name = "";
        if (name.startsWith("/")) name = name.substring(1);
        String url = "file:///android_res/raw/" + name;
        try {
            // If getFile throws or the file is absent, the raw resource URL stays in use.
            File file = global.getFile(name);
            if (file.exists()) url = "file://" + file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        getIntent().putExtra(URL, url);

        super.onCreate(savedInstanceState);

        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                if (link.startsWith("video:")) {
                    Intent intent = new Intent(LocalWebViewer.this, VideoPlayer.class);
                    // Takes the text after the first slash, so "video:/intro.mp4" gives
                    // "intro.mp4"; with no slash indexOf returns -1 and the whole link is passed.
                    intent.putExtra(VideoPlayer.FILE_NAME, link.substring(link.indexOf("/") + 1));
                    startActivity(intent);
                    return true;
                }
                // Matches both http and https. Returning true keeps the link out of this view,
                // while false lets file links load here.
                if (link.startsWith("http")) {
                    Intent intent = new Intent(LocalWebViewer.this, WebBrowser.class);
                    intent.putExtra(URL, link);
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });
        mWebView.loadUrl(url);
    }
}
