package com.melsaria.nanfang.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsaria.nanfang.R;
import com.melsaria.utils.DipUtils;

/**
 * A 44 dp title bar pinned to the top, with an optional content layout below it; the public fields
 * expose the title bar widgets.
 */
public class BaseLayout extends RelativeLayout {

    public View titleView;
    public Button leftButton;
    public Button rightButton;
    public Button selectButton;
    public Button titleDownLoad;
    public TextView tvInfo;
    public CheckBox cb_title_fav;
    public ImageView img_center_logo, img_title_logo;
    public ImageView img_center_nfhlogo, img_title_nfhlogo;
    public TextView txt_unread;

    public BaseLayout(Context context, int id) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        titleView = inflater.inflate(R.layout.titlebar, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, DipUtils.dip2px(context, 44.0F));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(titleView, layoutParams);

        // An id of 0 means no content layout, so only the title bar is added.
        if (id != 0) {
            View contentView = inflater.inflate(id, null);
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            // The BELOW rule refers to R.id.lyTitleBar, so the titlebar layout's root must carry
            // that id.
            layoutParams.addRule(RelativeLayout.BELOW, R.id.lyTitleBar);
            addView(contentView, layoutParams);
        }

        // Lookups search the title bar and the content alike and take the first match, so content
        // layouts must not reuse these ids.
        titleDownLoad = (Button) findViewById(R.id.titleDownLoad);
        img_title_logo = (ImageView) findViewById(R.id.img_title_logo);
        img_center_logo = (ImageView) findViewById(R.id.img_center_logo);
        img_title_nfhlogo = (ImageView) findViewById(R.id.img_title_nfhlogo);
        img_center_nfhlogo = (ImageView) findViewById(R.id.img_center_nfhlogo);
        selectButton = (Button) findViewById(R.id.btn_select);
        leftButton = (Button) findViewById(R.id.titleLeft);
        rightButton = (Button) findViewById(R.id.titleRight);
        tvInfo = (TextView) findViewById(R.id.titleText);
        cb_title_fav = (CheckBox) findViewById(R.id.cb_title_fav);
        txt_unread = (TextView) findViewById(R.id.txt_unread);
    }

    public void hideTitleView() {
        titleView.setVisibility(View.GONE);
    }

    public void setButtonTypeAndInfo(String pLeftButtonType,
            String pInfo, String pRightButtonType) {
        Resources resources = getResources();
        // A null or empty type hides the left button. Types are matched case-insensitively against
        // string resources; any other value becomes the button text.
        if (TextUtils.isEmpty(pLeftButtonType))
            leftButton.setVisibility(View.GONE);
        else {
            if (pLeftButtonType.equalsIgnoreCase(resources.getString(R.string.title_back)))
                leftButton.setBackgroundDrawable(resources.getDrawable(R.drawable.common_back_button));
            else if (pLeftButtonType.equalsIgnoreCase(resources
                    .getString(R.string.title_logo)))
            {
                leftButton.setVisibility(View.GONE);
                img_title_logo.setVisibility(View.VISIBLE);
            } else if (pLeftButtonType.equalsIgnoreCase(resources
                    .getString(R.string.title_nfh_logo))) {
                leftButton.setVisibility(View.GONE);
                img_title_nfhlogo.setVisibility(View.VISIBLE);
            } else { 
                leftButton.setText(pLeftButtonType);
            }
        }

        if (TextUtils.isEmpty(pRightButtonType)) {
            rightButton.setVisibility(View.GONE);
        } else {
            // This check is not chained to the ones below, so a favourite type also reaches the
            // final else and sets the hidden button's text.
            if (pRightButtonType.equalsIgnoreCase(resources
                    .getString(R.string.title_fav))) {
                rightButton.setVisibility(View.GONE);
                cb_title_fav.setVisibility(View.VISIBLE);
            }
            if (pRightButtonType.equalsIgnoreCase(resources
                    .getString(R.string.title_download))) {
                rightButton.setVisibility(View.GONE);
                titleDownLoad.setVisibility(View.VISIBLE);
            } else if (pRightButtonType.equalsIgnoreCase(resources
                    .getString(R.string.title_remove)))
                rightButton.setBackgroundDrawable(resources.getDrawable(R.drawable.common_back_button));
            else if (pRightButtonType.equalsIgnoreCase(resources.getString(R.string.title_select)) && "新房".equals(pInfo)) {
                rightButton.setVisibility(View.GONE);
                selectButton.setVisibility(View.VISIBLE);
            } else {
                rightButton.setText(pRightButtonType);
            }
        }
        // A null or empty title leaves the current title text unchanged.
        if (!TextUtils.isEmpty(pInfo)) {
            if (pInfo.equalsIgnoreCase(resources
                    .getString(R.string.title_brand))) {
                tvInfo.setVisibility(View.GONE);
                img_center_logo.setVisibility(View.VISIBLE);
            } else if (pInfo.equalsIgnoreCase(resources
                    .getString(R.string.title_nfh_brand))) {
                tvInfo.setVisibility(View.GONE);
                img_center_nfhlogo.setVisibility(View.VISIBLE);
            } else {
                setTitle(pInfo);
            }
        }

    }

    public void setTitle(String pInfo) {
        tvInfo.setText(pInfo);
    }

}
