/*
 * Creates and versions the SQLite file that holds the favorites tables. onCreate builds five
 * tables, one each for news, buildings, floor plans, listings and search keywords. FavoriteDAO
 * reads and writes these tables using the same table and column names. onUpgrade drops every table
 * and recreates it, so a version change wipes all stored favorites.
 */
package com.melsaria.nanfang.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "melsaria_nanfang.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which deletes all
     * saved data.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME1 = "tb_news";//收藏资讯表
    private static final String TABLE_NAME2 = "tb_building";//收藏楼盘表
    private static final String TABLE_NAME3 = "tb_huxing";//收藏户型表
    private static final String TABLE_NAME4 = "tb_fangyuan";//收藏房源表  类型：4出租5二手
    /**
     * Holds saved search text, one row per insertSelectFav call.
     */
    private static final String TABLE_NAME5 = "tb_select";

    public DatabaseHelper(Context context) {
        //第三个参数CursorFactory指定在执行查询时获得一个游标实例的工厂类,设置为null,代表使用系统默认的工厂类
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every table gets an autoincrement key_id, which FavoriteDAO returns as KeyId and
        // deleteFavByKeyId deletes by. Renaming a column here breaks the DAO's string literals.
        db.execSQL("CREATE TABLE "+TABLE_NAME1+"( "+
        "key_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE, "+
        "news_id INTEGER, "+
        "img VARCHAR(200), "+
        "news_title VARCHAR(200), "+
        "intro VARCHAR(500));");
        
        db.execSQL("CREATE TABLE "+TABLE_NAME2+"( "+
        "key_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE, "+
        "project_id INTEGER, "+
        "project VARCHAR(100), "+
        "img VARCHAR(200));");
        
        db.execSQL("CREATE TABLE "+TABLE_NAME3+"( "+
        "key_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE, "+
        "huxing_id INTEGER, "+
        "project VARCHAR(100), "+
        "floor_num VARCHAR(100), "+
        "huxing VARCHAR(100), "+
        "build_area VARCHAR(100));");
        
        // Rentals and second-hand listings share this table, told apart by type. Usually only one
        // of total_price or rent_price is filled per row.
        db.execSQL("CREATE TABLE "+TABLE_NAME4+"( "+
        "key_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE, "+
        "house_id INTEGER, "+
        "img VARCHAR(200), "+
        "type INTEGER, "+
        "title VARCHAR(200), "+
        "huxing VARCHAR(100), "+
        "build_area VARCHAR(100), "+
        "total_price VARCHAR(100), "+
        "rent_price VARCHAR(100), "+
        "floor VARCHAR(100), "+
        "wuye_type VARCHAR(100));");

        // The column name selct_text is spelled this way in every DAO query too.
        db.execSQL("CREATE TABLE " + TABLE_NAME5 + "( "+
        		"key_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE, "+
        		"selct_text VARCHAR(100));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Uses literal table names rather than the constants, so both must change together.
    	db.execSQL("DROP TABLE IF EXISTS tb_news");
    	db.execSQL("DROP TABLE IF EXISTS tb_building");
    	db.execSQL("DROP TABLE IF EXISTS tb_huxing");
    	db.execSQL("DROP TABLE IF EXISTS tb_fangyuan");
        db.execSQL("DROP TABLE IF EXISTS tb_select");
        onCreate(db);
    }

}
