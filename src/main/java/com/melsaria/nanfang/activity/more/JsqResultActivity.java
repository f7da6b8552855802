/*
 * Shows the result of a mortgage calculation from JsqActivity: the loan_sel extra picks the layout
 * (1 gives loan_capital, anything else loan_interest), and the jsonData extra is parsed so its
 * ReData object fills five text views.
 */
package com.melsaria.nanfang.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.melsaria.nanfang.BaseActivity;
import com.melsaria.nanfang.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计算结果
 * 
 */
public class JsqResultActivity extends BaseActivity {

	private TextView tv_fkze, tv_zflx, tv_dkys, tv_yjhk, tv_dkze;
	private JSONObject data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing extra reads as 0, giving the loan_interest layout.
		if (intent.getIntExtra("loan_sel", 0) == 1) {
			setView(R.layout.loan_capital);
		} else {
			setView(R.layout.loan_interest);
		}
		setTitleBar(getString(R.string.title_back), "房贷计算器", null);

		String jsonData = intent.getStringExtra("jsonData");
		try {
			// If parsing fails, data stays null and the views are left as the layout sets them.
			data = new JSONObject(jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		tv_fkze = (TextView) findViewById(R.id.tv_fkze);
		tv_zflx = (TextView) findViewById(R.id.tv_zflx);
		tv_dkys = (TextView) findViewById(R.id.tv_dkys);
		tv_dkze = (TextView) findViewById(R.id.tv_dkze);
		tv_yjhk = (TextView) findViewById(R.id.tv_yjhk);
		
		if (data != null && data.has("ReData")) {
			// A missing key in ReData stops filling at that field; fields set before it keep their
			// values.
			try {
				JSONObject reData = data.getJSONObject("ReData");
				tv_fkze.setText(reData.getString("RepayAmount"));
				tv_zflx.setText(reData.getString("Interest"));
				tv_dkys.setText(reData.getString("Month"));
				tv_dkze.setText(reData.getString("LoanLoan"));
				tv_yjhk.setText(reData.getString("MonthRepay"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
}
