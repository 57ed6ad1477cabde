/*
 * Shows one article full-screen: it works out which article and which backend to use from the
 * launching intent or a deep link, fetches the article through a BaseApi, and renders it. The
 * heading and body are built as HTML pages for two web views, and a native subtitle, counters and
 * a comment list sit alongside them. onResume drives the flow: it either calls load directly, or
 * first switches network and/or runs LoginTask, whose completion reaches onTaskOk and then load.
 * load wires the comment input and buttons and calls fetchPost, whose callback stores
 * articleContent and calls updateArticle to redraw everything. Votes and new or edited comments
 * are applied locally before the server confirms them. Articles opened from in-text links are
 * pushed on m_articleIds, so back walks through them before finishing.
 */
package com.daldanix.beem;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.daldanix.base.BaseApi;
import com.daldanix.base.ReturnBlock;
import com.daldanix.beem.asynch.tasks.DeleteArticleAsyncTask;
import com.daldanix.beem.asynch.tasks.GetCommentsTask;
import com.daldanix.beem.asynch.tasks.LoginTask;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.connection.BeemServerApi;
import com.daldanix.beem.connection.BeemTemplate;
import com.daldanix.beem.model.ExternalSystem;
import com.daldanix.beem.model.GetCommentsTaskParam;
import com.daldanix.beem.model.RequestResult;
import com.daldanix.beem.model.darkside.ArticleContent;
import com.daldanix.beem.model.darkside.Category;
import com.daldanix.beem.model.darkside.Comment;
import com.daldanix.beem.model.darkside.Company;
import com.daldanix.beem.model.darkside.FeedSource;
import com.daldanix.beem.model.darkside.LoginData;
import com.daldanix.beem.model.darkside.ParagraphArray;
import com.daldanix.beem.model.darkside.Thumbnail;
import com.daldanix.beem.settings.AppSettings;
import com.daldanix.beem.utils.CircleImageFetcher;
import com.daldanix.beem.utils.ImageCache;
import com.daldanix.beem.view.ArticleWebView;
import com.daldanix.chatter.model.darkside.Attachment;
import com.daldanix.core.BeemFont;
import com.daldanix.core.views.MentionableTextView;
import com.daldanix.core.views.OnFlingGestureListener;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen state lives in instance fields shared by the async callbacks; everything that reads
 * articleContent, m_comments or m_api depends on load having run and fetchPost having returned.
 */
public class PostActivity extends AbstractActivity {
    /**
     * Public and static, so it is shared by every instance; set by load and gotoArticle, and
     * cleared to null only when back finishes the activity.
     */
    public static String CurrentArticleId;
    /**
     * Written only in deleteArticle's completion, just before finishing; nothing in this class
     * ever resets it.
     */
    public static String DeletedArticleId;

    private TextView m_commentEditText;
    /**
     * The comments currently drawn, with a local pending comment first. fetchPost replaces the
     * array, and load-more, addComment and delete each build a new array rather than mutating it.
     * load resets it to empty, so the first getArticle request sends a comment offset of 0.
     */
    private Comment[] m_comments;
    private Attachment[] m_attachments;
    ArticleContent articleContent;
    private String m_articleId;
    private String m_notificationId;
    private String m_companyId;
    /**
     * Non-null only while an existing comment is being edited: set by the Edit dialog, cleared by
     * the editor's close button and after the server confirms addComment. While set, addComment
     * replaces the matching comment instead of prepending.
     */
    private String m_commentIdToReplace;
    private RelativeLayout m_layoutMain;
    private ScrollView m_scrollviewPage;
    private View m_floatingBarPosition;
    private LinearLayout m_floatingBar;
    private View[] m_attachmentViews;
    private LinearLayout m_layoutComments;
    private ArticleWebView m_webviewTitle;
    private TextView m_labelSubtitle;
    private ArticleWebView m_webviewContent;
    Button m_translateMe;
    /**
     * Chosen in load from the source system; fetchPost, comment delete and comment flag go through
     * it, so none of those may run before load.
     */
    private BaseApi m_api;

    OnFlingGestureListener flinger;
    CircleImageFetcher imageFetcher;
    ImageView buttonDelete;
    TextView m_labelShares;
    TextView m_labelViews;
    TextView m_labelLikes;
    TextView m_labelComments;

    /**
     * Builds a complete HTML page for the title web view and returns an empty string when no
     * article is loaded. The heading is HTML-encoded first, so characters such as '<' in a title
     * show as text instead of markup. When the article's feed source has an image URL, the encoded
     * image is placed under the heading inside the same styled span. Link colour comes from the
     * neutral sentiment colour.
     */
    String getHeaderHTML() {
        String html = "";

        if (articleContent == null)
            return html;

        // Get Feed Source
        LoginData loginData = AppCache.getInstance().getLoginData();
        String articleHeader = articleContent.getHeading();
        articleHeader = articleHeader == null ? "" : TextUtils.htmlEncode(articleHeader);
        // No feed source id means no feed source; otherwise the id is unboxed to long and looked
        // up in the login data's feed source map, which may also yield null.
        FeedSource feedSource = articleContent.getFeed_source_id() == null ? null : loginData.getFeed_source_object().get(articleContent.getFeed_source_id().longValue());
        String feedSourceImageURL = feedSource == null ? null : feedSource.getImage_url();
        if(feedSourceImageURL != null && feedSourceImageURL.length() > 0)
            articleHeader = "<span style='font-family:\"Oswald\"; font-size:16pt;'>" + articleHeader + "<br><img style='max-width:120px;max-height:10px;' src='"+ TextUtils.htmlEncode(feedSourceImageURL) + "'></span>";
        else
            articleHeader = "<span style='font-family:\"Oswald\"; font-size:16pt;'>" + articleHeader + "</span>";

        // Build HTML
        html = "<html><head><link href='http://fonts.googleapis.com/css?family=Oswald:300' rel='stylesheet' type='text/css'><style type='text/css'>img{max-width:100%%;height:auto !important;width:auto !important}a {color: " + AppSettings.getSentimentNeutralColorHexString() + ";}</style></head>" +
                "<body style='" +
                "font-family:\"HelveticaNeueLight\",\"HelveticaNeue-Light\",\"Helvetica Neue Light\",\"HelveticaNeue\",\"Helvetica Neue\",\"TeXGyreHerosRegular\",\"Helvetica\",\"Tahoma\",\"Geneva\",\"Arial\", sans-serif;" +
                " margin-left:10px; margin-right:10px; margin-top:20px; margin-bottom:0px; padding:0; background-color:#ffffff;'>" + articleHeader +
                " </body></html>";
        return html;
    }

    /**
     * Composes the native subtitle line from author, source and date through
     * R.string.article_subtitle; each part is an empty string when absent. The publish timestamp
     * is in seconds and is multiplied by 1000 for Date, then formatted in the device's medium date
     * style.
     */
    String getSubtitle() {
        if (articleContent == null)
            return "";

        LoginData loginData = AppCache.getInstance().getLoginData();
        FeedSource feedSource = articleContent.getFeed_source_id() == null ? null : loginData.getFeed_source_object().get(articleContent.getFeed_source_id().longValue());

        String articleSource = "";
        String articleDate = "";
        String articleAuthor = "";

        // Format Source
        if (feedSource != null)
            articleSource = feedSource.getFeed_name();

        // Format Date
        articleDate = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(articleContent.getPublish_timestamp() * 1000L));

        // Format Author
        articleAuthor = articleContent.getAuthor();
        // The source is wrapped in its own phrase only when an author exists. With author "A" and
        // feed "S", both get their wrapper strings; with no author, the bare feed name is used.
        if(articleAuthor != null && articleAuthor.length() > 0) {
            articleAuthor = PostActivity.this.getString(R.string.article_subtitle_author, articleAuthor);
            if(articleSource != null && articleSource.length() > 0)
                articleSource = PostActivity.this.getString(R.string.article_subtitle_source, articleSource);
        }

