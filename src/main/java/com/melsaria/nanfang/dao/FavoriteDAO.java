/*
 * Stores, lists and removes the user's favorites and saved search keywords in the tables created
 * by DatabaseHelper. One shared instance, made by getInstance, owns the open helper. Each public
 * method opens the database, switches on a TYPE_ code to pick the table and columns, does one
 * insert, delete or query, and then closes the database. Favorites go in and come out as
 * JSONObjects with the same keys, plus KeyId on the way out, which deleteFavByKeyId accepts.
 */
package com.melsaria.nanfang.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteDAO {

    private DatabaseHelper mOpenHelper;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static FavoriteDAO instance;

    /**
     * Codes 1 to 3 map to tb_news, tb_building and tb_huxing. Codes 4 and 5 share tb_fangyuan, and
     * 6 maps to tb_select.
     */
    public static final int TYPE_NEWS = 1;//收藏咨询
    public static final int TYPE_BUILDING = 2;//收藏楼盘
    public static final int TYPE_HUXING = 3;//收藏户型
    public static final int TYPE_FANGYUAN_CHUZU = 4;//收藏出租房源
    public static final int TYPE_FANGYUAN_ERSHOU = 5;//收藏二手房源
    public static final int TYPE_SELECT = 6;//搜索

    private FavoriteDAO(Context context) {
        mOpenHelper = new DatabaseHelper(context);
    }

    /**
     * Only the context passed on the first call is used to build the helper. Contexts passed on
     * later calls are ignored.
     */
    public static FavoriteDAO getInstance(Context context){
        if(instance==null){
            instance = new FavoriteDAO(context);
        }
        return instance;
    }

    /**
     * 插入收藏
     *
     * @param json
     * @param type
     */
    public void insertFav(JSONObject json, int type) throws JSONException {
        // Each getInt or getString throws JSONException if its key is missing, which happens
        // before the insert. So a missing key writes no row.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        switch (type) {
		case TYPE_NEWS:
			    values.put("news_id", json.getInt("NewsID"));
			    values.put("img", json.getString("Img"));
			    values.put("news_title", json.getString("NewsTitle"));
			    values.put("intro", json.getString("Intro"));
			    db.insert("tb_news", null, values);
			break;
		case TYPE_BUILDING:
			    values.put("project_id", json.getInt("ProjectID"));
			    values.put("img", json.getString("Img"));
			    values.put("project", json.getString("Project"));
			    db.insert("tb_building", null, values);
			break;
		case TYPE_HUXING:
			    values.put("huxing_id", json.getInt("HuxingID"));
		        values.put("floor_num", json.getString("FloorNum"));
		        values.put("project", json.getString("Project"));
			    values.put("huxing", json.getString("Huxing"));
			    values.put("build_area", json.getString("BuildArea"));
			    db.insert("tb_huxing", null, values);
			break;
		case TYPE_FANGYUAN_CHUZU:
		case TYPE_FANGYUAN_ERSHOU:
			   values.put("house_id", json.getInt("HouseID"));
			   values.put("img", json.getString("Img"));
			   // The type code is stored so that rental and second-hand rows in the shared table
			   // can be queried and deleted separately.
			   values.put("type", type);
			   values.put("title", json.getString("Title"));
			   values.put("huxing", json.getString("Huxing"));
			   values.put("build_area", json.getString("BuildArea"));
			   // If TotalPrice is present, rent_price stays NULL. Otherwise RentPrice must be
			   // present, and total_price stays NULL.
			   if(json.has("TotalPrice")){
				   values.put("total_price", json.getString("TotalPrice"));
			   }else{
				   values.put("rent_price", json.getString("RentPrice"));
			   }
			   
			   values.put("floor", json.getString("Floor"));
			   values.put("wuye_type", json.getString("WuyeType"));
			   db.insert("tb_fangyuan", null, values);
			break;
		// TYPE_SELECT and unknown codes insert nothing here; search text goes through
		// insertSelectFav.
		default:
			break;
		}
        db.close();
    }

    /**
     * No duplicate check is made, so saving the same text twice creates two rows. isExistSelectFav
     * can be used to check first.
     */
    public void insertSelectFav(String select) throws JSONException{
    	SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    	ContentValues values = new ContentValues();
    	values.put("selct_text", select);
    	db.insert("tb_select", null, values);
    	db.close();
    }

    /**
     * 根据key_id删除
     *
     * @param keyId
     * @param type
     */
    public void deleteFavByKeyId(int keyId, int type) {
        // keyId is the KeyId value returned by queryAllFav. A key that matches no row deletes
        // nothing.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        switch (type) {
		case TYPE_NEWS:
			db.delete("tb_news", "key_id=?", new String[] { String.valueOf(keyId) });
			break;
		case TYPE_BUILDING:
			db.delete("tb_building", "key_id=?", new String[] { String.valueOf(keyId) });
			break;
		case TYPE_HUXING:
			db.delete("tb_huxing", "key_id=?", new String[] { String.valueOf(keyId) });
			break;
		case TYPE_FANGYUAN_CHUZU:
		case TYPE_FANGYUAN_ERSHOU:
			// key_id is unique in the table, so the type does not need to be matched.
			db.delete("tb_fangyuan", "key_id=?", new String[] { String.valueOf(keyId) });
			break;
		case TYPE_SELECT:
			db.delete("tb_select", "key_id=?", new String[] { String.valueOf(keyId) });
			break;
		default:
			break;
		}
        db.close();
    }

    /**
     * 根据数据id删除
     *
     * @param dataId
     * @param type
     */
    public void deleteFav(int dataId, int type) {
    	// Deletes by the server-side id rather than key_id, so every duplicate favorite of that
    	// item is removed.
    	SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        switch (type) {
		case TYPE_NEWS:
			db.delete("tb_news", "news_id=?", new String[] { String.valueOf(dataId) });
			break;
		case TYPE_BUILDING:
			db.delete("tb_building", "project_id=?", new String[] { String.valueOf(dataId) });
			break;
		case TYPE_HUXING:
			db.delete("tb_huxing", "huxing_id=?", new String[] { String.valueOf(dataId) });
			break;
		case TYPE_FANGYUAN_CHUZU:
		case TYPE_FANGYUAN_ERSHOU:
			// Matching type as well means that deleting house 12 as a rental (type 4) leaves a
			// second-hand favorite with house 12 in place.
			db.delete("tb_fangyuan", "house_id=? and type=?", new String[] { String.valueOf(dataId), String.valueOf(type) });
			break;
		// TYPE_SELECT falls here, so keywords must be removed with deleteSelectFav or
		// deleteFavByKeyId.
		default:
			break;
		}
        db.close();
    }
    
    public void deleteSelectFav(String select) {
    	SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Removes every row whose text matches exactly, including duplicates.
        db.delete("tb_select", "selct_text=?",new String[] { select });
        db.close();
    }
    
    public void removeAllSelect(){
    	SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    	// A null where clause deletes every saved keyword.
    	db.delete("tb_select", null, null);
    	db.close();
    }

    /**
     * 判断是否收藏
     *
     * @param dataId
     * @param type
     * @return 已收藏返回true
     */
    public boolean isExistFav(int dataId, int type) {
        // For TYPE_SELECT or an unknown code the cursor stays null, and the result is false.
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        switch (type) {
		case TYPE_NEWS:
			cursor = db.query("tb_news", null, "news_id = ? ", new String[] { String.valueOf(dataId) }, null, null, null);
			break;
		case TYPE_BUILDING:
			cursor = db.query("tb_building", null, "project_id = ? ", new String[] { String.valueOf(dataId) }, null, null, null);
			break;
		case TYPE_HUXING:
			cursor = db.query("tb_huxing", null, "huxing_id = ? ", new String[] { String.valueOf(dataId) }, null, null, null);
			break;
		case TYPE_FANGYUAN_CHUZU:
		case TYPE_FANGYUAN_ERSHOU:
			cursor = db.query("tb_fangyuan", null, "house_id = ? and type = ? ", new String[] { String.valueOf(dataId), String.valueOf(type) }, null, null, null);
			break;
		default:
			break;
		}
        boolean result = false;
        // Any matching row counts, so duplicates still give true.
        if (cursor != null && cursor.getCount() > 0) {
            result = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return result;
    }


    public boolean isExistSelectFav(String selectStr){
    	SQLiteDatabase db = mOpenHelper.getReadableDatabase();
    	// The match is exact and case-sensitive, as SQLite compares with "=" by default.
    	Cursor cursor = db.query("tb_select", null, " selct_text =? ", new String[]{ selectStr }, null, null, null);
    	boolean result = false;
    	if(cursor!=null && cursor.getCount()>0){
    		result = true;
    	}
    	cursor.close();
    	db.close();
    	return result;
    }

    /**
     * Returns an empty array for an empty table or an unknown code. The object keys match the ones
     * insertFav reads, so a returned object can be inserted again.
     */
    public JSONArray queryAllFav(int type) throws JSONException {
    	JSONArray result = new JSONArray();
    	SQLiteDatabase db = mOpenHelper.getReadableDatabase();
    	Cursor cursor = null;
        switch (type) {
		case TYPE_NEWS:
			     cursor = db.query("tb_news", null, null, null, null, null, null);
			     // On an empty cursor, moveToFirst fails and isAfterLast is true, so the loop body
			     // never runs.
			     cursor.moveToFirst();
			     while(!cursor.isAfterLast()){
			    	 JSONObject object = new JSONObject();
			    	 object.put("KeyId", cursor.getInt(cursor.getColumnIndex("key_id")));
			    	 object.put("NewsID", cursor.getInt(cursor.getColumnIndex("news_id")));
			    	 object.put("Img", cursor.getString(cursor.getColumnIndex("img")));
			    	 object.put("NewsTitle", cursor.getString(cursor.getColumnIndex("news_title")));
			    	 object.put("Intro", cursor.getString(cursor.getColumnIndex("intro")));
			    	 result.put(object);
			    	 cursor.moveToNext();
			     }
			     cursor.close();
			break;
		case TYPE_BUILDING:
				 cursor = db.query("tb_building", null, null, null, null, null, null);
				 cursor.moveToFirst();
				 while(!cursor.isAfterLast()){
					 JSONObject object = new JSONObject();
			    	 object.put("KeyId", cursor.getInt(cursor.getColumnIndex("key_id")));
			    	 object.put("ProjectID", cursor.getInt(cursor.getColumnIndex("project_id")));
			    	 object.put("Img", cursor.getString(cursor.getColumnIndex("img")));
			    	 object.put("Project", cursor.getString(cursor.getColumnIndex("project")));
			    	 result.put(object);
			    	 cursor.moveToNext();
				 }
				 cursor.close();
			break;
		case TYPE_HUXING:
				 cursor = db.query("tb_huxing", null, null, null, null, null, null);
				 cursor.moveToFirst();
				 while(!cursor.isAfterLast()){
					 JSONObject object = new JSONObject();
			    	 object.put("KeyId", cursor.getInt(cursor.getColumnIndex("key_id")));
			    	 object.put("HuxingID", cursor.getInt(cursor.getColumnIndex("huxing_id")));
			    	 object.put("FloorNum", cursor.getString(cursor.getColumnIndex("floor_num")));
			    	 object.put("Project", cursor.getString(cursor.getColumnIndex("project")));
			    	 object.put("Huxing", cursor.getString(cursor.getColumnIndex("huxing")));
			    	 object.put("BuildArea", cursor.getString(cursor.getColumnIndex("build_area")));
			    	 result.put(object);
			    	 cursor.moveToNext();
				 }
				 cursor.close();
			break;
		case TYPE_FANGYUAN_CHUZU:
		case TYPE_FANGYUAN_ERSHOU:
				 // Only rows with the requested type code are returned, so rentals and second-hand
				 // listings appear in separate lists.
				 cursor = db.query("tb_fangyuan", null, "type=?", new String[]{String.valueOf(type)}, null, null, null);
				 cursor.moveToFirst();
				 while(!cursor.isAfterLast()){
					 JSONObject object = new JSONObject();
			    	 object.put("KeyId", cursor.getInt(cursor.getColumnIndex("key_id")));
			    	 object.put("HouseID", cursor.getInt(cursor.getColumnIndex("house_id")));
			    	 object.put("Img", cursor.getString(cursor.getColumnIndex("img")));
			    	 object.put("Title", cursor.getString(cursor.getColumnIndex("title")));
			    	 object.put("Huxing", cursor.getString(cursor.getColumnIndex("huxing")));
			    	 // Only the price column that matches the type is exported. For example, a
			    	 // type 4 row yields RentPrice and no TotalPrice.
			    	 if(type==FavoriteDAO.TYPE_FANGYUAN_CHUZU){
			    		 object.put("RentPrice", cursor.getString(cursor.getColumnIndex("rent_price")));
			    	 }else{
			    		 object.put("TotalPrice", cursor.getString(cursor.getColumnIndex("total_price"))); 
			    	 }
			    	 
			    	 object.put("BuildArea", cursor.getString(cursor.getColumnIndex("build_area")));
			    	 object.put("Floor", cursor.getString(cursor.getColumnIndex("floor")));
			    	 object.put("WuyeType", cursor.getString(cursor.getColumnIndex("wuye_type")));
			    	 result.put(object);
			    	 cursor.moveToNext();
				 }
				 cursor.close();
			break;
		case TYPE_SELECT:
				// key_id only grows, so descending order lists the most recently saved keyword
				// first.
				cursor = db.query("tb_select", null, null, null, null, null, "key_id desc");
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					JSONObject object = new JSONObject();
					object.put("KeyId", cursor.getInt(cursor.getColumnIndex("key_id")));
					// Keyword text is exported under KeyWord, not under the column's own name.
					object.put("KeyWord", cursor.getString(cursor.getColumnIndex("selct_text")));
					result.put(object);
					cursor.moveToNext();
				}
				cursor.close();
			break;
		default:
			break;
		}
        // Each case has already closed its own cursor, so only the database is left to close.
        db.close();
        return result;
    }
}
