/*
 * Shows one news article in a WebView and lets the reader page through a list of article ids, open
 * related articles, change text size, share and mark favorites. onCreate reads the HTML template
 * from assets and the id list and position from the launching Intent, then calls loadData.
 * loadData fetches the related list and the article JSON through doAsync and fills the template's
 * markers. When the WebView reports the page finished, ShowWebView is posted after 500 ms to hide
 * the spinner and build the related-article links. The isLoading flag ties these steps together:
 * loadData sets it, the first page finish clears it, and paging is ignored in between.
 */
package com.melsaria.nanfang.activity.news;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsaria.async.Callback;
import com.melsaria.nanfang.BaseActivity;
import com.melsaria.nanfang.R;
import com.melsaria.nanfang.dao.FavoriteDAO;
import com.melsaria.utils.DipUtils;
import com.umeng.socialize.bean.CallbackConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields shared by the click handler, loadData, the background fetch and
 * ShowWebView, so they must be read and written in the order loadData sets up.
 */
public class NewsDetailActivity extends BaseActivity {
    private WebView mWebView;
    private ImageView img_font_big, img_font_mid, img_font_small;
    private WebSettings mWebSettings;
    private View news_iv_font, news_iv_share, news_iv_left, news_iv_right, fontView,
            news_mainView, loadingView;
    private TextView news_tv_pager;
    /**
     * Template text with 【title】, 【CopyFrom】, 【author】, 【ptime】, 【fontsize】 and 【body】 markers,
     * filled in for each article.
     */
    private String content_template;
    /**
     * Written by the background fetch in loadData and read by ShowWebView and by a tap on a
     * related link.
     */
    private JSONArray relateNews;
    /**
     * newsId is always rows[index], set in loadData; index is the position in rows being shown.
     */
    private int newsId, index;
    private int[] rows;
    private JSONObject newsDetail;
    /**
     * JSON entries matching rows position by position; the favorite button stores
     * listArray[index].
     */
    private JSONArray listArray;
    /**
     * True from loadData until the WebView's first onPageFinished, so prev/next taps are ignored
     * while an article is still loading.
     */
    private boolean isLoading;
    private ScrollView news_scrollView;
    private LinearLayout news_detail_relate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.news_detail);

        news_scrollView = (ScrollView) findViewById(R.id.news_scrollView);
        news_scrollView.setOnClickListener(this);
        news_mainView = findViewById(R.id.news_mainView);
        fontView = findViewById(R.id.fontView);
        img_font_big = (ImageView) findViewById(R.id.img_font_big);
        img_font_big.setOnClickListener(this);
        img_font_mid = (ImageView) findViewById(R.id.img_font_mid);
        img_font_mid.setOnClickListener(this);
        img_font_small = (ImageView) findViewById(R.id.img_font_small);
        img_font_small.setOnClickListener(this);
        // Stored size code: 0 big, 1 middle (the default when nothing is saved), anything else
        // small.
        SharedPreferences sharedata = getSharedPreferences("com.melsaria.nanfang.config", Context.MODE_PRIVATE);
        int font_set = sharedata.getInt("font_set", 1);
        // Marks the saved size's button as pressed and hides the size panel before the article
        // loads.
        setFont(font_set);
        
        news_iv_share = findViewById(R.id.news_iv_share);
        news_iv_share.setOnClickListener(this);
        news_iv_font = findViewById(R.id.news_iv_font);
        news_iv_font.setOnClickListener(this);
        news_iv_left = findViewById(R.id.news_iv_left);
        news_iv_left.setOnClickListener(this);
        news_iv_right = findViewById(R.id.news_iv_right);
        news_iv_right.setOnClickListener(this);
        news_tv_pager = (TextView) findViewById(R.id.news_tv_pager);
        loadingView = findViewById(R.id.loadingView);

        news_detail_relate = (LinearLayout) findViewById(R.id.news_detail_relate);
        // Stays invisible until ShowWebView has filled in the first set of related links.
        news_detail_relate.setVisibility(View.INVISIBLE);

        mWebView = (WebView) findViewById(R.id.news_webView);
        mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setSupportZoom(false);

        mWebView.setWebChromeClient(new WebChromeClient());

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the first finish after loadData posts ShowWebView; the reload in updateFont
                // finishes again with isLoading already false, so the related links are not added
                // twice.
                if (isLoading) {
                    isLoading = false;
                    // The Handler is created on the UI thread here, so ShowWebView.run executes on
                    // that thread even though the class extends Thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new ShowWebView(), 500);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only URLs containing "tel:" get a call dialog; every URL returns true below, so
                // the WebView opens none of them itself.
                if (url.indexOf("tel:") >= 0) {
                    // substring(4) drops the first four characters, so "tel:12345" yields "12345".
                    final String tel = url.substring(4);

                    AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(NewsDetailActivity.this);
                    alertbBuilder.setTitle("拨打电话")
                            .setMessage("拨打电话：" + tel)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                                    NewsDetailActivity.this.startActivity(intent);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .create();

                    alertbBuilder.show();
                }
                return true;
            }
        });

        mWebView.setHapticFeedbackEnabled(false);

        try {
            // Reads the template one byte at a time into a growing buffer, then decodes it as
            // UTF-8.
            InputStream is = getAssets().open("content_template.html");

            ByteArrayBuffer baf = new ByteArrayBuffer(500);
            while (true) {
                int count;
                count = is.read();

                if (count == -1)
                    break;
                baf.append(count);
            }

            content_template = EncodingUtils.getString(baf.toByteArray(), "utf-8");
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent intent = this.getIntent();
        // rows and index must be present, since loadData reads rows[index] right away; index
        // defaults to 0.
        rows = intent.getIntArrayExtra("rows");
        index = intent.getIntExtra("index", 0);

        // The favorite button is only given to the title bar when the caller also passed the list
        // entries, because favoriting stores listArray[index].
        if (intent.hasExtra("arrayString")) {
            String arrayString = intent.getStringExtra("arrayString");

            try {
                listArray = new JSONArray(arrayString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            setTitleBar(getString(R.string.title_back), "南房资讯", getString(R.string.title_fav));
        } else {
            setTitleBar(getString(R.string.title_back), "南房资讯", null);
        }

        mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

        mController.getConfig().setShareMail(true);
        mController.getConfig().setShareSms(true);

        // Paired with unregisterListener in onDestroy.
        mController.registerListener(sns_listener);

        loadData();
    }

    private CallbackConfig.ICallbackListener getCallbackListener() {
        return null;
    }

    /**
     * Collects the "NewsID" of each related entry, keeping the array's order; an entry that fails
     * leaves 0 in its slot.
     */
    private int[] getIdArray(JSONArray array) {
        int[] rows = new int[array.length()];

        for (int i = 0; i < array.length(); i++) {
            try {
                rows[i] = array.getJSONObject(i).getInt("NewsID");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return rows;
    }

    private String getFontSize() {
        SharedPreferences sharedata = getSharedPreferences("com.melsaria.nanfang.config", Context.MODE_PRIVATE);
        int font_set = sharedata.getInt("font_set", 1);
        // Maps the stored code to a CSS size: 0 gives "20px", 1 gives "17px", and 2 or any other
        // value gives "13px".
        return font_set == 0 ? "20px" : font_set == 1 ? "17px" : "13px";
    }

    /**
     * Saves the new size code, then rebuilds the page from the article already held in newsDetail,
     * so no new fetch is made.
     */
    private void updateFont(int font) {
        SharedPreferences sharedata = getSharedPreferences("com.melsaria.nanfang.config", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedata_editor = sharedata.edit();
        sharedata_editor.putInt("font_set", font);
        // The commit must happen first, because getFontSize below reads the size back from the
        // same preferences.
        sharedata_editor.commit();

        String html = content_template;
        try {
            html = html.replace("【title】", newsDetail.getString("NewsTitle"));
            html = html.replace("【CopyFrom】", newsDetail.getString("CopyFrom"));
            html = html.replace("【author】", newsDetail.getString("Author"));
            html = html.replace("【ptime】", newsDetail.getString("UpdateTime"));
            // replaceAll takes a regex, but neither the marker nor the "NNpx" value has special
            // characters, so every marker is swapped literally.
            html = html.replaceAll("【fontsize】", getFontSize());
            html = html.replace("【body】", newsDetail.getString("Content"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        mWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        mWebView.reload();
    }

    /**
     * Only sets the pressed image on the chosen button; the caller clears the other two first when
     * the choice changes.
     */
    private void setFont(int font) {
        if (font == 0) {
            img_font_big.setImageDrawable(getResources().getDrawable(R.drawable.large_press));
        } else if (font == 1) {
            img_font_mid.setImageDrawable(getResources().getDrawable(R.drawable.middle_press));
        } else {
            img_font_small.setImageDrawable(getResources().getDrawable(R.drawable.small_press));
        }

        fontView.setVisibility(View.GONE);
    }

    @Override
    protected void checkOtherClick(View sender) {

        // Bounds are checked after moving: with 5 rows and index 4, a right tap makes index 5,
        // which is pulled back to 4 with a last-item toast and no reload.
        if (sender == news_iv_left) {
            if (!isLoading) {
                index--;
                if (index < 0) {
                    index = 0;
                    showToast("已经到达第一条");
                } else {
                    loadData();
                }
            }
        } else if (sender == news_iv_right) {
            if (!isLoading) {
                index++;
                if (index > rows.length - 1) {
                    index = rows.length - 1;
                    showToast("已经到达最后一条");
                } else {
                    loadData();
                }
            }
        } else if (sender instanceof TextView) {
            // The font buttons and arrow views are matched by identity in the earlier branches, so
            // only a tagged link falls into this TextView branch.
            int tag = (Integer) sender.getTag();
            rows = getIdArray(relateNews);
            listArray = relateNews;
            index = tag;
            loadData();
        } else if (sender == news_iv_font) {
            if (fontView.getVisibility() == View.VISIBLE) {
                fontView.setVisibility(View.GONE);
            } else {
                fontView.setVisibility(View.VISIBLE);
            }
        } else if (sender == news_iv_share) {
            try {
                mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
                // Share text is the title plus the article URL; if newsDetail is null or lacks a
                // key, the exception is caught and nothing opens.
                mController.setShareContent(newsDetail.getString("NewsTitle") +
                        "【来自南房网（" + newsDetail.getString("NewsUrl") + "）的分享】");

                mController.openShare(this, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (sender == news_scrollView) {
            fontView.setVisibility(View.GONE);
        } else if (sender instanceof ImageView) {
            img_font_big.setImageDrawable(null);
            img_font_mid.setImageDrawable(null);
            img_font_small.setImageDrawable(null);

            int font_set = 0;
            if (sender == img_font_mid) {
                font_set = 1;
            } else if (sender == img_font_small) {
                font_set = 2;
            }

            setFont(font_set);

            updateFont(font_set);
        }
    }

    @Override
    protected void handleTitleBarEvent(int buttonId) {
        super.handleTitleBarEvent(buttonId);

        if (buttonId == FAV_BUTTON) {
            // Checked inserts the current list entry as a news favorite and unchecked deletes by
            // newsId; the success toast shows even if the insert threw.
            if (ly.cb_title_fav.isChecked()) {

                try {
                    FavoriteDAO.getInstance(this).insertFav(listArray.getJSONObject(index), FavoriteDAO.TYPE_NEWS);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                showToast("收藏成功！");
            } else {
                FavoriteDAO.getInstance(this).deleteFav(newsId, FavoriteDAO.TYPE_NEWS);

                showToast("取消收藏！");
            }
        }
    }

    /**
     * Shows rows[index]. It updates the pager, spinner, scroll position and favorite box at once,
     * then fetches the related list and the article in the background.
     */
    private void loadData() {
        fontView.setVisibility(View.GONE);

        newsId = rows[index];

        // Pager is 1-based: index 2 of 5 rows shows "3/5".
        news_tv_pager.setText((index + 1) + "/" + rows.length);
        isLoading = true;
        loadingView.setVisibility(View.VISIBLE);
        news_scrollView.scrollTo(0, 0);

        boolean isExist = FavoriteDAO.getInstance(this).isExistFav(newsId, FavoriteDAO.TYPE_NEWS);

        // The favorite box reflects the stored state before the article arrives, so toggling it
        // acts on newsId.
        ly.cb_title_fav.setChecked(isExist);

        doAsync(null, null, new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                // 先获取相关新闻
                try {
                    // The related fetch runs first in its own try. If it fails, relateNews keeps
                    // its earlier value and the article fetch still runs.
                    String baseUrl = "Type=Related&Module=News&NewsID=" + newsId + "&Num=5";

                    String strResult = connServerForResult(baseUrl);
                    JSONObject jsonObj = new JSONObject(strResult);
                    relateNews = jsonObj.getJSONArray("List");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                JSONObject object = null;
                try {
                    String baseUrl = "Type=Show&Module=News&NewsID=" + newsId;

                    String strResult = connServerForResult(baseUrl);
                    object = new JSONObject(strResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Null when the article request or parsing failed.
                return object;
            }
        }, new Callback<JSONObject>() {
            @Override
            public void onCallback(JSONObject result) {
                newsDetail = result;

                String html = content_template;
                try {
                    // With a null or incomplete result the first failing getString stops the
                    // replacements, and the template is loaded with its remaining markers
                    // unreplaced.
                    html = html.replace("【title】", result.getString("NewsTitle"));
                    html = html.replace("【CopyFrom】", result.getString("CopyFrom"));
                    html = html.replace("【author】", result.getString("Author"));
                    html = html.replace("【ptime】", result.getString("UpdateTime"));
                    html = html.replaceAll("【fontsize】", getFontSize());
                    html = html.replace("【body】", result.getString("Content"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The asset base URL lets relative references in the template resolve against the
                // app's assets folder.
                mWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8",
                        null);

                // Old links are removed here and new ones are added once the page has finished, by
                // ShowWebView.
                news_detail_relate.removeAllViews();
            }
        });
    }

    /**
     * Posted through a Handler rather than started. It hides the spinner and adds one 25 dp link
     * per related entry, tagged with its position for the click handler.
     */
    private class ShowWebView extends Thread {

        public void run() {
            loadingView.setVisibility(View.GONE);

            // The null check covers a related fetch that never succeeded; an entry that fails to
            // build is skipped and the rest are still added.
            for (int i = 0; relateNews != null && i < relateNews.length(); i++) {
                try {
                    JSONObject jsonObj = relateNews.getJSONObject(i);
                    TextView linkText = new TextView(NewsDetailActivity.this);

                    linkText.setText(jsonObj.getString("NewsTitle"));
                    linkText.setTextSize(14);
                    linkText.setOnClickListener(NewsDetailActivity.this);
                    linkText.setTag(i);
                    linkText.setGravity(Gravity.CENTER_VERTICAL);
                    linkText.setBackgroundResource(R.drawable.cell_bg2);
                    linkText.setClickable(true);
                    linkText.setTextColor(getResources().getColor(R.color.blue_color3));

                    news_detail_relate.addView(linkText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            DipUtils.dip2px(NewsDetailActivity.this, 25)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            news_detail_relate.setVisibility(View.VISIBLE);
        }
    };

    private SocializeListeners.SnsPostListener sns_listener = new SocializeListeners.SnsPostListener() {

        @Override
        public void onStart() {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int code, SocializeEntity entity) {
            // Code 200 is reported as success. Any other code shows a failure toast with the code,
            // and -101 adds a not-authorized note.
            if (code == 200) {
                Toast.makeText(NewsDetailActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            } else {
                String eMsg = "";
                if (code == -101) {
                    eMsg = "没有授权";
                }

                Toast.makeText(NewsDetailActivity.this, "分享失败[" + code + "] " + eMsg,
                        Toast.LENGTH_SHORT).show();
            }
        }

    };
    /**
     * Assigned in onCreate and again on every share tap; onDestroy uses whichever instance it then
     * holds.
     */
    UMSocialService mController;

    @Override
    public void onDestroy() {
        mController.unregisterListener(sns_listener);
        super.onDestroy();
    }
}
