package com.melsaria.nanfang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melsaria.nanfang.BaseActivity;
import com.melsaria.nanfang.R;
import com.melsaria.nanfang.activity.news.NewsAdapter;
import com.melsaria.nanfang.activity.news.NewsDetailActivity;
import com.melsaria.nanfang.common.GlobleVar;
import com.melsaria.nanfang.view.IPullDownDelegate;
import com.melsaria.nanfang.view.PullDownView;
import com.melsaria.nanfang.view.ScrollViewCustom;
import com.raptureinvenice.webimageview.image.WebImageView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullDownView.OnPullDownListener,
		IPullDownDelegate, GestureDetector.OnGestureListener {

	ScrollViewCustom scrollView;
	private ImageView right_image;
	private ImageView left_image;
	private ImageView left_imageold;
	private PullDownView mPullDownView;
	private ListView listView;
	private LinearLayout newscls_ly;
	private TextView[] newsTitles;
	private PullDownView[] mPullDownViews;
	private GestureDetector gestureDetector = null;
	private ViewFlipper viewFlipper = null;
	private int currentIndex = 0; // 当前新闻类别
	private int page = 1; // 当前分页
	private int screenWidth;
	private JSONArray newsclsresult;
	private int classWidth = 80;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.news);
		setTitleBar(getString(R.string.title_logo),
				getString(R.string.title_brand), "设置");
		viewFlipper = (ViewFlipper) this.findViewById(R.id.viewFlipper);
		gestureDetector = new GestureDetector(this);
		newscls_ly = (LinearLayout) findViewById(R.id.newscls_ly);
		left_image = (ImageView) this.findViewById(R.id.img_left);
		left_imageold = (ImageView) this.findViewById(R.id.img_leftold);
		right_image = (ImageView) this.findViewById(R.id.img_right);
		loadNewsclass();
		loadMsg();
		WindowManager windowManager = this.getWindowManager();
		Display display = windowManager.getDefaultDisplay();// 取得屏幕宽度
		screenWidth = display.getWidth();
		scrollView = (ScrollViewCustom) findViewById(R.id.horizonMenu);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					scrollView.startScrollerTask();
				}
				return false;
			}
		});

		scrollView.setOnScrollStopListner(new ScrollViewCustom.OnScrollStopListner() {

			@Override
			public void onScrollToRightEdge() {
				right_image.setVisibility(View.GONE);
				left_image.setVisibility(View.VISIBLE);
			}

			@Override
			public void onScrollToMiddle() {
				right_image.setVisibility(View.VISIBLE);
				left_image.setVisibility(View.VISIBLE);
			}

			@Override
			public void onScrollToLeftEdge() {
				right_image.setVisibility(View.VISIBLE);
				left_image.setVisibility(View.GONE);
			}

			@Override
			public void onScrollStoped() {

			}
		});
	}

	public void setScrollEnable(boolean _scrollEnable) {
		mPullDownView = mPullDownViews[currentIndex];
		mPullDownView.setScrollEnable(_scrollEnable);
	}

	public boolean onTouchEvent(MotionEvent event) {
		viewFlipper.stopFlipping();
		viewFlipper.setAutoStart(false);
		return gestureDetector.onTouchEvent(event);
	}

	private void refreshData() {
		page = mPullDownView.LastPage;
		mPullDownView.loadData(page, false, this);
	}

	public void onRefresh() {
		page = 1;
		mPullDownView.loadData(page, true, this);
	}

	public void onMore() {
		page++;
		mPullDownView.loadData(page, true, this);
	}

	protected void handleTitleBarEvent(int buttonId) {
		if (buttonId == LEFT_BUTTON) {
			this.finish();
		} else {
			ly.txt_unread.setVisibility(View.GONE);
			Intent intent = new Intent(this, MoreActivity.class);
			startActivity(intent);
		}
	}

	private void loadMsg() {
		doAsync(null, null, new Callable<JSONObject>() {
			@Override
			public JSONObject call() throws Exception {
				String baseUrl = "Type=Push&A=PushInfo"
						+ GlobleVar.getPushUrlAppend();
				String strResult = NewsActivity.connServerForResult(baseUrl);
				JSONObject jsonObj = new JSONObject(strResult);
				return jsonObj;
			}
		}, new com.melsaria.async.Callback<JSONObject>() {
			@Override
			public void onCallback(JSONObject result) {
				if (result.has("NewPushNum")) {
					try{
					String newPushNum = result.getString("NewPushNum");
					if (!newPushNum.equals("0")) {
						ly.txt_unread.setText(newPushNum);
						ly.txt_unread.setVisibility(View.VISIBLE);
					}
					}catch(Exception e){}
				}
			}
		});
	}

	protected LayoutAnimationController getAnimationController() {
		int duration = 300;
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		return controller;
	}

	private void loadNewsclass() {
		doAsync(null, null, new Callable<JSONArray>() {
			@Override
			public JSONArray call() throws Exception {
				String baseUrl = "Type=GetNewsClass";
				String strResult = NewsActivity.connServerForResult(baseUrl);
				JSONArray newsclassArray = new JSONObject(strResult)
						.getJSONArray("ArrDate");
				return newsclassArray;
			}
		}, new com.melsaria.async.Callback<JSONArray>() {
			@Override
			public void onCallback(JSONArray result) {
				if (result == null || result.length() == 0) {
					return;
				}
				newsclsresult = result;
				newsTitles = new TextView[newsclsresult.length()];
				if (screenWidth > 780) {
					if (newsclsresult.length() > 0) {
						classWidth = (int) Math.ceil(screenWidth / newsclsresult.length());
					}
				}
				try {
					mPullDownViews = new PullDownView[newsclsresult.length()];
					for (int i = 0; i < newsclsresult.length(); i++) {
						JSONObject object;
						try {
							object = (JSONObject) newsclsresult.get(i);
							TextView tv = new TextView(NewsActivity.this);
							tv.setTag(String.valueOf(object.getInt("ID") - 1));
							tv.setText(object.getString("Value"));
							tv.setSingleLine(true);
							tv.setGravity(Gravity.CENTER);
							tv.setLayoutParams(new LinearLayout.LayoutParams(classWidth,
									LayoutParams.FILL_PARENT, 1));
							tv.setTextSize(14);
							if (i == 0) {
								tv.setTextColor(getResources().getColor(
										R.color.white_color));
								tv.setBackgroundResource(R.drawable.toolbar_arrow1);
							} else {
								tv.setTextColor(getResources().getColor(
										R.color.blue_color1));
								tv.setBackgroundResource(R.drawable.toolbar_bg);
							}
							tv.setOnClickListener(NewsActivity.this);
							newsTitles[object.getInt("ID") - 1] = tv;
							newscls_ly.addView(tv);
							mPullDownView = new PullDownView(NewsActivity.this);
							mPullDownView.setOnPullDownListener(NewsActivity.this);
							mPullDownView.addFooterView();
							mPullDownView.setNewhandler(leftrighthandler);
							mPullDownView.LocalPageIndex = i;
							mPullDownView.NewClassId = object.getInt("ID") - 1;
							listView = mPullDownView.getListView();
							listView.setScrollingCacheEnabled(false);
							listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
							listView.setDivider(getResources().getDrawable(
									R.drawable.grid_line));
							listView.setDividerHeight(1);
							listView.setScrollbarFadingEnabled(true);
							listView.setOnItemClickListener(NewsActivity.this);
							mPullDownViews[i] = mPullDownView;
							viewFlipper.addView(mPullDownView,
									new LinearLayout.LayoutParams(
											LayoutParams.FILL_PARENT,
											LayoutParams.FILL_PARENT));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					mPullDownView = mPullDownViews[0];
					listView = mPullDownView.getListView();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							refreshData();
						}
					}, 1000);
				} catch (Exception e) {

				}
			}
		});
	}

	@Override
	protected void checkOtherClick(View sender) {
		if (sender instanceof TextView) {
			int tag = Integer.parseInt((String) sender.getTag());
			final int dispalychildindex = viewFlipper.getDisplayedChild();
			mPullDownView = mPullDownViews[tag];
			for (PullDownView _mPullDownView : mPullDownViews) {
				if (_mPullDownView.LocalPageIndex == tag) {
					mPullDownView = _mPullDownView;
					listView = mPullDownView.getListView();
					break;
				}
			}
			if (mPullDownView.LocalPageIndex > dispalychildindex) {
				Animation lInAnim = AnimationUtils.loadAnimation(this,
						R.anim.push_left_in);
				Animation lOutAnim = AnimationUtils.loadAnimation(this,
						R.anim.push_left_out);
				viewFlipper.setInAnimation(lInAnim);
				viewFlipper.setOutAnimation(lOutAnim);
				viewFlipper.setDisplayedChild(mPullDownView.LocalPageIndex);
			} else if (mPullDownView.LocalPageIndex < dispalychildindex) {
				Animation rInAnim = AnimationUtils.loadAnimation(this,
						R.anim.push_right_in);
				Animation rOutAnim = AnimationUtils.loadAnimation(this,
						R.anim.push_right_out);
				viewFlipper.setInAnimation(rInAnim);
				viewFlipper.setOutAnimation(rOutAnim);
				viewFlipper.setDisplayedChild(mPullDownView.LocalPageIndex);
			}
			if (currentIndex == tag) {
				return;
			}
			for (int i = 0; i < newsTitles.length; i++) {
				newsTitles[i].setTextColor(getResources().getColor(R.color.blue_color1));
				newsTitles[i].setBackgroundResource(R.drawable.toolbar_bg);
			}
			currentIndex = tag;
			((TextView) sender).setTextColor(getResources().getColor(
					R.color.white_color));
			((TextView) sender)
					.setBackgroundResource(R.drawable.toolbar_arrow1);
			refreshData();
		} else if (sender instanceof WebImageView) {
			int rows[] = getIdArray(mPullDownView.banners, 0);
			Intent intent = new Intent(this, NewsDetailActivity.class);
			intent.putExtra("rows", rows);
			intent.putExtra("arrayString", mPullDownView.banners.toString());
			intent.putExtra("index", (Integer) sender.getTag());
			startActivity(intent);
		}
	}

	private int[] getIdArray(JSONArray array, int start) {

		int rows[] = new int[array.length() - start];

		for (int i = start; i < array.length(); i++) {
			try {
				JSONObject object = array.getJSONObject(i);
				rows[i - start] = object.getInt("NewsID");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return rows;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NewsAdapter adapter;
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter instanceof HeaderViewListAdapter) {
			position = position - 1;
			HeaderViewListAdapter hvla = (HeaderViewListAdapter) listAdapter;
			adapter = (NewsAdapter) hvla.getWrappedAdapter();
		} else {
			adapter = (NewsAdapter) listView.getAdapter();
		}
		JSONArray array = adapter.getJSONArray();
		JSONArray itemArray = array;
		int start = 0;
		int type = adapter.getItemViewType(0);
		if (type == 1) {
			position = position - 1;
			start = 1;
			itemArray = new JSONArray();
			for (int i = 1; i < array.length(); i++) {
				try {
					itemArray.put(array.get(i));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		int rows[] = getIdArray(array, start);
		Intent intent = new Intent(this, NewsDetailActivity.class);
		intent.putExtra("rows", rows);
		intent.putExtra("arrayString", itemArray.toString());
		intent.putExtra("index", position);
		startActivity(intent);

	}

	// 用户按下屏幕就会触发;e为down事件，里面记录了XY坐标
	public boolean onDown(MotionEvent e) {
		return false;
	}

	// e1表示按下时的 event，e2表示移动事件的结束
	// velocityX和velocityY是指相对于这两个轴上的速度。
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e2.getX() - e1.getX() > 120) {// 向右手势
			Animation rInAnim = AnimationUtils.loadAnimation(this,
					R.anim.push_right_in);

			Animation rOutAnim = AnimationUtils.loadAnimation(this,
					R.anim.push_right_out);
			viewFlipper.setInAnimation(rInAnim);
			viewFlipper.setOutAnimation(rOutAnim);
			this.viewFlipper.showPrevious();
			Log.i("showprevious", "在这里");

			leftrighthandler.sendEmptyMessage(0);
		} else if (e2.getX() - e1.getX() < -120) {// 向左手势
			Animation lInAnim = AnimationUtils.loadAnimation(this,
					R.anim.push_left_in);

			Animation lOutAnim = AnimationUtils.loadAnimation(this,
					R.anim.push_left_out);
			viewFlipper.setInAnimation(lInAnim);
			viewFlipper.setOutAnimation(lOutAnim);
			this.viewFlipper.showNext();
			Log.i("shownext", "在这里");

			leftrighthandler.sendEmptyMessage(1);
		}
		return true;
	}

	// 长按时触发
	public void onLongPress(MotionEvent e) {
	}

	// 手指在触摸屏上滑动时触发
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	// 按下后尚未移动或松开时触发
	public void onShowPress(MotionEvent e) {
	}

	// 当轻击（手指触摸屏幕一下）松开后触发
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	private Handler leftrighthandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int msgwhat = msg.what;
			switch (msgwhat) {
			case 0:// 在这里处理左右移动
				final int widthhalf = (int) Math.ceil(screenWidth / 2);
				if (classWidth == 80) {
					if ((currentIndex + 1) * classWidth < widthhalf) {
						scrollView.scrollBy(-classWidth, 0);
						right_image.setVisibility(View.VISIBLE);
						if ((currentIndex + 1) * classWidth >= widthhalf) {
							left_image.setVisibility(View.VISIBLE);
						} else {
							left_image.setVisibility(View.GONE);
						}
					}
				}
				if (currentIndex > 0) {
					// 类型ID-1，就是（pageview序号) 0开始
					for (int i = 0; i < newsTitles.length; i++) {
						TextView tv = newsTitles[i];
						if (tv.getTag().toString()
								.equals(String.valueOf(currentIndex - 1))) {
							tv.performClick();
							mPullDownView.setCanLeftRight(true);
							break;
						}
					}
				}
				break;
			case 1:// 在这里处理左右移动
				if (classWidth == 80) {
					if ((currentIndex + 1) * classWidth >= Math.ceil(screenWidth / 2)) {
						scrollView.scrollBy(classWidth, 0);
						left_image.setVisibility(View.VISIBLE);
						if ((newsTitles.length - currentIndex) * classWidth >= Math.ceil(screenWidth / 2)) {
							right_image.setVisibility(View.VISIBLE);
						} else {
							right_image.setVisibility(View.GONE);
						}
					}
				}
				if (currentIndex < newsTitles.length - 1) {
					// 类型ID-1，就是（pageview序号) 0开始
					for (int i = 0; i < newsTitles.length; i++) {
						TextView tv = newsTitles[i];
						if (tv.getTag().toString()
								.equals(String.valueOf(currentIndex + 1))) {
							tv.performClick();
							mPullDownView.setCanLeftRight(true);
							break;
						}
					}
				}
				break;
			default:
				break;
			}
		}

	};
}
