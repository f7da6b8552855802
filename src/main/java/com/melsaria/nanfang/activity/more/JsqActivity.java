/*
 * Mortgage calculator screen: it loads rate tables from the server, lets the user pick loan
 * category, term and rate table through single-choice dialogs, and shows the matching rate. The
 * indices category_sel, mortgage_sel, rate_sel and loan_sel are shared state read by updateRate
 * and by the request built in computeRate. loadData must finish before a rate table can be picked
 * or a computation sent, because rates and rateIds stay null until then. A JSON reply to the
 * compute request opens JsqResultActivity with that JSON and loan_sel.
 */
package com.melsaria.nanfang.activity.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melsaria.async.ActivityUtils;
import com.melsaria.async.Callback;
import com.melsaria.nanfang.BaseActivity;
import com.melsaria.nanfang.R;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房贷
 * 
 */
public class JsqActivity extends BaseActivity {
	
	private Button btn_loancount, btn_loanprincipal;
	private View ll_category, ll_mortgage, ll_lendsum, ll_rate_compose, ll_category_compose, ll_chooserate;
	private TextView tv_rate, tv_category, tv_mortgage, tv_gongjijin, tv_shangye, tv_chooserate;
	private EditText et_lendsum, et_shangye, et_gongjijin;
	private Button btn_compute;
	
	/**
	 * Thirty term labels, where index i stands for i+1 years; filled in onCreate.
	 */
	private String[] mortgages = new String[30];
	private String categorys[] = new String[] { "商业贷款", "公积金", "组合型" };
	/**
	 * Index into categorys: 0 and 1 use one amount and one rate, 2 combines two amounts and shows
	 * two rates.
	 */
	private int category_sel;
	
	/**
	 * Index into mortgages, so the term in years is mortgage_sel+1.
	 */
	private int mortgage_sel;
	/**
	 * 0 while btn_loancount is active, 1 while btn_loanprincipal is active; mapped to ReType and
	 * forwarded to the result screen.
	 */
	private int loan_sel;
	private int rate_sel;
	
