/*
 * A swipeable image viewer over a JSON array of images passed in as a string extra. It also has
 * previous and next buttons, sharing, saving to the gallery, and a tap toggle that hides the
 * toolbar and title bar. The index field holds the current position; updatePager sets it along
 * with the counter text, and the arrow buttons change it before moving the ViewPager. Share and
 * save both take the current entry's URL, preferring "Img" over "PicUrl", and remove every "_S"
 * from it. Saving runs in doAsync and reports success or failure through a toast.
 */
package com.melsaria.nanfang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.melsaria.async.Callback;
import com.melsaria.nanfang.BaseActivity;
import com.melsaria.nanfang.R;
import com.melsaria.nanfang.activity.imageviewer.ImageViewerAdapter;
import com.melsaria.nanfang.activity.imageviewer.ImageViewerPageChangeListener;
import com.melsaria.nanfang.nanfangApp;
import com.melsaria.utils.BitmapMemoryClass;
import com.raptureinvenice.webimageview.cache.WebImageCache;
import com.raptureinvenice.webimageview.image.WebImageView;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageViewerActivity extends BaseActivity {

	private ViewPager viewPager;
	private View news_iv_share, news_iv_left, news_iv_right, ll_iv_toolbar;
	private TextView news_tv_pager;
	
	private JSONArray listArray;
	private String shareAppend,imageUrl;
	private int index;
	private BitmapMemoryClass bmc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.imageviewer);
		
		setTitleBar(getString(R.string.title_back), "图片浏览", getString(R.string.title_download));
		
		news_iv_share = findViewById(R.id.news_iv_share);
		news_iv_share.setOnClickListener(this);
		news_iv_left = findViewById(R.id.news_iv_left);
		news_iv_left.setOnClickListener(this);
		news_iv_right = findViewById(R.id.news_iv_right);
		news_iv_right.setOnClickListener(this);
		news_tv_pager = (TextView)findViewById(R.id.news_tv_pager);
		ll_iv_toolbar = findViewById(R.id.ll_iv_toolbar);
		
		Intent intent = getIntent();
		shareAppend = intent.getStringExtra("shareAppend");
		imageUrl = intent.getStringExtra("imageUrl");
		if(imageUrl==null){
			// imageUrl is used only inside the share text, and this default applies when the extra
			// is absent.
			imageUrl = " http://www.house-portal.example/";
		}
		index = intent.getIntExtra("index", 0);
	
		String arrayString = intent.getStringExtra("arrayString");
		try {
			listArray = new JSONArray(arrayString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The counter is 1-based: index 2 in a five-image array shows "3/5".
		updatePager(index+1+"/"+listArray.length(),index);
		viewPager = (ViewPager) findViewById(R.id.image_viewPager);
		
		try{
			viewPager.setAdapter(new ImageViewerAdapter(this, listArray));
			ImageViewerPageChangeListener listener = new ImageViewerPageChangeListener(this,listArray);
			viewPager.setOnPageChangeListener(listener);
			// onPageSelected is called directly so the listener handles the starting page. When
			// index is 0, setCurrentItem would report no page change.
			listener.onPageSelected(index);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		viewPager.setCurrentItem(index);
		this.bmc = nanfangApp.bmpMemory;
	}
	
	public void updatePager(String pager, int position) {
		index = position;
        news_tv_pager.setText(pager);
    }
	
	/**
	 * Renders the drawable at its intrinsic size into a new bitmap, using ARGB_8888 unless the
	 * drawable reports itself opaque, in which case RGB_565 is used.
	 */
	public Bitmap drawableToBitmap(Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, 
				drawable.getOpacity() != android.graphics.PixelFormat.OPAQUE ? 
						Bitmap.Config.ARGB_8888 : 
						Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
	
	@Override
	protected void checkOtherClick(View sender) {
		if (sender==news_iv_left) {
			// Moving left from index 0 clamps back to 0 and shows a toast instead of paging; the
			// right button clamps at length - 1 the same way.
			index--;
			if(index<0){
				index = 0;
				showToast("已经到达第一个");
			}else{
				viewPager.setCurrentItem(index);
			}
		}else if (sender==news_iv_right) {
			index++;
			if(index>listArray.length()-1){
				index = listArray.length() - 1;
				showToast("已经到达最后一个");
			}else{
				viewPager.setCurrentItem(index);
			}
		}else if(sender==news_iv_share) {
			try {
				JSONObject object = listArray.getJSONObject(index);
				String url = null;
				if(object.has("Img")){
					url = object.getString("Img");
				}else if(object.has("PicUrl")){
					url = object.getString("PicUrl");
				}
				// replaceAll treats "_S" as a regular expression and removes every occurrence, so
				// "a_S.jpg" becomes "a.jpg".
				url = url.replaceAll("_S", "");
				UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
				// The share text numbers the image 1-based, matching the on-screen counter.
				mController.setShareContent("来自南房网（ "+imageUrl+" ）的图片分享 "+shareAppend+" 图片"+(index+1));
				mController.setShareMedia(new UMImage(this,url));
				mController.openShare(this,false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(sender instanceof WebImageView){
			// Any tap on a WebImageView flips bannershow. false sets the fullscreen window flag
			// and hides the toolbar and title bar; true restores them.
			bannershow = !bannershow;
			if(bannershow){
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				ll_iv_toolbar.setVisibility(View.VISIBLE);
				ly.titleView.setVisibility(View.VISIBLE);
			}else{
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				ll_iv_toolbar.setVisibility(View.GONE);
				ly.titleView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void handleTitleBarEvent(int buttonId) {
		// The base class handles the button first; only the right button additionally saves the
		// current image.
		super.handleTitleBarEvent(buttonId);
		if (buttonId == RIGHT_BUTTON) {
			doAsync("保存图片", "正在保存...", new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					try {
						JSONObject object = listArray.getJSONObject(index);
						String url = null;
						if(object.has("Img")){
							url = object.getString("Img");
						}else if(object.has("PicUrl")){
							url = object.getString("PicUrl");
						}
						url = url.replaceAll("_S", "");
						// The bitmap is taken from WebImageCache's disk cache under the stripped
						// URL rather than downloaded here.
						Bitmap bmp = WebImageCache.getBitmapFromDiskCache(ImageViewerActivity.this,url,-1,bmc);
						MediaStore.Images.Media.insertImage(ImageViewerActivity.this.getContentResolver(), bmp, "", "保存自[掌上南房]");
					} catch (Exception e) {
						e.printStackTrace();
						// The exception is returned rather than thrown, so the callback can tell
						// the cases apart: null means saved, anything else means an error toast.
						return e;
					}
					return null;
				}
			}, new Callback<Object>() {
				@Override
				public void onCallback(Object result) {
					if (result == null)
						showToast("保存成功!");
					else
						showToast("保存图片出错!");
				}
			});
		}
	}
	
	/**
	 * Starts true because the toolbar and title bar are visible when the screen opens.
	 */
	private boolean bannershow = true;
}
