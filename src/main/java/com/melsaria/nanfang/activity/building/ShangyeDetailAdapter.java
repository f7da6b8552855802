/*
 * Shows one commercial-property detail list in which each array element is either a JSONArray,
 * drawn as an image banner in a ViewPager, or a JSONObject, drawn as a detail card.
 * getItemViewType picks the row kind, and getContentView inflates and binds it, keeping the card's
 * views in a ConView tag so recycled cards skip the lookups. Binding a card also stores shared
 * state: the related-news array that its row click listeners read, and the CreID that onClick
 * passes to ShangyePhotoListActivity. Each related row opens NewsDetailActivity with the full
 * related list, its NewsID values and the row's index.
 */
package com.melsaria.nanfang.activity.building;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsaria.nanfang.MyBaseAdapter;
import com.melsaria.nanfang.R;
import com.melsaria.nanfang.activity.imageviewer.ImageViewerAdapter;
import com.melsaria.nanfang.activity.news.NewsDetailActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商业地产详情列表适配器
 * 
 */
public class ShangyeDetailAdapter extends MyBaseAdapter implements View.OnClickListener {
    /**
     * Row-type ids from getItemViewType; they must stay within 0..getViewTypeCount()-1, which is 0
     * and 1 here.
     */
    private static final int TYPE_NEWS = 0;
    private static final int TYPE_BANNER = 1;

    /**
     * Replaced on every card bind; the related-row click listeners read this field when clicked
     * rather than keeping the array they were built from.
     */
    private JSONArray relate;
    /**
     * Used only to pass on to the banner page-change listener.
     */
    private String num;
    /**
     * CreID of the most recently bound card, read by onClick; it stays 0 until a bind reaches that
     * key.
     */
    private int id;