	/**
	 * One row per rate table, four columns: 0 and 1 from CommercialCredit1/2, 2 and 3 from PAF1/2.
	 * Null until loadData's callback runs.
	 */
	private String[][] rates;
	private String[] rateTitls;
	private String[] rateIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.loan);
		setTitleBar(getString(R.string.title_back), "房贷计算器", null);
		
		// Index 19 is the 20-year (240-period) entry.
		mortgage_sel = 19;

		for (int i = 0; i < mortgages.length; i++) {
			// For example i=19 gives 20 years and 20*12=240 periods.
			String str = ((i+1) + "年({0}期)").replace("{0}", ((i+1)*12) + "");
			mortgages[i] = str;
		}
		
		loan_sel = 0;
		rate_sel = 0;

		btn_loancount = (Button) findViewById(R.id.btn_loancount);
		// The active choice gets btn_blue_normal and the other btn_blue_selected; checkOtherClick
		// keeps that pairing when switching.
		btn_loancount.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blue_normal));
		btn_loancount.setOnClickListener(this);
		btn_loanprincipal = (Button) findViewById(R.id.btn_loanprincipal);
		btn_loanprincipal.setOnClickListener(this);
		btn_loanprincipal.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blue_selected));
		
		tv_rate = (TextView) findViewById(R.id.tv_rate);
		tv_gongjijin = (TextView) findViewById(R.id.tv_gongjijin);
		tv_shangye = (TextView) findViewById(R.id.tv_shangye);
		
		ll_category = findViewById(R.id.ll_category);
		ll_category.setOnClickListener(this);
		tv_category = (TextView) findViewById(R.id.tv_category);
		ll_mortgage = findViewById(R.id.ll_mortgage);
		ll_mortgage.setOnClickListener(this);
		tv_mortgage = (TextView) findViewById(R.id.tv_mortgage);
		ll_lendsum = findViewById(R.id.ll_lendsum);
		ll_rate_compose = findViewById(R.id.ll_rate_compose);
		ll_category_compose = findViewById(R.id.ll_category_compose);
		et_lendsum = (EditText) findViewById(R.id.et_lendsum);
		et_shangye = (EditText) findViewById(R.id.et_shangye);
		et_gongjijin = (EditText) findViewById(R.id.et_gongjijin);
		
		ll_chooserate = findViewById(R.id.ll_chooserate);
		ll_chooserate.setOnClickListener(this);
		tv_chooserate = (TextView) findViewById(R.id.tv_chooserate);
		
		btn_compute = (Button) findViewById(R.id.btn_compute);
		btn_compute.setOnClickListener(this);
		
		loadData();
	}
	
	/**
	 * Fetches the RateData array in a Callable passed to doAsync; the callback sizes the three
	 * parallel arrays to its length, copies each entry's id, title and four rate strings, then
	 * refreshes the display. A JSONException on one entry is printed and leaves that row's slots
	 * null.
	 */
	private void loadData() {
		doAsync(null, null, new Callable<JSONArray>() {
			@Override
			public JSONArray call() throws Exception {
				String baseUrl = "Module=Calculator&Type=GetData&Sub=1";
				String strResult = connServerForResult(baseUrl);
				JSONObject JsonObj = new JSONObject(strResult);
				JSONArray list = JsonObj.getJSONArray("RateData");
				return list;
			}
		}, new Callback<JSONArray>() {
			@Override
			public void onCallback(JSONArray result) {
				int length = result.length();
				rateTitls = new String[length];
				rates = new String[length][4];
				rateIds = new String[length];
				for (int i = 0; i < length; i++) {
					try {
						JSONObject obj = result.getJSONObject(i);
						rateIds[i] = obj.getString("RateID");
						rateTitls[i] = obj.getString("Alert");
						rates[i][0] = obj.getString("CommercialCredit1");
						rates[i][1] = obj.getString("CommercialCredit2");
						rates[i][2] = obj.getString("PAF1");
						rates[i][3] = obj.getString("PAF2");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				updateRate();
			}
		});
	}
	
	/**
	 * Shows the chosen table's title and the rate for the current category; terms over five years
	 * (mortgage_sel above 4) read the second column of each pair. E.g. mortgage_sel 19 with
	 * category 1 reads column 3; mortgage_sel 4 with category 0 reads column 0. Does nothing
	 * before rates are loaded.
	 */
	private void updateRate() {
		if (rates != null) {
			tv_chooserate.setText(rateTitls[rate_sel]);
			int add = mortgage_sel > 4 ? 1 : 0;
			if (category_sel == 0) { // business
				tv_rate.setText(rates[rate_sel][0 + add]);
			} else if (category_sel == 1) { // public
				tv_rate.setText(rates[rate_sel][2 + add]);			
			} else { // compose
				// In combined mode both rate views are filled, since tv_rate is hidden there.
				tv_shangye.setText(rates[rate_sel][0 + add]);
				tv_gongjijin.setText(rates[rate_sel][2 + add]);
			}
		}
	}
	
	@Override
	protected void checkOtherClick(View sender) {
		if (sender == btn_loancount) {
			loan_sel = 0;
			btn_loancount.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blue_normal));
			btn_loanprincipal.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blue_selected));
		} else if (sender == btn_loanprincipal) {
			loan_sel = 1;
			btn_loanprincipal.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blue_normal));
			btn_loancount.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blue_selected));
		} else if (sender == ll_category) {
			AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(this);
			alertbBuilder.setTitle("贷款类别").setSingleChoiceItems(categorys, category_sel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					category_sel = whichButton;
					tv_category.setText(categorys[category_sel]);
					// The combined type swaps the single amount field and single rate view for the
					// two-amount and two-rate rows.
					if (category_sel == 2) {
						ll_lendsum.setVisibility(View.GONE);
						ll_category_compose.setVisibility(View.VISIBLE);
						ll_rate_compose.setVisibility(View.VISIBLE);
						tv_rate.setVisibility(View.GONE);
					} else {
						ll_lendsum.setVisibility(View.VISIBLE);
						ll_category_compose.setVisibility(View.GONE);
						ll_rate_compose.setVisibility(View.GONE);
						tv_rate.setVisibility(View.VISIBLE);
					}
					updateRate();
					dialog.dismiss();
				}
			}).create();
			alertbBuilder.show();
		} else if (sender == ll_mortgage) {
			AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(this);
			alertbBuilder.setTitle("按揭年数").setSingleChoiceItems(mortgages, mortgage_sel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					mortgage_sel = whichButton;
					tv_mortgage.setText(mortgages[mortgage_sel]);
					// A new term can cross the five-year boundary and change which column is
					// shown.
					updateRate();
					dialog.dismiss();
				}
			}).create();
			alertbBuilder.show();
		} else if (sender == ll_chooserate) {
			// The rate dialog opens only once the rate tables have loaded.
			if (rates != null) {
				AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(this);
				alertbBuilder.setTitle("选择利率").setSingleChoiceItems(rateTitls, rate_sel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						rate_sel = whichButton;
						tv_chooserate.setText(rateTitls[rate_sel]);
						updateRate();
						dialog.dismiss();
					}
				}).create();
				alertbBuilder.show();
			}
		} else if (sender == btn_compute) {
			computeRate();
		}
	}
	
	/**
	 * Returns false and shows a toast built from msg when txt is null or empty; any other text,
	 * even spaces only, passes.
	 */
	private boolean checkText(String txt, String msg) {
		if (txt == null || txt.equals("")) {
			showToast("请输入" + msg);
			return false;
		}
		return true;
	}
	
	private void computeRate() {
		// rateIds is null until loadData's callback runs, so nothing is sent before then.
		if (rateIds == null) {
			showToast("没有选择利率");
			return;
		}
		
		if (category_sel == 2) {// compose
			if (!checkText(et_shangye.getText().toString(), "商业贷款金额")) {
				return;
			}
			if (!checkText(et_gongjijin.getText().toString(), "公积金贷款金额")) {
				return;
			}
		} else { // business or public
			if (!checkText(et_lendsum.getText().toString(), "贷款金额")) {
				return;
			}		
		}

		ActivityUtils.doAsync(this, null, "正在计算，请稍候...", new Callable<String>() {
			@Override
			public String call() throws Exception {
				String baseUrl = "Module=Calculator&Type=PostData&Sub=1";
				// LoanType is 1, 2 or 3 for category index 0, 1 or 2; Installment is the term in
				// years, e.g. 20 for index 19.
				baseUrl += "&LoanType=" + (category_sel + 1);
				baseUrl += "&Installment=" + (mortgage_sel+1);
				// Sends the chosen table's server id, not its title.
				baseUrl += "&LoanRate=" + rateIds[rate_sel];
				// loan_sel 0 maps to ReType=2 and loan_sel 1 to ReType=1.
				if (loan_sel == 0) {
					baseUrl += "&ReType=2";
				} else {
					baseUrl += "&ReType=1";
				}
				// Combined type sends the commercial amount as LoanAmount1 and the other as
				// LoanAmount2; otherwise only LoanAmount1 is sent.
				if (category_sel == 2) {
					baseUrl += "&LoanAmount1=" + et_shangye.getText();
					baseUrl += "&LoanAmount2=" + et_gongjijin.getText();	
				} else {
					baseUrl += "&LoanAmount1=" + et_lendsum.getText();
				}
				
				String strResult = connServerForResult(baseUrl);
				return strResult;
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String result) {
				try {
					// The reply is parsed only to check it is a JSON object before passing it on
					// as a string; a parse failure shows an error toast and stays on this screen.
					JSONObject jsonObj = new JSONObject(result);
					Intent intent = new Intent(JsqActivity.this, JsqResultActivity.class);
					intent.putExtra("jsonData", jsonObj.toString());
					intent.putExtra("loan_sel", loan_sel);
					startActivity(intent);
				} catch (JSONException e) {
					showToast("返回结果出错");
					e.printStackTrace();
				}
			}
		});
		
	}
	
}
