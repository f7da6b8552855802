/*
 * Shows the photos of one commercial property, in four category tabs, for the CreID passed in the
 * starting Intent. The first load fetches every photo of the project with its name on a background
 * task and caches them, then each load filters that cache by the selected tab's category and puts
 * the result in a new PhotoListAdapter. A tab click moves an animated slider under the tab,
 * recolors the titles and reloads; a photo click opens ImageViewerActivity on the current filtered
 * list at the clicked index.
 */
package com.melsaria.nanfang.activity.building;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melsaria.async.Callback;
import com.melsaria.nanfang.BaseActivity;
import com.melsaria.nanfang.R;
import com.melsaria.nanfang.activity.ImageViewerActivity;
import com.melsaria.nanfang.view.PullDownView;
import com.raptureinvenice.webimageview.image.WebImageView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShangyePhotoListActivity extends BaseActivity implements PullDownView.OnPullDownListener {
    /**
     * Selected tab, an index into both PHOTO_TYPES and photoTitles; the background filter reads it
     * when it runs.
     */
    private int currentIndex = 0;

    /**
     * Compared exactly with each photo's PicType, in the same order as the integer tags of the
     * four title views.
     */
    private static final String[] PHOTO_TYPES = new String[] { "效果图", "实景图", "样板房", "进度图" };
    private TextView photo_title1;
    private TextView photo_title2;
    private TextView photo_title3;
    private TextView photo_title4;
    private TextView[] photoTitles;
    private ImageView slider_image;
    /**
     * Offset where the slider's last animation ended, relative to its laid-out spot; 0 is the
     * first tab.
     */
    private int fromX;
    private int projectId;
    private PullDownView mPullDownView;
    private ListView listView;
    private ViewFlipper viewFlipper;
    /**
     * Full photo list, fetched once and then reused, so tab switches and pull refreshes filter it
     * without a new request.
     */
    private JSONArray allProjPhoto = null;
    /**
     * Filtered list now shown; photo clicks index into it and pass it on.
     */
    private JSONArray array;
    private FrameLayout fl;
    private String project;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.photolist);
        setTitleBar(getString(R.string.title_back), "商业地产图片", null);

        // With no extra, the id is 0 and the request still goes out with ID=0.
        projectId = getIntent().getIntExtra("CreID", 0);

        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        mPullDownView = new PullDownView(this);
        mPullDownView.setOnPullDownListener(this);
        // No footer is shown, so paging is off and onMore does nothing.
        mPullDownView.setHideFooter();
        listView = mPullDownView.getListView();
        listView.setScrollingCacheEnabled(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        listView.setDivider(null);
        listView.setScrollbarFadingEnabled(true);
        viewFlipper.addView(mPullDownView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        slider_image = (ImageView) findViewById(R.id.slider_image);
        photo_title1 = (TextView) findViewById(R.id.photo_title1);
        photo_title1.setOnClickListener(this);
        photo_title2 = (TextView) findViewById(R.id.photo_title2);
        photo_title2.setOnClickListener(this);
        photo_title3 = (TextView) findViewById(R.id.photo_title3);
        photo_title3.setOnClickListener(this);
        photo_title4 = (TextView) findViewById(R.id.photo_title4);
        photo_title4.setOnClickListener(this);
        photoTitles = new TextView[] { photo_title1, photo_title2, photo_title3, photo_title4 };
        ViewTreeObserver viewTreeObserver = photo_title1.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on first call so the slider is placed just once, after the titles
                    // have real widths.
                    photo_title1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // This centers the slider under the first tab: a 100 px title with a 40 px
                    // slider gives a left margin of 30.
                    int initX = (photo_title1.getWidth() - slider_image.getWidth()) / 2;
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) slider_image.getLayoutParams();
                    lp.setMargins(initX, 0, 0, 0);
                    slider_image.setLayoutParams(lp);
                }
            });
        }
        refreshData();
    }

    private void refreshData() {
        mPullDownView.showLoadingView();
        loadData();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onMore() {

    }

    private void loadData() {
        Callable<JSONArray> callable = new Callable<JSONArray>() {
            @Override
            public JSONArray call() throws Exception {
                // Fetches only while the cache is null; a failed request leaves it null, so this
                // load returns an empty list and the next one retries.
                if (allProjPhoto == null) {
                    try {
                        String baseUrl = "Module=CreNew&T=Show&ID=" + projectId;
                        String strResult = connServerForResult(baseUrl);
                        final JSONObject jsonObj = new JSONObject(strResult);
                        allProjPhoto = jsonObj.getJSONArray("AllPicArr");
                        project = jsonObj.getString("CreName");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                JSONArray tmp = new JSONArray();
                // For example, with currentIndex 1, only objects whose PicType equals
                // PHOTO_TYPES[1] are kept; objects with no PicType are skipped.
                for (int i = 0; allProjPhoto != null && i < allProjPhoto.length(); i++) {
                    JSONObject object = allProjPhoto.getJSONObject(i);
                    try {
                        String type = object.getString("PicType");
                        if (type.equals(PHOTO_TYPES[currentIndex])) {
                            tmp.put(object);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return tmp;
            }
        };
        Callback<JSONArray> callback = new Callback<JSONArray>() {
            @Override
            public void onCallback(JSONArray result) {
                // Stored with the adapter, so a photo's tag index refers to this same list.
                array = result;
                listView.setAdapter(new PhotoListAdapter(ShangyePhotoListActivity.this, result));
                mPullDownView.RefreshComplete();
            }
        };
        doAsync(null, null, callable, callback);
    }

    @Override
    protected void checkOtherClick(final View sender) {
        if (sender instanceof TextView) {
            // Title tags must be strings that hold an integer tab index, or parseInt throws.
            int tag = Integer.parseInt((String) sender.getTag());
            if (currentIndex != tag) {
                photoTitles[currentIndex].setTextColor(getResources().getColor(R.color.blue_color1));
                currentIndex = tag;
                int toX = sender.getLeft();
                // The translation is relative to the slider's laid-out spot, and fillAfter keeps
                // it at toX. Going from tab 0 to a tab whose left is 200 animates 0→200, and fromX
                // then becomes 200 for the next move.
                TranslateAnimation am = new TranslateAnimation(fromX, toX, 0, 0);
                am.setDuration(200);
                am.setFillAfter(true);
                slider_image.clearAnimation();
                slider_image.startAnimation(am);
                fromX = toX;
                ((TextView) sender).setTextColor(getResources().getColor(R.color.white_color));
                // Shows the loading view and filters the cached list again for the new tab.
                refreshData();
            }
        } else if (sender instanceof WebImageView) {
            try {
                Intent intent = new Intent(ShangyePhotoListActivity.this, ImageViewerActivity.class);
                // Any exception here, such as array still null before the first load finishes, is
                // printed and no viewer opens.
                intent.putExtra("arrayString", array.toString());
                intent.putExtra("index", (Integer) sender.getTag());
                intent.putExtra("shareAppend", project);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
