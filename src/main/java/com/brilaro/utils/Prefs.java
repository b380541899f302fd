/*
 * A lazily created singleton wrapping the default SharedPreferences. The context passed on the
 * first getInstance call decides which preferences are used, and later contexts are ignored.
 * Getters fall back to "", false or 0 for a missing key, and every setter commits synchronously.
 */
package com.brilaro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.login.LoginManager;

public class Prefs {

	private static Prefs instance=null;
    private SharedPreferences sh;

	public static String USER_ID = "user_id";
	public static String AUTH_TOKAN = "auth_tokan";
	public static String NOTI_REG_ID = "noti_reg_id";
	public static String PLAN_ID = "plan_id";

    private Prefs(){}

    private Prefs(Context mContext){
        sh=PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public static synchronized Prefs getInstance(Context mContext){
    	
        if (instance==null){
            instance=new Prefs(mContext);
        }
        return instance;
    }

    public String getStoreString(String key){
        return sh.getString(key, "");
    }
    
    public void setStoreString(String key, String value){
    	sh.edit().putString(key, value).commit();
    }

    /**
     * Appends to a colon-separated list: storing "a" then "b" gives "a:b". A missing or empty key
     * starts the list with the value alone.
     */
    public void setStoreArray(String key, String value){
    	String saveString = getStoreString(key);

    	if(saveString.length() > 0){
    		saveString = saveString + ":" + value;
    	} else {
    		saveString = value;
    	}

    	sh.edit().putString(key, saveString).commit();
    }

    public Boolean getStoreBoolean(String key){
        return sh.getBoolean(key, false);
    }

    public void setStoreBoolean(String key, boolean value){
        sh.edit().putBoolean(key, value).commit();
    }

    public int getStoreInt(String key){
        return sh.getInt(key, 0);
    }

    public void setStoreInt(String key, int value){
        sh.edit().putInt(key, value).commit();
    }





    /**
     * Wipes every stored key, then logs out of Facebook, printing and swallowing any exception
     * from that call.
     */
    public void clear(Context context){
        sh.edit().clear().commit();
		try {
			  LoginManager.getInstance().logOut();  //clear facebook
		}catch (Exception e){
			e.printStackTrace();
		}
    }

}
