/*
 * Lets the user pick one of three font sizes, stored as "font_set" in the
 * "com.melsaria.nanfang.config" preferences: 0 big, 1 mid, 2 small, with 1 when unset. Clicking a
 * row writes the value, and refreshFontSet then shows the check image only on the matching row.
 * Leaving through the left button returns RESULT_OK to the caller.
 */
package com.melsaria.nanfang.activity.more;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melsaria.nanfang.BaseActivity;
import com.melsaria.nanfang.R;

public class FontSetActivity extends BaseActivity {
	private View rl_font_big;
	private View rl_font_mid;
	private View rl_font_small;

	private ImageView img_font_big;
	private ImageView img_font_mid;
	private ImageView img_font_small;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.more_font);
		setTitleBar(getString(R.string.title_back), "字体设置", null);

		rl_font_big = findViewById(R.id.rl_font_big);
		rl_font_big.setOnClickListener(this);

		rl_font_mid = findViewById(R.id.rl_font_mid);
		rl_font_mid.setOnClickListener(this);

		rl_font_small = findViewById(R.id.rl_font_small);
		rl_font_small.setOnClickListener(this);

		img_font_big = (ImageView) findViewById(R.id.img_font_big);
		img_font_mid = (ImageView) findViewById(R.id.img_font_mid);
		img_font_small = (ImageView) findViewById(R.id.img_font_small);

		refreshFontSet();
	}

	@Override
	protected void handleTitleBarEvent(int buttonId) {
		// Only the left button is handled and super is not called, so other title buttons do
		// nothing.
		if (buttonId == LEFT_BUTTON) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	private void refreshFontSet() {
		SharedPreferences sharedata = getSharedPreferences("com.melsaria.nanfang.config", Context.MODE_PRIVATE);
		int font_set = sharedata.getInt("font_set", 1);

		// All three are hidden first so exactly one stays visible; any stored value other than 0
		// or 1 marks small.
		img_font_big.setVisibility(View.GONE);
		img_font_mid.setVisibility(View.GONE);
		img_font_small.setVisibility(View.GONE);

		// big, mid, and small.
		if (font_set == 0) {
			img_font_big.setVisibility(View.VISIBLE);
		} else if (font_set == 1) {
			img_font_mid.setVisibility(View.VISIBLE);
		} else {
			img_font_small.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void checkOtherClick(View sender) {
		SharedPreferences sharedata = getSharedPreferences("com.melsaria.nanfang.config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedata.edit();

		// Any sender other than the big or mid row stores 2.
		if (sender == rl_font_big) {
			editor.putInt("font_set", 0);
		} else if (sender == rl_font_mid) {
			editor.putInt("font_set", 1);
		} else {
			editor.putInt("font_set", 2);
		}

		// commit writes synchronously, so refreshFontSet reads the new value right after.
		editor.commit();
		refreshFontSet();
	}
}
