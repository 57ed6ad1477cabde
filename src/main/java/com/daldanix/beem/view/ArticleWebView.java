package com.daldanix.beem.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import com.daldanix.beem.PostActivity;
import com.daldanix.beem.commons.AppCache;

import java.util.Map;

/**
 * WebView for one article paragraph. It stores its rendered height in the shared AppCache under
 * paragraphName and passes attach and size events to optional listeners.
 */
public class ArticleWebView extends WebView {

    @SuppressWarnings("UnusedDeclaration")
    private static final String tag = ArticleWebView.class.getCanonicalName();

    private Context mContext;
    ArticleWebViewListenerInfo articleWebViewListenerInfo;
    private boolean isAnimationEnabled = true;
    private String paragraphName;
    private String paragraphHtml;

    public ArticleWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ArticleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ArticleWebView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Only a PostActivity context registers the view. Views created with any other context are
        // not added to its list.
        this.mContext = context;
        // add instance of view to active list
        if (mContext instanceof PostActivity) {
            ((PostActivity) mContext).addWebView(this);
        }
    }

    /**
     * Creates the holder on first use, so this never returns null and callers can read listener
     * fields directly.
     */
    ArticleWebViewListenerInfo getArticleWebViewListenerInfo() {
        if (articleWebViewListenerInfo != null) {
            return articleWebViewListenerInfo;
        }
        articleWebViewListenerInfo = new ArticleWebViewListenerInfo();
        return articleWebViewListenerInfo;
    }

    public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
        getArticleWebViewListenerInfo().onSizeChangedListener = onSizeChangedListener;
    }

    public void setOnAttachedToWindowListener(OnAttachedToWindowListener onAttachedToWindowListener) {
        getArticleWebViewListenerInfo().onAttachedToWindowListener = onAttachedToWindowListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener runs after super, so the view is already attached when it is notified.
        if (getArticleWebViewListenerInfo().onAttachedToWindowListener != null) {
            getArticleWebViewListenerInfo().onAttachedToWindowListener.onAttachedToWindow();
        }
    }

    /**
     * To be used to notify when an ArticleWebView has been attached to a window.
     */
    public interface OnAttachedToWindowListener {
        void onAttachedToWindow();
    }

    /**
     * Caches the height of the paragraph when no height is cached for it yet and notifies the listener.
     * @param w new width
     * @param h new height
     * @param oldw prev width
     * @param oldh prev height
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The map is shared through AppCache, so views with the same paragraphName share one
        // height entry.
        Map<String, Integer> articleParagraphsHeights = AppCache.getInstance().getArticleParagraphsHeights();

        Integer currentCachedH = articleParagraphsHeights.get(paragraphName);
        // A cached 0 counts as no height. Once a nonzero height is stored, later size changes
        // neither replace it nor notify the listener.
        if (currentCachedH != null && !currentCachedH.equals(0)) {
            return;
        }

        Log.d(tag, "custom put h: " + h + " for paragraphName: " + paragraphName);
        // Given the guard above, prevH is non-null only when the earlier entry was 0.
        Integer prevH = articleParagraphsHeights.put(paragraphName, h);
        if (prevH != null) {
            Log.d(tag, "custom previous h: " + prevH + " for paragraphName: " + paragraphName);
        }
        // The listener runs on every call that stores a height, including 0. A stored 0 leaves the
        // entry open, so the listener can fire again.
        if (getArticleWebViewListenerInfo().onSizeChangedListener != null) {
            Log.d(tag, " custom - size-changed ");
            getArticleWebViewListenerInfo().onSizeChangedListener.onSizeChanged(this, paragraphHtml);
        }
    }

    public interface OnSizeChangedListener {

        /**
         * Called when the size of this view has changed.
         *
         * @param webView Current view.
         * @param normalizedHtml the paragraph html of the view
         */
        void onSizeChanged(WebView webView, String normalizedHtml);
    }


    public String getParagraphHtml() {
        return paragraphHtml;
    }

    public void setParagraphHtml(String paragraphHtml) {
        this.paragraphHtml = paragraphHtml;
    }

    //-------------------------------------------------------------------------------
    // getters & setters
    //-------------------------------------------------------------------------------
    public String getParagraphName() {
        return paragraphName;
    }

    public void setParagraphName(String paragraphName) {
        this.paragraphName = paragraphName;
    }

    //-------------------------------------------------------------------------------
    // info holder class
    //-------------------------------------------------------------------------------
    /**
     * Listener holder class.
     */
    static class ArticleWebViewListenerInfo {

        /**
         * Listener for views being resized.
         */
        private OnSizeChangedListener onSizeChangedListener;

        /**
         * Listener for views being attached.
         */
        private OnAttachedToWindowListener onAttachedToWindowListener;

    }


}
