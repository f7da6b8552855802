/*
 * Tax calculator screen: onCreate shows the tax layout and title, keeps references to the price
 * and area input fields, and registers the compute button with this activity as its click
 * listener.
 */
package com.melsaria.nanfang.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melsaria.nanfang.BaseActivity;
import com.melsaria.nanfang.R;

/**
 * 税费
 * 
 */
public class TaxActivity extends BaseActivity {
	
	private Button btn_compute;
	
	private EditText et_price, et_area;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.tax);
		setTitleBar(getString(R.string.title_back), "税费计算器", null);

		btn_compute = (Button) findViewById(R.id.btn_compute);
		btn_compute.setOnClickListener(this);
		
		et_price = (EditText) findViewById(R.id.et_price);
		et_area = (EditText) findViewById(R.id.et_area);
	}
	
	@Override
	protected void checkOtherClick(View sender) {
		
	}
	
}