        // The date gets its prefix phrase only if author or source is non-empty, so with neither
        // the subtitle carries the date on its own.
        if((articleSource != null && articleSource.length() > 0) || (articleAuthor != null && articleAuthor.length() > 0)) {
            if(articleDate.length() > 0)
                articleDate = PostActivity.this.getString(R.string.article_subtitle_date, articleDate);
        }

        return PostActivity.this.getString(R.string.article_subtitle, articleAuthor, articleSource, articleDate);
    }

    /**
     * Vote count shown in the likes label, from sentiment_rating truncated to an int; empty text
     * before any article loads.
     */
    String getVotes() {
        if (articleContent == null)
            return "";

        return "" + articleContent.getSentiment_rating().intValue();
    }

    /**
     * Redraws the likes count and the thumb icon from articleContent, which must already be set
     * because it is dereferenced without a check. It is called from updateArticle and from the
     * vote request's success block.
     */
    void updateVotes() {
        m_labelLikes.setText(getVotes());

        ImageView imageLikes = (ImageView) findViewById(R.id.image_likes);

        if (articleContent.getHas_voted()) {
            int color = AppSettings.getSentimentPositiveColor();
            Drawable thumbSelected = getResources().getDrawable(R.drawable.icon_thumb_on);
            // Multiplying by the positive sentiment colour tints the "on" thumb to the app's
            // colour scheme.
            thumbSelected.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            imageLikes.setImageDrawable(thumbSelected);
        } else {
            imageLikes.setImageDrawable(getResources().getDrawable(R.drawable.icon_thumb));
        }
    }

    /**
     * Uses current_reading from the server as the views figure; empty before an article loads.
     */
    String getViews() {
        if (articleContent == null)
            return "";

        return "" + articleContent.getCurrent_reading().intValue();
    }

    /**
     * Shows the server's comment_count, not how many comments are held locally, so it can exceed
     * m_comments.length.
     */
    String getComments() {
        if (articleContent == null)
            return "";

        return "" + articleContent.getComment_count();
    }

    /**
     * Builds the body page: every paragraph's content is run through parseMentionsHTML and
     * concatenated in order. Paragraph content is inserted as HTML without encoding, so markup in
     * it renders. Styles cap images, links and iframes at the page width and disable the tap
     * highlight.
     */
    String getContentHTML() {
        String html = "";

        if (articleContent == null)
            return html;

        // Build Content
        String articleContent = "";
        // The local variable on the line above shadows the field, so the field must be reached
        // through this.
        ParagraphArray[] paragraphArrays = this.articleContent.getParagraph_array();
        if (paragraphArrays != null) {
            for (ParagraphArray paragraphArray : paragraphArrays) {
                articleContent += parseMentionsHTML(paragraphArray.getContent());
            }
        }

        // Build HTML
        html = "<html><head><style type='text/css'>@font-face {font-family: 'MyFont'; font-style: normal; font-weight: 300; src: url(\"file:///android_asset/HelveticaNeue-Light.otf\");}img{max-width:100% !important;height:auto !important;width:auto !important}" +
                "a {color: " + AppSettings.getSentimentNeutralColorHexString() +
                "; max-width:100% !important;height:auto !important;width:auto !important;}" +
                " * {  -webkit-tap-highlight-color: rgba(0, 0, 0, 0); }" +
                "iframe {max-width:100% !important;height:auto !important;width:auto !important; } </style></head>" +
                "<body style='" +
                "font-family: \"MyFont\"; margin:0 10dp; padding:0; background-color:#ffffff; width=100%'>" +
                articleContent +
                "</body></html>";

        // Each allowfullscreen attribute gets prefixed duplicates added, so embedded players that
        // check any of those variants may request fullscreen; MyWebChromeClient then shows the
        // fullscreen view.
        return html.replace("allowfullscreen=\"allowfullscreen\"", "allowfullscreen=\"allowfullscreen\" mozallowfullscreen=\"mozallowfullscreen\" msallowfullscreen=\"msallowfullscreen\" oallowfullscreen=\"oallowfullscreen\" webkitallowfullscreen=\"webkitallowfullscreen\"");

    }


    /**
     * Returns a string resource id: upvote when nothing is loaded or not yet voted, unvote after a
     * vote.
     */
    int getVoteButtonTitle() {
        if (articleContent == null)
            return R.string.upvote;
        else
            return articleContent.getHas_voted() ? R.string.unvote : R.string.upvote;
    }

    /**
     * Comments on the server beyond those held. For example comment_count 25 with 10 held gives
     * 15. addComment does not raise the count, so with 10 on the server and one pending local
     * comment the result is -1, and setupComments then shows no load-more button.
     */
    int getNumberOfCommentsToLoad() {
        return articleContent != null && m_comments != null ? articleContent.getComment_count() - m_comments.length : 0;
    }

    /**
     * Runs the delete task for the id. Its completion records the id in DeletedArticleId and
     * closes the activity with the slide-out animation; the override does not inspect result
     * before doing so.
     */
    void deleteArticle(final String articleId) {
        new DeleteArticleAsyncTask(this) {

            @Override
            protected void onPostExecute(RequestResult<Void> result) {
                super.onPostExecute(result);
                DeletedArticleId = articleId;
                PostActivity.this.finish();
                PostActivity.this.overridePendingTransition(R.anim.hold, R.anim.slide_out_from_left_to_right);
            }
        }.execute(articleId);
    }

    /**
     * Stack of article ids viewed in this activity, with the current one on top. load and
     * fetchPost push an id only when it differs (case-insensitive) from the top, and back pops.
     * After load has run it is never empty.
     */
    private ArrayList<String> m_articleIds;
    @Override
    protected void onCreate(Bundle savedInstanceState){

        // Lifecycle breadcrumbs are logged only when BeemApplication.Live is set.
        if (BeemApplication.Live)
            Crashlytics.log("PostActivity onCreate");

        super.onCreate(savedInstanceState);

        // Created before anything else, because load, fetchPost and back all read it.
        m_articleIds = new ArrayList<>();

        // A deep link names its network, which onResume switches to before loading
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()))
            m_companyId = getIntent().getData().getQueryParameter("company_id");

        // The memory and disk image cache used by imageFetcher for profile photos in the comment
        // input and comment rows.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "beem-image-cache");
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

        // The CircleImageFetcher loads images into our ImageViews. We pass in
        // a decode height/width so the bitmaps are scaled to conserve memory.
        imageFetcher = new CircleImageFetcher(this, 256);
        // The cache is attached through the fragment manager, so it must be set up after
        // super.onCreate.
        imageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        // Fade-in is turned off, so images appear at once.
        imageFetcher.setImageFadeIn(false);

        // The layout must be inflated before any of the findViewById calls that follow.
        setContentView(R.layout.activity_post);

        m_scrollviewPage = (ScrollView) findViewById(R.id.scrollview_page);
        m_layoutMain = (RelativeLayout) findViewById(R.id.layout_main);

        m_labelShares = (TextView) findViewById(R.id.label_share);
        m_labelViews = (TextView) findViewById(R.id.label_views);
        m_labelLikes = (TextView) findViewById(R.id.label_likes);
        m_labelComments = (TextView) findViewById(R.id.label_comments);

        // setupScrollView needs m_scrollviewPage and setupLayoutMain needs m_layoutMain, so both
        // lookups above must come first.
        setupScrollView();

        setupLayoutMain();

        // Typefaces
        m_labelShares.setTypeface(BeemFont.HelveticaNeueBoldTypeface());
        m_labelViews.setTypeface(BeemFont.HelveticaNeueBoldTypeface());
        m_labelLikes.setTypeface(BeemFont.HelveticaNeueBoldTypeface());
        m_labelComments.setTypeface(BeemFont.HelveticaNeueBoldTypeface());
    }

    /**
     * Keeps the floating counter bar at the bottom of the visible area while its placeholder in
     * the content is off-screen, and parks it at the placeholder once that comes into view. All
     * positions are in the scroll view's content coordinates.
     */
    private void setupScrollView(){

        // Get floating bar
        m_floatingBarPosition = findViewById(R.id.floating_bar_position);
        m_floatingBar = (LinearLayout) findViewById(R.id.floating_bar);

        // Listen for scroll changes
        m_scrollviewPage.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {

                // Check if we need it to stick (content will not scroll)
                if(m_scrollviewPage.getMeasuredHeight() > m_floatingBarPosition.getY()){
                    m_floatingBar.setY(m_floatingBarPosition.getY());
                    return;
                }

                // Get and check values
                float scrollY = m_scrollviewPage.getScrollY();
                // Near the top (scrolled less than the bar's height), the bar is pinned at a Y
                // equal to the viewport height.
                if(scrollY < m_floatingBar.getMeasuredHeight()){
                    m_floatingBar.setY(m_scrollviewPage.getMeasuredHeight());
                }
                else{

                    // Adjust
                    scrollY += m_scrollviewPage.getMeasuredHeight() - m_floatingBar.getMeasuredHeight();
                    // Example: viewport 1000, bar 100, placeholder at 2500. At scrollY 600 the bar
                    // goes to 600 + 900 = 1500, which is the bottom edge of the viewport. At
                    // scrollY 1800 the sum 2700 is clamped to 2500, so the bar rests on its
                    // placeholder.
                    if(scrollY > m_floatingBarPosition.getY())
                        scrollY = m_floatingBarPosition.getY();

                    // Set Y position
                    m_floatingBar.setY(scrollY);
                }
            }
        });
    }

    /**
     * Wires the swipe handler, the two article web views, the translate button and the inline
     * comment row. Only a left-to-right fling does anything: it calls back. The same listener is
     * put on the layout and on both web views, so swipes over web content also go back.
     */
    void setupLayoutMain() {

        flinger = new OnFlingGestureListener() {

            @Override
            public void onTopToBottom() {
            }

            @Override
            public void onRightToLeft() {
            }

            @Override
            public void onLeftToRight() {
                back();
            }

            @Override
            public void onBottomToTop() {
            }
        };

        m_layoutMain.setOnTouchListener(flinger);

        // Top padding relative to the screen width
        int height = (int) (screenWidth / 9.35);
        // Top padding scales with screen width; for a 1080 px wide screen, 1080 / 9.35 truncates
        // to 115 px. load sizes the back and delete buttons with the same value.
        m_layoutMain.setPadding(0, height, 0, 0);

        m_webviewTitle = (ArticleWebView) m_layoutMain.findViewById(R.id.post_title);
        // JavaScript is enabled, and LOAD_NO_CACHE makes the view always fetch resources from the
        // network, for both web views.
        m_webviewTitle.getSettings().setJavaScriptEnabled(true);
        m_webviewTitle.getSettings().setAppCacheEnabled(true);
        m_webviewTitle.getSettings().setSaveFormData(true);
        m_webviewTitle.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        m_webviewTitle.setParagraphName("Heading");
        m_webviewTitle.setOnTouchListener(flinger);

        m_labelSubtitle = (TextView) m_layoutMain.findViewById(R.id.post_subtitle);
        m_labelSubtitle.setTypeface(BeemFont.HelveticaNeueLightTypeface());

        m_webviewContent = (ArticleWebView) m_layoutMain.findViewById(R.id.post_content);
        m_webviewContent.getSettings().setJavaScriptEnabled(true);
        m_webviewContent.getSettings().setAppCacheEnabled(true);
        m_webviewContent.getSettings().setSaveFormData(true);
        m_webviewContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        m_webviewContent.setOnTouchListener(flinger);

        // Only the body view gets the fullscreen-capable chrome client, since embedded video lives
        // in the body.
        m_webviewContent.setWebChromeClient(new MyWebChromeClient());
        m_webviewContent.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.startsWith("local://here?uid=")) {
                    PostActivity.this.gotoUser(url.replace("local://here?uid=", ""));
                    return true;
                } else if (url.startsWith("local://here?aid=")) {
                    PostActivity.this.gotoArticle(url.replace("local://here?aid=", ""));
                    return true;
                } else if (url.startsWith("local://here?cid=")) {
                    PostActivity.this.gotoChannel(url.replace("local://here?cid=", ""));
                    return true;
                } else if (url.startsWith("local://here?tag=")) {
                    PostActivity.this.gotoHashtag(url.replace("local://here?tag=", ""));
                    return true;
                } else if(url.contains("https://twitter.com")||url.contains("http://twitter.com")||url.contains("twitter://")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                // Create Intent
                Intent intent = new Intent(PostActivity.this, ArticleRelatedLinkViewActivity.class);
                intent.putExtra("Url", url);

                // Add passthrough data
                Bundle bundle = PostActivity.this.getIntent().getExtras();
                // The article id passed along is the one from the launch extras. After in-page
                // navigation it can differ from the article on screen, and a deep-link launch may
                // carry no extras, in which case nothing is added.
                if (bundle != null) {
                    intent.putExtra("ArticleId", bundle.getString("ArticleId"));
                }

                // Invoke
                PostActivity.this.startActivity(intent);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });

        // Show translate button
        m_translateMe = (Button) m_layoutMain.findViewById(R.id.post_translate);
        m_translateMe.setTextColor(AppSettings.getSentimentPositiveColor());

        m_translateMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTranslate();
            }
        });

        // Starts hidden. articleContent is still null here, so the updateTranslateButton call
        // below returns at once, and the button only appears after fetchPost.
        m_translateMe.setVisibility(View.GONE);
        m_translateMe.setTypeface(BeemFont.HelveticaNeueMediumTypeface());

        updateTranslateButton();

        // Comments input
        setupAddCommentView();
    }

    /**
     * Fills the inline "add a comment" row with the user's photo and makes its text field open the
     * real comment editor. Without login data it returns early, leaving m_commentEditText unset
     * and no touch handler attached.
     */
    void setupAddCommentView() {
        final Integer sentimentPositiveColor = AppSettings.getSentimentPositiveColor();

        LoginData loginData = AppCache.getInstance().getLoginData();
        if (loginData == null){
            return;
        }

        ImageView imagePhoto = (ImageView) m_layoutMain.findViewById(R.id.profilePhotoImageView);
        Map<String, Thumbnail> thumbnails = loginData.getThumbnails();
        // Uses the 100x100 thumbnail when present; otherwise a placeholder tinted with the
        // positive colour in DST_ATOP mode is shown.
        String picUrl = thumbnails != null && thumbnails.get("100x100") != null ? thumbnails.get("100x100").getUrl() : null;

        if (picUrl != null) {
            imageFetcher.loadImage(picUrl, imagePhoto);
        } else {
            Drawable defaultImage = ContextCompat.getDrawable(this, R.drawable.addressbook_no_photo_dark);
            defaultImage.setColorFilter(new PorterDuffColorFilter(sentimentPositiveColor, PorterDuff.Mode.DST_ATOP));
            imagePhoto.setImageDrawable(defaultImage);
        }

        m_commentEditText = (TextView) m_layoutMain.findViewById(R.id.commentEditText);
        m_commentEditText.setTypeface(BeemFont.HelveticaNeueTypeface());
        // Every touch event is consumed and opens the editor, so this field never takes focus or
        // shows a keyboard itself.
        m_commentEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showNewComment();
                return true;
            }
        });
    }

    /**
     * Rebuilds the whole comment list from m_comments on every call (after a fetch, an add, a
     * delete or load-more), then appends a load-more row when the server has more. m_comments must
     * be non-null.
     */
    void setupComments() {
        m_layoutComments = (LinearLayout) findViewById(R.id.layout_all_comments);
        m_layoutComments.removeAllViews();

        for (final Comment comment : m_comments) {
            View view = getLayoutInflater().inflate(R.layout.article_view_comments_row, m_layoutComments, false);

            ImageView imagePhoto = (ImageView) view.findViewById(R.id.profilePhotoImageView);
            final TextView labelName = (TextView) view.findViewById(R.id.userNameTextView);
            TextView labelComment = (TextView) view.findViewById(R.id.commentTextView);
            TextView labelTranslatedLan = (TextView) view.findViewById(R.id.translatedTextView);

            TextView labelFlag = (TextView) view.findViewById(R.id.labelFlag);
            TextView labelEdit = (TextView) view.findViewById(R.id.labelEdit);
            TextView labelDelete = (TextView) view.findViewById(R.id.labelDelete);

            // Ownership is decided by comparing unboxed user ids, so two equal Long values compare
            // by value and not by identity.
            boolean mine = comment.getUser_id().longValue() == AppSettings.getUserId().longValue();

            // Pending comments, not yet confirmed by the server, are drawn at half opacity.
            float alpha = comment.isPending() ? 0.5f : 1.0f;
            view.setAlpha(alpha);

            String picUrl = comment.getPic_url();
            if (picUrl != null && picUrl.length() > 0) {
                imageFetcher.loadImage(picUrl, imagePhoto);
            } else {
                int sentimentPositiveColor = AppSettings.getSentimentPositiveColor();

                Drawable defaultImage = ContextCompat.getDrawable(this, R.drawable.addressbook_no_photo_dark);
                defaultImage.setColorFilter(new PorterDuffColorFilter(sentimentPositiveColor, PorterDuff.Mode.DST_ATOP));
                imagePhoto.setImageDrawable(defaultImage);
            }

            labelName.setText(comment.getFullname(PostActivity.this));
            labelName.setTypeface(BeemFont.HelveticaNeueBoldTypeface());

            // LinkMovementMethod is required for the ClickableSpans from parseMentions to receive
            // taps; the transparent highlight hides the press colour.
            labelComment.setMovementMethod(LinkMovementMethod.getInstance());
            labelComment.setHighlightColor(Color.TRANSPARENT);
            labelComment.setText(parseMentions(comment.getComment()));
            labelComment.setTypeface(BeemFont.HelveticaNeueTypeface());

            //Hide Est. translated from if source and current language are the same
            if (!comment.sourceLanguage.equalsIgnoreCase(comment.language)) {
                labelTranslatedLan.setTypeface(BeemFont.HelveticaNeueLightTypeface());
                labelTranslatedLan.setVisibility(View.VISIBLE);
            } else {
                labelTranslatedLan.setVisibility(View.GONE);
            }

            //Hide Flag tag if they are your comments
            if (mine){
                // Own comments hide Flag; other users' comments hide Edit and Delete.
                labelFlag.setVisibility(View.GONE);
            } else {
                labelEdit.setVisibility(View.GONE);
                labelDelete.setVisibility(View.GONE);
            }

            // Final copy so the click listener below can capture it.
            final boolean isMine = mine;

            // Tapping your own comment offers edit or delete; tapping anyone else's offers a flag
            // dialog with a free-text reason.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (isMine) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PostActivity.this);
                        builder.setTitle(R.string.comment_options_title);

                        //Edit Comments
                        builder.setPositiveButton(R.string.button_edit, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Loads the stored comment text, including any raw mention markup,
                                // into the editor and records its id, so the next addComment
                                // replaces this comment in place instead of adding a new one.
                                add_comment_field.setText(comment.getComment());
                                PostActivity.this.m_commentIdToReplace = comment.getComment_id();
                                showNewComment();

                            }
                        });

                        //Delete Comments
                        builder.setNeutralButton(R.string.button_delete, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // The local list changes only after the server reports success.
                                // remove() takes out the first element equal to this comment, and
                                // the count drops by one so the load-more figure stays consistent:
                                // count 12 with 5 held becomes 11 with 4, still 7 to load.
                                m_api.deleteComment(comment.getComment_id(), new ReturnBlock() {
                                    @Override
                                    public void success(Object result) {
                                        ArrayList<Comment> comments = new ArrayList<Comment>();
                                        Collections.addAll(comments, m_comments);
                                        comments.remove(comment);
                                        m_comments = new Comment[comments.size()];
                                        comments.toArray(m_comments);
                                        articleContent.setComments(m_comments);
                                        articleContent.setComment_count(articleContent.getComment_count()-1);
                                        setupComments();
                                    }
                                });

                            }
                        });

                        builder.setNegativeButton(R.string.button_cancel, null);
                        builder.create().show();

                    } else {
                        // A fresh input is created per tap; whatever it holds, including an empty
                        // string, is sent as the flag reason.
                        final EditText input = new EditText(PostActivity.this);
                        input.setHint(R.string.bad_comment_reason);
                        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

                        AlertDialog.Builder builder = new AlertDialog.Builder(PostActivity.this);
                        builder.setTitle(R.string.bad_comment_title);
                        builder.setMessage(R.string.bad_comment_message);

                        builder.setPositiveButton(R.string.button_flag, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                String reason = input.getText().toString();

                                // On success a second dialog confirms the flag; the comment list
                                // itself is left unchanged.
                                m_api.flagComment(comment.getComment_id(), reason, new ReturnBlock() {
                                    @Override
                                    public void success(Object result) {

                                        AlertDialog.Builder builder = new AlertDialog.Builder(PostActivity.this);
                                        builder.setTitle(R.string.bad_comment_title);
                                        builder.setMessage(R.string.flag_comment_done);

                                        builder.setPositiveButton(R.string.ok, null);
                                        builder.create().show();

                                    }
                                });

                            }
                        });

                        builder.setNegativeButton(R.string.button_cancel, null);
                        builder.setView(input);
                        builder.create().show();
                    }
                }
            });

            m_layoutComments.addView(view);
        }

        final Integer sentimentPositiveColor = AppSettings.getSentimentPositiveColor();
        // Computed once per rebuild and captured by the click listener, so one tap asks for
        // exactly the remaining count known at that moment.
        final int commentsToGo = getNumberOfCommentsToLoad();

        if (commentsToGo > 0) {
            View view = getLayoutInflater().inflate(R.layout.article_view_more_comments_row, m_layoutComments, false);
            Button button = (Button) view.findViewById(R.id.loadMoreCommentsButton);
            button.setVisibility(View.VISIBLE);
            button.setBackgroundColor(sentimentPositiveColor);
            button.setTypeface(BeemFont.HelveticaNeueMediumTypeface());

            // Plural resource chosen by the count, with the count also passed as the format
            // argument.
            button.setText(getResources().getQuantityString(R.plurals.article_load_more_comments_button_text, commentsToGo, commentsToGo));

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    GetCommentsTaskParam param = new GetCommentsTaskParam();
                    param.setArticleId(m_articleId);
                    param.setCount(commentsToGo);
                    // The offset is the number already held, so the page continues after them;
                    // toLangauge keeps the new comments in the current translation state.
                    param.setOffset(m_comments.length);
                    param.setLanguage(toLangauge);

                    new GetCommentsTask(PostActivity.this, PostActivity.this.articleContent) {
                        @Override
                        protected void onPostExecute(RequestResult<List<Comment>> result) {
                            super.onPostExecute(result);
                            // Append new comments

                            ArrayList<Comment> comments = new ArrayList<Comment>();

                            // Fetched comments are appended after the existing ones, and the
                            // combined array is written back to articleContent so later logic sees
                            // all of them.
                            Collections.addAll(comments, PostActivity.this.m_comments);
                            comments.addAll(result.getResult());

                            PostActivity.this.m_comments = new Comment[comments.size()];
                            comments.toArray(PostActivity.this.m_comments);
                            PostActivity.this.articleContent.setComments(PostActivity.this.m_comments);

                            // Refresh
                            PostActivity.this.setupComments();

                            // Newly loaded comments may be in other languages, which can change
                            // whether the translate button should offer comment translation.
                            PostActivity.this.updateTranslateButton();
                        }
                    }.execute(param);
                }
            });
            m_layoutComments.addView(view);
        }
    }

    void setupShare() {

        FrameLayout layoutShare = (FrameLayout) findViewById(R.id.layout_share);

        // Visibility follows canShare, which also covers the case where no article is loaded.
        if (canShare()) {
            layoutShare.setVisibility(View.VISIBLE);
        } else {
            layoutShare.setVisibility(View.GONE);
        }
    }

    void updateArticle() {

        m_webviewTitle.loadDataWithBaseURL(null, getHeaderHTML(), "text/html", "utf-8", null);
        m_labelSubtitle.setText(getSubtitle());
        m_webviewContent.loadDataWithBaseURL(null, getContentHTML(), "text/html", "utf-8", null);

        // comments.
        setupComments();

        // share
        setupShare();

        // votes / likes
        updateVotes();
    }

    /**
     * Sharing needs the article's public-share flag plus either a share URL map or a link to send.
     */
    public boolean canShare() {
        return articleContent != null && articleContent.getCan_share_to_public() && (articleContent.getShare_urls() != null || articleContent.getLink() != null);
    }

    /**
     * Prefers the "source" entry of share_urls and falls back to the article link; with neither,
     * the tap does nothing. The URL is appended straight after the formatted body text.
     */
    public void onTapShare(View view) {
        Map<String, String> urls = this.articleContent.getShare_urls();
        String url = urls != null ? urls.get("source") : null;
        if (url == null) {
            url = this.articleContent.getLink();
        }
        if (url == null) {
            return;
        }

        String title = this.articleContent.getHeading();
        String subject = getString(R.string.share_other_subject, title);
        String message = getString(R.string.share_other_body, title);


        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, message + url);
        startActivity(Intent.createChooser(share, getString(R.string.app_name)));
    }

    /**
     * Toggles the user's vote optimistically: the local flag and count change at once, the request
     * goes out, and the spinner stands in for the thumb until the success block redraws. Vanilla
     * accounts get a sign-in prompt instead, and nothing changes.
     */
    public void onTapLikes(View view) {
        if (articleContent == null)
            return;

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_likes);
        final ImageView imageLikes = (ImageView) findViewById(R.id.image_likes);

        LoginData loginData = AppCache.getInstance().getLoginData();

        if (loginData != null && loginData.accountType == LoginData.AccountType.AccountType_Vanilla) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PostActivity.this);
            builder.setTitle(R.string.sign_in_to_vote);
            builder.setMessage(getString(R.string.sign_in_to_vote_message, getString(R.string.app_name)));
            builder.setPositiveButton(R.string.ok, null);
            builder.create().show();
            return;
        }

        // Current category
        Category category = AppCache.getInstance().getCurrentCategory();

        // Get Correct API
        BeemServerApi serverApi = getServerApi(category == null ? ExternalSystem.Beem : category.getExternalSystem());

        // On success the count and thumb are redrawn from the already-updated articleContent and
        // the spinner is swapped back for the icon.
        ReturnBlock returnBlock = new ReturnBlock() {
            @Override
            public void success(Object object) {
                updateVotes();

                progressBar.setVisibility(View.GONE);
                imageLikes.setVisibility(View.VISIBLE);
            }
        };

        progressBar.setVisibility(View.VISIBLE);
        imageLikes.setVisibility(View.INVISIBLE);

        // Example: rating 7 with an existing vote becomes 6, has_voted becomes false and -1 is
        // sent. The intent extra records the new state, 0 or 1, and back returns this same intent
        // through setResult.
        if (articleContent.getHas_voted()) {
            articleContent.setHas_voted(false);
            articleContent.setSentiment_rating(articleContent.getSentiment_rating().intValue() - 1);
            serverApi.addSentimentArticle(m_articleId, -1.0f, returnBlock);
            getIntent().putExtra("sentiment_value", 0.0f);
        }
        else {
            articleContent.setHas_voted(true);
            articleContent.setSentiment_rating(articleContent.getSentiment_rating().intValue() + 1);
            serverApi.addSentimentArticle(m_articleId, 1.0f, returnBlock);
            getIntent().putExtra("sentiment_value", 1.0f);
        }
    }

    public void onTapComments(View view) {
        // Scrolls to the floating bar's placeholder, where the comments begin.
        m_scrollviewPage.smoothScrollTo(0, (int)m_floatingBarPosition.getY());
    }

    public void onTapViews(View view) {
    }

    /**
     * Opens the comment editor and asks for the soft keyboard. It uses add_comment_layout and
     * add_comment_field, which load assigns, so it depends on load having run.
     */
    void showNewComment() {
        add_comment_layout.setVisibility(View.VISIBLE);
        add_comment_field.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(add_comment_field, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onPause() {

        if (BeemApplication.Live)
            Crashlytics.log("PostActivity onPause");

        super.onPause();
    }

    /**
     * Creates the list on first use, then appends.
     */
    public void addWebView(ArticleWebView webView) {
		if (webviewlist == null) {
			webviewlist = new ArrayList<ArticleWebView>();
		}
		webviewlist.add(webView);
	}

    ArrayList<ArticleWebView> webviewlist = null;
    /**
     * Null means the article is shown in its own language; otherwise it holds the device language
     * code. It is sent with getArticle and load-more requests and toggled by onTranslate.
     */
    String toLangauge;

    /**
     * Every resume shows the loading blocker and starts a full reload, either directly or after
     * logging in.
     */
    @Override
    public void onResume() {

        if (BeemApplication.Live)
            Crashlytics.log("PostActivity onResume");

        super.onResume();

        // Logged in?
        LoginData loginData = AppCache.getInstance().getLoginData();
        if (loginData != null) {
            showBlocker(R.string.info_loading_article);

            // Try to load post
            String currentNetwork = loginData.getCompany_id();
            // A deep link naming a different network (case-insensitive) switches network first and
            // then logs in again; LoginTask reports to onTaskOk, which calls load. If either id is
            // missing or they match, load runs directly.
            if (m_companyId != null && currentNetwork != null && !currentNetwork.equalsIgnoreCase(m_companyId)) {
                getBeemServerApi().switchNetwork(m_companyId, new ReturnBlock() {
                    @Override
                    public void success(Object object) {
                        // Login. See #onTaskOk
                        LoginTask.Execute(PostActivity.this);
                    }
                });
            } else {
                load();
            }
        } else {
            // Without login data the app logs in first; load follows in onTaskOk.
            showBlocker(R.string.info_loading_article);

            // Login. See #onTaskOk
            LoginTask.Execute(PostActivity.this);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is handled on key up and consumed, so it goes through back() and its
        // article stack.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
            default:
                break;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Routed to back() so the article stack and the finish result are handled in one place.
        this.back();
    }

    /**
     * Guards against finishing twice when back fires more than once, for example from a swipe and
     * the button together.
     */
    private boolean closing = false;
    private void back() {

        // With only the current article left, the activity finishes with the result code from the
        // integer resource and its own intent, which carries any sentiment_value set by
        // onTapLikes. In both branches the server's back notification runs afterwards with
        // m_articleId.
        if(m_articleIds.size() <= 1){
            if (closing)
                return;

            closing = true;

            CurrentArticleId = null;
            setResult(getResources().getInteger(R.integer.back_to_home_view_from_article), getIntent());
            finish();
            overridePendingTransition(R.anim.hold, R.anim.slide_out_from_left_to_right);
        }else{
            // Pops the current article and shows the previous one. For [A, B, C], C is removed and
            // B is fetched; fetchPost sees B on top and does not push it again. gotoArticle has
            // already set m_articleId to B when the server is notified.
            m_articleIds.remove(m_articleIds.size()-1);
            gotoArticle(m_articleIds.get(m_articleIds.size()-1));
        }

        // Tell Beem Server Api
        getBeemServerApi().onBackButtonPressed(m_articleId, null);

    }

    private View mainbody;

    /**
     * Runs on every resume and after login: it re-reads the intent, rewires all buttons and the
     * comment editor, resets the comment arrays and fetches the article. Because it repeats,
     * listeners are replaced each time rather than stacked.
     */
    private void load(){

        // Get article Id
        Intent intent = getIntent();
        // A deep link gives company_id and article_id as query parameters and always uses
        // BeemTemplate; there is no notification id in that case.
        boolean viewingFromNotification = Intent.ACTION_VIEW.equals(intent.getAction());
        if (viewingFromNotification) {
            Uri data = intent.getData();
            this.m_companyId = data.getQueryParameter("company_id");
            this.m_articleId = data.getQueryParameter("article_id");
            this.m_notificationId = null;
            this.m_api = new BeemTemplate();
        } else {

            // Normal launches supply ArticleSystem, ArticleId and NotificationId as extras. A
            // missing system defaults to Beem, and the default branch leaves m_api as it was.
            Bundle extras = getIntent().getExtras();
            ExternalSystem externalSystem = (ExternalSystem) extras.getSerializable("ArticleSystem");
            this.m_articleId = extras.getString("ArticleId");
            this.m_companyId = null;
            this.m_notificationId = extras.getString("NotificationId");

            if (externalSystem == null)
                externalSystem = ExternalSystem.Beem;

            switch (externalSystem) {
                case Beem:
                    this.m_api = new BeemTemplate();
                    break;
                case Chatter:
                    this.m_api = getChatterServerApi();
                    break;
                case Yammer:
                    this.m_api = getYammerServerApi();
                    break;
                default:
                    break;
            }
        }

        // Published here so it matches the id this load is about to fetch.
        CurrentArticleId = this.m_articleId;

        // Set article view buttons positions
        int height = (int) (screenWidth / 9.35);
        final ImageView buttonBack = (ImageView) findViewById(R.id.button_back);
        // Square buttons sized by the same screen-width ratio as the top padding.
        buttonBack.setLayoutParams(new FrameLayout.LayoutParams(height, height));
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pressed image is shown before back() runs, since the activity may finish at
                // once.
                buttonBack.setImageResource(R.drawable.gobackbutton_pressed);
                PostActivity.this.back();
            }
        });

        setupTopBar();

        // Comment input
        add_comment_layout = (RelativeLayout) findViewById(R.id.add_comment_layout);
        final Button add_comment_button = (Button) findViewById(R.id.add_comment_button);

        add_comment_field = (MentionableTextView) findViewById(R.id.add_comment_field);
        add_comment_field.setTypeface(BeemFont.HelveticaNeueTypeface());
        add_comment_field.setList((ListView) findViewById(R.id.input_post_mentions));
        // While a finger is on the comment field, the parents are told not to intercept, so the
        // field can scroll its own text rather than the page; this is released on ACTION_UP.
        // Returning false lets the field still handle the touch normally.
        add_comment_field.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int id = v.getId();
                if (id == R.id.add_comment_field) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        add_comment_field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after){}

            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count) {
                // The send button is enabled only with non-empty text; half opacity marks it
                // disabled.
                if (s.length() > 0) {
                    add_comment_button.setEnabled(true);
                    add_comment_button.setAlpha(1.0f);
                }
                else {
                    add_comment_button.setEnabled(false);
                    add_comment_button.setAlpha(0.5f);
                }
            }

            @Override
            public void afterTextChanged (Editable s){}
        });

        ImageView add_comment_close_button = (ImageView) findViewById(R.id.close_button);
        // Closing the editor hides it and the keyboard, drops any edit in progress and scrolls
        // back to the comments.
        add_comment_close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_comment_layout.setVisibility(View.GONE);
                add_comment_field.clearFocus();
                // a closed edit is given up, so the next comment is a new one
                m_commentIdToReplace = null;
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(add_comment_field.getWindowToken(), 0);
                m_scrollviewPage.smoothScrollTo(0, (int) m_floatingBarPosition.getY());
            }
        });

        final Integer sentimentPositiveColor = AppSettings.getSentimentPositiveColor();

        add_comment_button.setTypeface(BeemFont.HelveticaNeueMediumTypeface());
        add_comment_button.setBackgroundColor(sentimentPositiveColor);
        // Starts disabled to match the empty field; the text watcher enables it.
        add_comment_button.setEnabled(false);
        add_comment_button.setAlpha(0.5f);
        add_comment_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This context is passed to addComment, which uses it to reach the input method
                // service.
                final Context context = PostActivity.this.getBaseContext();
                if(add_comment_field.getText().length() > 0){

                    // The feed source is looked up with the boxed id. When the feed is public
                    // (getIsPublic non-zero), the user must confirm before the comment is posted;
                    // otherwise it posts at once.
                    FeedSource articleFeed = AppCache.getInstance().getLoginData().getFeed_source_object().get(articleContent.getFeed_source_id());

                    if (articleFeed != null && articleFeed.getIsPublic() != 0)
                    {
                        //show the alert as this is a public article
                        new AlertDialog.Builder(PostActivity.this)
                                .setTitle(R.string.article_add_comment_public_article_alert_title)
                                .setMessage(R.string.article_add_comment_public_article_alert_message)
                                .setPositiveButton(R.string.article_add_comment_public_article_positive_button_text, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        addComment(m_articleId, add_comment_button, add_comment_field, context);
                                    }
                                })
                                .setNegativeButton(context.getResources().getString(R.string.article_add_comment_public_article_negative_button_text), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create().show();
                    }
                    else{
                        addComment(m_articleId, add_comment_button, add_comment_field, context);
                    }
                }

            }
        });

        // Set profile image
        LoginData loginData = AppCache.getInstance().getLoginData();
        ImageView add_comment_icon_view = (ImageView) findViewById(R.id.add_comment_icon);
        // The editor's avatar uses the "original" thumbnail, unlike the 100x100 one in the inline
        // row, with the same tinted placeholder as a fallback.
        Map<String, Thumbnail> thumbnails = loginData.getThumbnails();
        String picUrl = thumbnails != null && thumbnails.get("original") != null ? thumbnails.get("original").getUrl() : null;
        if (picUrl != null) {
            imageFetcher.loadImage(picUrl, add_comment_icon_view);
        } else {
            Drawable defaultImage = ContextCompat.getDrawable(this, R.drawable.addressbook_no_photo_dark);
            defaultImage.setColorFilter(new PorterDuffColorFilter(sentimentPositiveColor, PorterDuff.Mode.DST_ATOP));
            add_comment_icon_view.setImageDrawable(defaultImage);
        }

        buttonDelete = (ImageView) findViewById(R.id.button_delete);
        buttonDelete.setLayoutParams(new FrameLayout.LayoutParams(height, height, Gravity.RIGHT));
        // Hidden until fetchPost shows it when the article's canDelete allows.
        buttonDelete.setVisibility(View.GONE);
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Ask for confirmation before deleting the article
                new AlertDialog.Builder(PostActivity.this)
                        .setTitle(R.string.article_delete_alert_title)
                        .setMessage(R.string.article_delete_alert_message)
                        .setPositiveButton(R.string.article_delete_positive_button_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Deletion runs only from the positive button of the confirmation
                                // dialog.
                                deleteArticle(m_articleId);
                            }
                        })
                        .setNegativeButton(R.string.article_delete_negative_button_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }
        });

        // Resets so fetchPost requests comments from offset 0 and setupComments never meets a null
        // array.
        this.m_comments = new Comment[0];
        this.m_attachments = new Attachment[0];

        // Pushes the id when the stack is empty or its top differs. This is what keeps the stack
        // non-empty for fetchPost, which reads its top without checking.
        if(m_articleIds.size() <= 0 || !m_articleIds.get(m_articleIds.size()-1).equalsIgnoreCase(m_articleId)){
            m_articleIds.add(m_articleId);
        }

        fetchPost(m_articleId, this.m_notificationId);

    }
    /**
     * Decides the translate button's label and visibility from the device language, the company's
     * languages, the translation state and the languages of the article and its comments.
     */
    void updateTranslateButton() {

        // Nothing to do without an article
        if(articleContent == null)
            return;

        String deviceLangauge = getResources().getConfiguration().locale.getLanguage();

        Company company = AppSettings.getCompany();
        // If the company's language list lacks the device language, translation is never offered.
        if (company != null && company.hasLanguage(deviceLangauge) == false) {
            m_translateMe.setVisibility(View.GONE);
            return;
        }

        // While translated, the label says what was translated (only comments when the article
        // already matched the device language); a tap reverts through onTranslate.
        if(toLangauge != null){

            // we are translating ...
            if(deviceLangauge.equalsIgnoreCase(articleContent.sourceLanguage)){
                // same language as the article, so only the comments were translated
                m_translateMe.setText(getString(R.string.translated_comments_to_this));
            }else{
                m_translateMe.setText(getString(R.string.translated_to_this));
            }
            m_translateMe.setVisibility(View.VISIBLE);

        }else{

            // check we have a post that needs to be translated. Language may be null
            if(articleContent.language != null && deviceLangauge.equalsIgnoreCase(articleContent.language)){
                // if comments are also same no translation required
                boolean shouldTranslateComments = false;
                // When the article already matches the device, the button appears only if some
                // comment's source language differs. Device "en", article "en", comments in "en"
                // and "de" gives translate_comments_to_this.
                if(articleContent.getComments()!= null){
                    for(Comment comment : articleContent.getComments()){
                        if(!deviceLangauge.equalsIgnoreCase(comment.sourceLanguage)){
                            shouldTranslateComments = true;
                            break;
                        }
                    }
                }
                if(shouldTranslateComments){
                    m_translateMe.setText(getString(R.string.translate_comments_to_this));
                    m_translateMe.setVisibility(View.VISIBLE);
                }else{
                    // we both same language ...
                    m_translateMe.setVisibility(View.GONE);
                }
            }else{
                // An article whose language is null or differs from the device offers full
                // translation.
                m_translateMe.setText(getString(R.string.translate_to_this));
                m_translateMe.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Switches between the original language and the device language, then refetches the whole
     * article with the new toLangauge, passing the current comment count.
     */
    void onTranslate() {
        if(toLangauge == null){
            toLangauge = getResources().getConfiguration().locale.getLanguage();
        }else{
            toLangauge = null;
        }
        fetchPost(m_articleId, m_notificationId);
    }

    /**
     * Shows embedded video fullscreen by adding the player's view over the whole window decor
     * view. Before that it saves the system UI visibility and requested orientation, which
     * onHideCustomView restores.
     */
    public class MyWebChromeClient extends WebChromeClient {

        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        public Bitmap getDefaultVideoPoster() {
            if (PostActivity.this == null) {
                return null;
            }
            return BitmapFactory.decodeResource(PostActivity.this.getApplicationContext().getResources(), R.attr.buttonTint);
        }
        /**
         * Undoes onShowCustomView in reverse: removes the view, restores UI flags and orientation,
         * then tells the web view through the callback. It requires a prior show, since the
         * callback is used without a check.
         */
        public void onHideCustomView() {
            ((FrameLayout)PostActivity.this.getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            PostActivity.this.getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            PostActivity.this.setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        public void onShowCustomView(View paramView, WebChromeClient.CustomViewCallback paramCustomViewCallback) {
            // A show request while one view is already up only hides the current view; the new one
            // is not shown.
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            paramView.setBackgroundColor(Color.BLACK);
            this.mCustomView = paramView;
            this.mOriginalSystemUiVisibility = PostActivity.this.getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = PostActivity.this.getRequestedOrientation();
            this.mCustomViewCallback = paramCustomViewCallback;
            ((FrameLayout)PostActivity.this.getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            PostActivity.this.getWindow().getDecorView().setSystemUiVisibility(3846);
            // Sensor orientation lets fullscreen video follow the device's rotation until the view
            // is hidden.
            PostActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * Only a LoginData result triggers load, and not once the activity is destroyed, since login
     * can finish after the screen has gone.
     */
    @Override
    public void onTaskOk(Object object) {
        if (object instanceof LoginData && !isDestroyed())
        {
            // Load Post
            load();
        }
    }

    /**
     * Requests the article with the current translation language and comment count and, on
     * success, makes it the shown article. It pushes the id onto m_articleIds when it differs from
     * the top, which assumes load has already made the stack non-empty.
     */
    private void fetchPost(final String id, String notificationId) {

        if(!m_articleIds.get(m_articleIds.size()-1).equalsIgnoreCase(id)){
            m_articleIds.add(id);
        }

        mainbody = null;

        // The success block also carries errors: a null result hides the blocker and closes the
        // activity.
        m_api.getArticle(id, notificationId, toLangauge, m_comments.length, new ReturnBlock() {
            @Override
            public void success(Object object) {

                if (object == null) {
                    // error
                    hideBlocker();
                    finish();

                    return;
                }

                articleContent = (ArticleContent) object;

                // Get values
                m_labelShares.setText("");
                // Shares are not counted, so that label is cleared; views and comment counts come
                // from the new article.
                m_labelViews.setText(getViews());
                m_labelComments.setText(getComments());

                buttonDelete.setVisibility(articleContent.canDelete() ? View.VISIBLE : View.GONE);

                // A missing comment list is normalized to an empty array, so setupComments and the
                // offset math can rely on non-null.
                m_comments = articleContent.getComments();
                if (m_comments == null) {
                    m_comments = new Comment[0];
                }
                ArrayList<Attachment> attachments = articleContent.getAttachments();
                if (attachments != null)
                    m_attachments = attachments.toArray(new Attachment[attachments.size()]);
                else
                    m_attachments = new Attachment[0];

                // Redraws everything, then the translate button, which now has articleContent and
                // its comments, and only then removes the blocker.
                updateArticle();
                updateTranslateButton();
                hideBlocker();
            }
        });
    }

    /**
     * Posts or edits a comment optimistically. A pending Comment built from the login data is
     * inserted into m_comments and drawn at once, the editor is reset, and the server call marks
     * it confirmed on success. m_commentIdToReplace chooses between prepend and in-place replace.
     */
    private void addComment(String articleId, Button add_comment_button, MentionableTextView add_comment_field, Context context) {

        // Hide layout
        add_comment_layout.setVisibility(View.GONE);

        // Pending comment, shown until the server confirms it
        final Comment comment = new Comment();

        LoginData loginData = AppCache.getInstance().getLoginData();

        comment.setUser_id(AppSettings.getUserId());
        comment.setFirstname(loginData.getFirstname());
        comment.setLastname(loginData.getLastname());
        // Giving source and target the same value makes setupComments hide the "translated" label
        // on this comment.
        comment.sourceLanguage = "user_lang";
        comment.language = "user_lang";

        // Text with mentions turned into the stored markup; the same string is shown locally and
        // sent to the server.
        String text = add_comment_field.getTextWithParsedUsers();
        comment.setComment(text);
        comment.setPending(true);
        // an edit keeps the id of the comment it replaces, so it can be edited or deleted again
        comment.setComment_id(m_commentIdToReplace);

        add_comment_button.setEnabled(false);
        add_comment_button.setAlpha(0.5f);

        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(add_comment_field.getWindowToken(), 0);


        Map<String, Thumbnail> thumbnails = loginData.getThumbnails();
        if (thumbnails != null && thumbnails.get("original") != null) {
            comment.setPic_url(thumbnails.get("original").getUrl());
        }

        // A new comment goes to the top. An edit replaces the comment with the matching id in
        // place: editing c2 in [c1, c2, c3] gives [c1, new, c3]. If no id matches, the list is
        // only copied.
        if (m_commentIdToReplace == null) {
            // Add comment to top of list
            ArrayList<Comment> comments = new ArrayList<Comment>();
            comments.add(comment);

            Collections.addAll(comments, m_comments);
            m_comments = new Comment[comments.size()];
            comments.toArray(m_comments);
            articleContent.setComments(m_comments);
        } else {

            ArrayList<Comment> comments = new ArrayList<Comment>();

            for(Comment comm : m_comments){
                if(m_commentIdToReplace.equalsIgnoreCase(comm.getComment_id())){
                    comments.add(comment);
                }else{
                    comments.add(comm);
                }
            }

            m_comments = new Comment[comments.size()];
            comments.toArray(m_comments);
            articleContent.setComments(m_comments);
        }

        // Redraws with the pending comment at half opacity before the server answers.
        updateArticle();

        // Reset comment field
        add_comment_field.setText("");
        add_comment_field.clearFocus();

        // Tell Beem Server Api
        getBeemServerApi().addComment(text, articleId, m_commentIdToReplace, new ReturnBlock() {
            @Override
            public void success(Object object) {
                // Confirmation clears the pending look and ends edit mode; the comment keeps the
                // id it was given before the request.
                comment.setPending(false);

                m_commentIdToReplace = null;

                updateArticle();
            }
        });

    }

    MentionableTextView add_comment_field;
    RelativeLayout add_comment_layout;

    /**
     * Turns stored comment text into a styled string: mention markup such as [[uid:42,name:"Ann"]]
     * becomes "Ann" with a clickable span, and hashtags become clickable spans. Text is returned
     * untouched when no article is loaded or it is not from the Beem system.
     */
    private CharSequence parseMentions(String value) {

        if (articleContent == null || articleContent.system != ExternalSystem.Beem)
            return value;

        // Create pattern
        Pattern pattern = Pattern.compile("(\\[\\[(\\w+):(\\d+),(\\w+):\"(.+?)\"\\]\\]|((?<=[\\s>]|^)#(\\w*[A-Za-z_]+\\w*)))");

        // Create matcher
        Matcher matcher = pattern.matcher(value);

        // Build Spannable
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // offset marks the end of the previous match; the text between matches is copied verbatim.
        // For "Hi [[uid:42,name:\"Ann\"]] #news" the result is "Hi Ann #news", with spans on "Ann"
        // (uid 42) and "#news" (tag "news").
        int offset = 0;
        while (matcher.find()) {
            MatchResult matchResult = matcher.toMatchResult();

            // Group 3 is the numeric id and group 5 the display name. The mention type in group 2
            // is not read here, so every mention span calls gotoUser with its number. Group 6 is
            // the hashtag including '#'.
            String uid = matchResult.group(3);
            String name = matchResult.group(5);
            String hashtag = matchResult.group(6);
            if (uid != null && name != null) {
                builder.append(value.subSequence(offset, matchResult.start()));

                int start = builder.length();
                builder.append(name);
                MentionStyle clickableSpan = new MentionStyle(uid);
                builder.setSpan(clickableSpan, start, start + name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            else if (hashtag != null) {
                // Hashtags need a letter or underscore and must start the text or follow
                // whitespace or '>', so "#123" and "a#b" stay plain text.
                String tag = hashtag.replace("#", "");
                builder.append(value.subSequence(offset, matchResult.start()));

                int start = builder.length();
                builder.append(hashtag);
                HashtagStyle clickableSpan = new HashtagStyle(tag);
                builder.setSpan(clickableSpan, start, start + hashtag.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            offset = matchResult.end();
        }

        // Copies whatever follows the last match; with no matches the whole value is copied,
        // inside a builder.
        builder.append(value.subSequence(offset, value.length()));

        return builder;
    }

    private CharSequence parseMentionsHTML(String value) {
        if (articleContent == null || articleContent.system != ExternalSystem.Beem)
            return value;

        // replace the mentions mark-up with links so they are clickable
        // [[uid:123,...:"Name"]] becomes <a href='local://here?uid=123'>Name</a>
        Pattern pattern = Pattern.compile("(\\[\\[(\\w+):(\\d+),(\\w+):\"(.+?)\"\\]\\]|((?<=[\\s>]|^)#(\\w*[A-Za-z_]+\\w*)))");
        Matcher matcher = pattern.matcher(value);

        StringBuilder result = new StringBuilder();

        int offset = 0;
        while (matcher.find()) {
            MatchResult matchResult = matcher.toMatchResult();
            matchResult.groupCount();
            String type = matchResult.group(2);
            String uid = matchResult.group(3);
            String name = matchResult.group(5);
            String hashtag = matchResult.group(6);
            if (uid != null && name != null) {

                String link = name;
                // The type picks the link: uid opens a profile, aid an article, cid a channel. Any
                // other type leaves the plain name without a link.
                if(type.equalsIgnoreCase("uid")){
                    link = "<a href='local://here?uid="+ uid +"' style='text-decoration:none;'>" + link + "</a>";
                }else if(type.equalsIgnoreCase("aid")){
                    link = "<a href='local://here?aid="+ uid +"' style='text-decoration:none;'>" + link + "</a>";
                }else if(type.equalsIgnoreCase("cid")){
                    link = "<a href='local://here?cid="+ uid +"' style='text-decoration:none;'>" + link + "</a>";
                }

                result.append(value.subSequence(offset, matchResult.start()));
                result.append(link);

                offset = matchResult.end();

            }
            else if (hashtag != null) {
                String tag = hashtag.replace("#", "");

                // The link carries the tag without '#' while the visible text keeps it: "#news"
                // becomes a link to tag=news showing "#news".
                tag = "<a href='local://here?tag="+ tag +"' style='text-decoration:none;'>" + hashtag + "</a>";

                result.append(value.subSequence(offset, matchResult.start()));
                result.append(tag);

                offset = matchResult.end();
            }
        }

        // Text after the last match is copied unchanged.
        result.append(value.subSequence(offset, value.length()));
        return result;
    }

    /**
     * Clickable span for a mention, coloured with the positive sentiment colour captured when the
     * span is created. updateDrawState only sets the colour and does not call super, so the
     * default link underline is not applied.
     */
    private class MentionStyle extends ClickableSpan {

        String uid;
        int color = AppSettings.getSentimentPositiveColor();

        public MentionStyle(String uid) {
            this.uid = uid;
        }

        @Override
        public void onClick(View v) {
            PostActivity.this.gotoUser(uid);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
        }
    }


    /**
     * Reuses MentionStyle's look; its uid field holds the tag text, which is passed to gotoHashtag
     * on a tap.
     */
    private class HashtagStyle extends MentionStyle {

        public HashtagStyle(String hashtag) {
            super(hashtag);
        }

        @Override
        public void onClick(View v) {
            PostActivity.this.gotoHashtag(uid);
        }

    }

    /**
     * Opens the profile screen for the id in read-only mode.
     */
    public void gotoUser(String uid){
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("user_profile_id", uid);
        intent.putExtra("read_only", true);
        startActivity(intent);
    }

    /**
     * Switches articles inside this activity: it updates the current id and refetches, and
     * fetchPost pushes the id onto the stack so back returns to the previous article. No loading
     * blocker is shown.
     */
    public void gotoArticle(String articleId){
        m_articleId = articleId;
        CurrentArticleId = articleId;
        fetchPost(m_articleId, this.m_notificationId);
    }

    /**
     * Leaves the channel id in SliderWrapperActivity.channelSwitch and finishes this activity
     * without setting a result.
     */
    public void gotoChannel(String channelId){
        SliderWrapperActivity.channelSwitch = channelId;
        finish();
    }

    /**
     * Leaves the tag in SliderWrapperActivity.hashtag and finishes, like gotoChannel.
     */
    public void gotoHashtag(String hashtag){
        SliderWrapperActivity.hashtag = hashtag;
        finish();
    }
}
