/*
 * Holds app-wide constants and static helpers. openConfig reads an asset XML file into rows
 * through ConfigHandler. createApiUrlAddress builds request URLs against SITE_URL with a random
 * query value and escapes them with convertURL. getPushUrlAppend builds a query suffix from the
 * device id and getUserInfo.
 */
package com.melsaria.nanfang.common;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.melsaria.nanfang.MyApplication;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class GlobleVar {
	
	
	public static final String SITE_URL = "http://www.house-portal.example/API/Android/";//访问url
	public static final int SOFT_VER = 201;//软件版本
	public static final String PUBLIC_VER = "2.0.1";//公共版本
	public static final String ALBUM_PATH = Environment.getExternalStorageDirectory()
            + "/melsaria/"; // 存储图片路径
	public static final String APP_ID = "YOUR_APP_ID";//app id
	/**
	 * Shared generator that createApiUrlAddress uses for the r query value.
	 */
	public static final Random r = new Random();
	
	
	/**
	 * Returns null if the asset cannot be opened or parsed, because every exception is caught and
	 * only printed.
	 */
	public static List<Map<String, String>> openConfig(Context context, String fileName){
		List<Map<String, String>> result = null;
		try{
		    InputStream fis = context.getResources().getAssets().open(fileName);
		    InputStreamReader isr = new InputStreamReader(fis, "utf-8"); 
		    SAXParserFactory sFactory = SAXParserFactory.newInstance();
		    // Namespace awareness makes the parser fill localName, which is the name ConfigHandler
		    // matches and stores fields under.
		    sFactory.setNamespaceAware(true);
		    SAXParser sp = sFactory.newSAXParser();
		    XMLReader xmlReader = sp.getXMLReader();
		    ConfigHandler xmlHandler = new ConfigHandler();
		    xmlReader.setContentHandler(xmlHandler);
		    xmlReader.parse(new InputSource(isr));
		    isr.close();
	    
		    result = xmlHandler.getResult();
		}catch(Exception e){
		    e.printStackTrace();
		}
		return result;
	}
    
    public static String convertURL(String url){
        String result = null;
        try {
            // Example: " a|b " becomes "a%7Cb". A null url throws inside the try block, so the
            // method returns null.
            result = url.trim().replace("|", "%7C");
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
    
    /**
     * Always returns the same two values. Index 0 is sent as UserID and index 1 as UserName.
     */
    public static String[] getUserInfo(){
        String tmp [] = new String[2];
        tmp[0] = "111";
        tmp[1] = "111";
        return tmp;
    }
    
    public static String getPushUrlAppend(Context context){
        StringBuilder sb = new StringBuilder();
        String[] userinfo = GlobleVar.getUserInfo();
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);  
        // Needs the phone-state permission on platforms that guard getDeviceId.
        String tmDevice = tm.getDeviceId();
        // The suffix starts with "&", so it is meant to follow an existing query string.
        sb.append("&DeviceId=").append(tmDevice).append("&UserID=").append(userinfo[0]).append("&UserName=").append(userinfo[1]);
        return sb.toString();
    }
    
    public static String getPushUrlAppend(){
        return getPushUrlAppend(MyApplication.context);
    }
    
    public static String createApiUrlAddress(String param){
        // Example: param "a=1" gives SITE_URL + "?a=1&r=" plus a random long, which may be
        // negative.
        String url = SITE_URL+"?"+param+"&r="+r.nextLong();
        try {
            url = GlobleVar.convertURL(url);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Log.d("url",url);
        return url;
    }

}
