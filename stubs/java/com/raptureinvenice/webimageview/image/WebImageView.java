/*
 * Stand-in for WebImageView of the WebImageView library (com.raptureinvenice.webimageview),
 * in the form this app uses it: an ImageView that shows the picture at a URL, loaded off the
 * main thread through the app's memory cache and the disk cache, with an optional border.
 */
package com.raptureinvenice.webimageview.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melsaria.nanfang.nanfangApp;
import com.raptureinvenice.webimageview.download.WebImageManagerRetriever;

public class WebImageView extends ImageView {
	private String mURL;
	private int mBorderWidth;
	private Paint mBorderPaint = new Paint();

	public WebImageView(Context context) {
		super(context);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageWithURL(Context context, final String urlString) {
		mURL = urlString;
		WebImageManagerRetriever retriever = new WebImageManagerRetriever(context, urlString, -1, new WebImageManagerRetriever.OnWebImageLoadListener() {
			@Override
			public void onWebImageLoad(String url, Bitmap bitmap) {
				// 列表中的视图会被复用：只显示最后一次请求的图片
				if (urlString.equals(mURL))
					setImageBitmap(bitmap);
			}

			@Override
			public void onWebImageError() {
			}
		}, nanfangApp.bmpMemory);
		retriever.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void setBorderColor(int color) {
		mBorderPaint.setColor(color);
		invalidate();
	}

	public void setBorderWidth(int width) {
		mBorderWidth = width;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBorderWidth > 0) {
			mBorderPaint.setStyle(Paint.Style.STROKE);
			mBorderPaint.setStrokeWidth(mBorderWidth);
			float half = mBorderWidth / 2f;
			canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mBorderPaint);
		}
	}
}
