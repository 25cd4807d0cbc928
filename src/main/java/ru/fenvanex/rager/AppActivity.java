/*
 * Shared base activity for the app's screens: it loads preferences into fields, applies the stored
 * theme, records whether a network is usable, and serves the options menu and the two info
 * dialogs. Subclasses call applySettings before super.onCreate, because setTheme only takes effect
 * if it runs before the content view is built. applySettings sets mContext first, and
 * checkInternetConnection depends on it. Preference writes use the default SharedPreferences and
 * are committed synchronously, so a read that follows sees the new value.
 */
package ru.fenvanex.rager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AppActivity extends Activity {

	/**
	 * Set from getBaseContext in applySettings and null until then.
	 */
	Context mContext;
	/**
	 * Stored theme choice as a string: "0" selects the light theme, and any other value selects
	 * the dark one.
	 */
	String mTheme;
	String mDisconnectedMsg;
	
	/**
	 * applySettings sets this to true when no usable network is found and never sets it back to
	 * false.
	 */
	boolean mDisconnected = false;
	boolean mNeedUpdate = true;
	boolean mNonNativeUI = true;
	
	/**
	 * Mirrors the "last_preference" key and is 1 when that key is absent.
	 */
	int mLastViewed = 1;
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog.
	 */
	static final int ABOUT  = 0;
	static final int UPDATE = 1;
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled by returning true, including ids not matched here.
        switch (item.getItemId()) {
        case R.id.about:
            showDialog(ABOUT);
            break;
        case R.id.update:
            showDialog(UPDATE);
            break;
	    case R.id.settings:
	        Intent i = new Intent(mContext, Settings.class);
	        startActivity(i);
            break;
        }

        return true;
    }

    /**
     * The platform calls this once per id and caches the result, so later showDialog calls with
     * that id reuse the same instance; an unknown id yields null.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case ABOUT:
        	dialog = new Dialog(this);
        	dialog.setContentView(R.layout.about);
        	dialog.setTitle(getResources().getString(R.string.about_title));

        	TextView text = (TextView) dialog.findViewById(R.id.dialogAboutText);
        	Spanned sp = Html.fromHtml(getResources().getString(R.string.about));
        	text.setText(sp);
        	
        	//кнопки!
        	Button mUpdate = (Button) dialog.findViewById(R.id.whatNew);
        	Button mRate   = (Button) dialog.findViewById(R.id.rate);
        	// Final copy so the anonymous listeners below can dismiss this dialog.
        	final Dialog aboutDialog  = dialog;
        	mUpdate.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// The about dialog is dismissed before the update dialog opens, so only
						// one is on screen.
						aboutDialog.dismiss();
						showDialog(UPDATE);
					}
				});
        	mRate.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					aboutDialog.dismiss();
					Intent i = new Intent(mContext, WebMarketScreen.class);
					startActivity(i);
				}
			});


            break;    
        case UPDATE:
        	dialog = new Dialog(this);
        	dialog.setContentView(R.layout.dialog);
        	dialog.setTitle(getResources().getString(R.string.update_title));

        	TextView updateText = (TextView) dialog.findViewById(R.id.dialogText);
        	Spanned updateSpanned = Html.fromHtml(getResources().getString(R.string.update));
        	updateText.setText(updateSpanned);
        	
            break;
        default:
            dialog = null;
            break;
        }
        return dialog;
    }
	
    /**
     * Loads every preference into fields; mTheme stays null until this runs, so setCurrentTheme
     * must come after it.
     */
    public void getSettings(){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        getCurrentTheme(settings);
        setupUI(settings);
        mNeedUpdate = settings.getBoolean("update_preference", true);
        mLastViewed = settings.getInt("last_preference", 1);
        Log.d("getSettings", ""+mLastViewed);
    }
    
    /**
     * Order matters: context and message first, then preferences, then the theme, then the
     * connectivity check, which needs mContext.
     */
    public void applySettings(){
    	mContext = getBaseContext();
    	mDisconnectedMsg = mContext.getResources().getString(R.string.disconnected);
    	
    	getSettings();
    	setCurrentTheme();
    	if(!checkInternetConnection()){
    		mDisconnected = true;
    	}
    }
    
	public void setCurrentTheme() {
		
		if(mTheme.equals("0")){ 
    		setTheme(android.R.style.Theme_Light);
    	}else{
    		setTheme(android.R.style.Theme_Black);    		
    	}
		
	}  
    
    /**
     * On the first run the key is missing, so "1" is written and read back; mTheme then ends as
     * "1", and setCurrentTheme picks the dark theme.
     */
    public void getCurrentTheme(SharedPreferences settings){
        mTheme = settings.getString("theme_preference", "none");

        if(mTheme.equals("none")){
        	 SharedPreferences.Editor editor = settings.edit();
             editor.putString("theme_preference", "1");
             editor.commit();
        }
        mTheme = settings.getString("theme_preference", "none");
    }
    
    /**
     * Persists the flag only; mNeedUpdate keeps its current value until getSettings runs again.
     */
    public void setNeedToUpdate(boolean state){
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putBoolean("update_preference", state);
    	editor.commit();
    }
    
    /**
     * Returns false when there is no active network, and otherwise requires it to be both
     * connected and available.
     */
    public boolean checkInternetConnection()  
    {  
        ConnectivityManager conMgr = (ConnectivityManager)mContext.getSystemService(Activity.CONNECTIVITY_SERVICE);  
        NetworkInfo i = conMgr.getActiveNetworkInfo();  
        if (i == null)  
          return false;  			  
        return i.isConnected() && i.isAvailable(); 

    }  

    public void setupUI(SharedPreferences settings){
    	
    	mNonNativeUI = settings.getBoolean("ui_preference", true);
    	
    }
    
    public void setLastViewed(int id){
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putInt("last_preference", id);
    	Log.d("Settings",id+"");
    	editor.commit();
    	// Reads back the committed value so the field matches what was stored.
    	mLastViewed = settings.getInt("last_preference", 1);
        
    }
    
    public int getLastViewed(){
    	return mLastViewed;
    }
}