    public ShangyeDetailAdapter(Activity context, JSONArray array, String num) {
        activity = context;
        this.array = array;
        this.num = num;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A JSONException, such as an index out of range, leaves obj null, so the row falls back
        // to the card type; only a JSONArray element counts as a banner.
        Object obj = null;
        try {
            obj = array.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (obj != null && obj instanceof JSONArray) {
            return TYPE_BANNER;
        } else {
            return TYPE_NEWS;
        }
    }

    @Override
    public View getContentView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        ConView nt = null;
        int type = getItemViewType(position);
        // The list recycles views by getItemViewType, so a non-null convertView already has the
        // layout of this row's type.
        if (convertView == null) {
            if (type == TYPE_NEWS) {
                convertView = inflater.inflate(R.layout.building_shangye_detail, null);
                nt = new ConView();
                nt.text_title = (TextView) convertView.findViewById(R.id.text_title);
                nt.jiage = (TextView) convertView.findViewById(R.id.jiage);
                nt.mianji = (TextView) convertView.findViewById(R.id.mianji);
                nt.tjcx = (TextView) convertView.findViewById(R.id.tjcx);
                nt.text_ssxm = (TextView) convertView.findViewById(R.id.text_ssxm);
                nt.text_szqy = (TextView) convertView.findViewById(R.id.text_szqy);
                nt.text_sytl = (TextView) convertView.findViewById(R.id.text_sytl);
                nt.text_xsfs = (TextView) convertView.findViewById(R.id.text_xsfs);
                nt.text_tcw = (TextView) convertView.findViewById(R.id.text_tcw);
                nt.text_kfs = (TextView) convertView.findViewById(R.id.text_kfs);
                nt.text_xmdz = (TextView) convertView.findViewById(R.id.text_xmdz);
                nt.text_xsdz = (TextView) convertView.findViewById(R.id.text_xsdz);
                nt.text_wylx = (TextView) convertView.findViewById(R.id.text_wylx);
                nt.text_ptzk = (TextView) convertView.findViewById(R.id.text_ptzk);
                nt.text_wggs = (TextView) convertView.findViewById(R.id.text_wggs);
                nt.text_zsxq = (TextView) convertView.findViewById(R.id.text_zsxq);
                nt.text_bafw = (TextView) convertView.findViewById(R.id.text_bafw);
                nt.text_yshj = (TextView) convertView.findViewById(R.id.text_yshj);
                nt.text_jtzk = (TextView) convertView.findViewById(R.id.text_jtzk);
                nt.text_bjdp = (TextView) convertView.findViewById(R.id.text_bjdp);
                nt.text_zhjj = (TextView) convertView.findViewById(R.id.text_zhjj);
                nt.ll1 = (LinearLayout) convertView.findViewById(R.id.ll1);
                nt.ll2 = (LinearLayout) convertView.findViewById(R.id.ll2);
                nt.ll3 = (LinearLayout) convertView.findViewById(R.id.ll3);
                nt.ll4 = (LinearLayout) convertView.findViewById(R.id.ll4);
                nt.ll5 = (LinearLayout) convertView.findViewById(R.id.ll5);
                nt.ll6 = (LinearLayout) convertView.findViewById(R.id.ll6);
                nt.ll7 = (LinearLayout) convertView.findViewById(R.id.ll7);
                nt.ll8 = (LinearLayout) convertView.findViewById(R.id.ll8);
                convertView.setTag(nt);
            } else {
                convertView = inflater.inflate(R.layout.shangye_banner, null);
                final ViewPager viewPager = (ViewPager) convertView.findViewById(R.id.banner_viewPager);
                try {
                    // The pager adapter and the page listener both get this same JSONArray; a
                    // failed cast or lookup is printed and leaves the banner without an adapter.
                    viewPager.setAdapter(new ImageViewerAdapter(activity, (JSONArray) array.get(position)));
                    viewPager.setOnPageChangeListener(new ShangyeBannerPageChangeListener(activity, (JSONArray) array.get(position), convertView, num));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // A recycled banner view is returned unchanged; only cards are rebound below.
            if (type == TYPE_NEWS) {
                nt = (ConView) convertView.getTag();
            }
        }
        if (type == TYPE_NEWS) {
            // Card positions must hold a JSONObject, or this cast throws.
            final JSONObject result = (JSONObject) getItem(position);
            // getString and getInt throw when a key is missing, and the one catch below ends
            // binding at the first such key, so later fields keep a recycled view's old text and
            // id is not updated.
            try {
                nt.text_title.setText(result.getString("CreName"));
                nt.jiage.setText(result.getString("inPrice"));
                nt.mianji.setText(result.getString("inArea"));
                nt.tjcx.setText(result.getString("State"));
                nt.text_ssxm.setText(result.getString("Project"));
                nt.text_szqy.setText(result.getString("District") + " " + result.getString("Area"));
                nt.text_sytl.setText(result.getString("Floorage"));
                nt.text_xsfs.setText(result.getString("SellType"));
                nt.text_tcw.setText(result.getString("ParkingSpace"));
                nt.text_kfs.setText(result.getString("Developer"));
                nt.text_xmdz.setText(result.getString("CreAdd"));
                nt.text_xsdz.setText(result.getString("SellAdd"));
                nt.text_wylx.setText(result.getString("WuyeType"));
                nt.text_ptzk.setText(result.getString("Peitao"));
                nt.text_wggs.setText(result.getString("BusinessManage"));

                // In each optional section, a non-empty value shows its container and an empty
                // string hides it: Invitation sets ll1, Guard ll2, Traffic ll3, Perimeter ll4,
                // EditorComment ll5, Intro ll6.
                String zsxq = result.getString("Invitation");
                if (zsxq != null && !"".equals(zsxq)) {
                    nt.text_zsxq.setText(zsxq);
                    nt.ll1.setVisibility(View.VISIBLE);
                } else {
                    nt.ll1.setVisibility(View.GONE);
                }

                String yshj = result.getString("Perimeter");
                if (yshj != null && !"".equals(yshj)) {
                    nt.text_yshj.setText(yshj);
                    nt.ll4.setVisibility(View.VISIBLE);
                } else {
                    nt.ll4.setVisibility(View.GONE);
                }

                String bafw = result.getString("Guard");
                if (bafw != null && !"".equals(bafw)) {
                    nt.text_bafw.setText(bafw);
                    nt.ll2.setVisibility(View.VISIBLE);
                } else {
                    nt.ll2.setVisibility(View.GONE);
                }

                String jtzk = result.getString("Traffic");
                if (jtzk != null && !"".equals(jtzk)) {
                    nt.text_jtzk.setText(jtzk);
                    nt.ll3.setVisibility(View.VISIBLE);
                } else {
                    nt.ll3.setVisibility(View.GONE);
                }

                String bjdp = result.getString("EditorComment");
                if (bjdp != null && !"".equals(bjdp)) {
                    nt.text_bjdp.setText(bjdp);
                    nt.ll5.setVisibility(View.VISIBLE);
                } else {
                    nt.ll5.setVisibility(View.GONE);
                }

                String zhjj = result.getString("Intro");
                if (zhjj != null && !"".equals(zhjj)) {
                    nt.text_zhjj.setText(zhjj);
                    nt.ll6.setVisibility(View.VISIBLE);
                } else {
                    nt.ll6.setVisibility(View.GONE);
                }

                relate = result.getJSONArray("ArrRelated");
                // With no related news, the whole related block ll7 is hidden.
                if (relate == null || relate.length() == 0) {
                    nt.ll7.setVisibility(View.GONE);
                } else {
                    // Rows are built only while ll8 is empty, so rebinding the same view adds no
                    // duplicates; a view that already has rows keeps them as they are.
                    if (nt.ll8.getChildCount() == 0) {
                        for (int i = 0; i < relate.length(); i++) {
                            final JSONObject aObject = (JSONObject) relate.get(i);
                            View viewRowOne = LayoutInflater.from(activity).inflate(R.layout.shangye_relate_row, null);
                            TextView tv_label = (TextView) viewRowOne.findViewById(R.id.tv_label);
                            tv_label.setText(aObject.getString("NewsTitle"));
                            RelativeLayout rl1 = (RelativeLayout) viewRowOne.findViewById(R.id.rl1);
                            // The tag is the row's index in relate, sent below as "index" so the
                            // detail screen opens at that entry.
                            rl1.setTag(i);
                            rl1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(activity, NewsDetailActivity.class);
                                    intent.putExtra("arrayString", relate.toString());
                                    // rows lines up with relate: rows[k] is the NewsID of
                                    // relate[k].
                                    int[] rows = getIdArray(relate);
                                    intent.putExtra("rows", rows);
                                    intent.putExtra("index", ((Integer) view.getTag()).intValue());
                                    activity.startActivity(intent);
                                }
                            });
                            nt.ll8.addView(viewRowOne);
                        }
                    }
                }

                // Read last, so id changes only when every earlier key of this card was read.
                id = result.getInt("CreID");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ShangyePhotoListActivity.class);
        try {
            intent.putExtra("CreID", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.startActivity(intent);
    }

    /**
     * View holder for one card, stored as its tag. The TextViews get the item's fields, and ll1 to
     * ll6 hold the optional sections, ll7 the related block and ll8 the related rows.
     */
    class ConView {
        TextView text_title;
        TextView jiage;
        TextView mianji;
        TextView tjcx;

        TextView text_ssxm;
        TextView text_szqy;
        TextView text_sytl;
        TextView text_xsfs;
        TextView text_tcw;
        TextView text_kfs;
        TextView text_xmdz;
        TextView text_xsdz;
        TextView text_wylx;
        TextView text_ptzk;
        TextView text_wggs;
        TextView text_zsxq;
        TextView text_bafw;
        TextView text_yshj;
        TextView text_jtzk;
        TextView text_bjdp;
        TextView text_zhjj;

        LinearLayout ll1;
        LinearLayout ll2;
        LinearLayout ll3;
        LinearLayout ll4;
        LinearLayout ll5;
        LinearLayout ll6;
        LinearLayout ll7;
        LinearLayout ll8;
    }

    /**
     * Collects each element's NewsID in order. An element that fails the lookup leaves a 0, so
     * [{NewsID:5},{}] gives [5, 0] and the result always has the input's length.
     */
    private int[] getIdArray(JSONArray array) {
        int[] rows = new int[array.length()];
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                rows[i] = object.getInt("NewsID");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rows;
    }
}
