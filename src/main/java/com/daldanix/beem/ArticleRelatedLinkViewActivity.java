/*
 * Shows a link passed in the launching intent's "Url" extra inside a WebView with JavaScript
 * enabled. Downloads whose mimetype mentions pdf or a presentation format are sent to a document
 * viewer page in the same WebView; every other download does nothing. The activity forwards its
 * pause and resume to the WebView, and it shifts the WebView up behind the top bar with a negative
 * top margin.
 */
package com.daldanix.beem;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daldanix.beem.base.AbstractActivity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;

public class ArticleRelatedLinkViewActivity extends AbstractActivity {

    private final String tag = ArticleRelatedLinkViewActivity.class.getName();

    private ImageView goBackButton;
    private WebView articleRelatedLinkWebView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_related_link_view);
                
        // the link URL is given over
        Bundle extras = getIntent().getExtras();
        // The intent must carry extras, because getExtras() is dereferenced directly. A missing
        // "Url" key only means no page is loaded.
        String url = extras.getString("Url");
             
        // prepare the webview
        articleRelatedLinkWebView = (WebView)findViewById(R.id.articleRelatedLinkWebView);
        // A plain WebViewClient keeps clicked links loading inside this WebView instead of handing
        // them to another app.
        articleRelatedLinkWebView.setWebViewClient(new WebViewClient());   
        articleRelatedLinkWebView.getSettings().setJavaScriptEnabled(true);

        // show pdf and ppt downloads through the Google Docs viewer
        articleRelatedLinkWebView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                // Matches by substring, so any mimetype containing pdf, ppt, powerpoint or
                // presentationml (the standard PowerPoint types) is sent to the viewer. Every other
                // download is ignored.
                if (mimetype.contains("pdf") || mimetype.contains("ppt") || mimetype.contains("powerpoint") || mimetype.contains("presentationml")) {
                    // The current load is stopped before the viewer page loads. The download URL
                    // is percent-encoded so that its own query characters stay inside one
                    // parameter; "a&b", for example, becomes "a%26b".
                    articleRelatedLinkWebView.stopLoading();
                    try {
                        articleRelatedLinkWebView.loadUrl("https://docs.google.com/viewerng/viewer?type=pdf&url=" + URLEncoder.encode(url, "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        if (url != null) {
            Log.d(tag, "Link url: " + url);
                
            articleRelatedLinkWebView.loadUrl(url);
        }
        
        setupTopBar();
        setupGoBackButton();

        // change margins of webview
        double topMargin = screenWidth/5.93 - screenWidth/9.35;  
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) articleRelatedLinkWebView.getLayoutParams();
        rlp.setMargins(0, (int)-topMargin, 0, 0);
    }
    
    
    @Override
    public void onPause() {
        super.onPause();

        // call WebView.onPause reflectively, ignoring any failure
        try {
            // InvocationTargetException wraps anything WebView.onPause itself throws, so that
            // failure is swallowed along with the lookup errors.
            Class.forName("android.webkit.WebView")
                .getMethod("onPause", (Class[]) null)
                .invoke(articleRelatedLinkWebView, (Object[]) null);

        } catch(ClassNotFoundException cnfe) {
        
        } catch(NoSuchMethodException nsme) {
        
        } catch(InvocationTargetException ite) {
        
        } catch(IllegalAccessException iae) {
        
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // the page's scripts and media run again after onPause stopped them
        articleRelatedLinkWebView.onResume();
    }
    
    /**
     * Setting up the (x) 'Go-Back' button
     */
    protected void setupGoBackButton() {
        ImageView topBarImageView = (ImageView)findViewById(R.id.topBar);
        goBackButton = (ImageView)findViewById(R.id.goBackButtonImageView);

        // size goBackButton relative to the topBar height
        ViewGroup.LayoutParams layoutParamsGoBackButton = goBackButton.getLayoutParams();
        ViewGroup.LayoutParams layoutParamsTopBar = topBarImageView.getLayoutParams();

        // The button is a square sized from the top bar's layout height, as on the other screens.
        // A 159 px bar gives a side of about 100 px.
        int goBackButtonSize = (int)(layoutParamsTopBar.height / 1.588);
        layoutParamsGoBackButton.width = goBackButtonSize;
        layoutParamsGoBackButton.height = goBackButtonSize;

        goBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {   
                goBackButton.setBackgroundResource(R.drawable.gobackbutton_pressed);  
                finish();                
            }
        });    
    }
}
