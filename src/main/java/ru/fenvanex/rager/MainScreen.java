/*
 * Home screen. On start it opens the database and may clear it, then either restores counters from
 * saved state or fetches new comics in the background through DataGetter behind a progress dialog.
 * When the worker's message arrives, MyHandler runs setParams on the main thread. setParams loads
 * unviewed comics from the database and sets the counter text and the state that decides what the
 * main button does. The buttons open the viewer on new comics, open the viewer on old ones from
 * the last viewed, or open favorites; network actions only show a toast while the disconnected
 * flag is set.
 */
package ru.fenvanex.rager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URL;
import java.util.Vector;

public class MainScreen extends AppActivity {

    /**
     * Main button states: PRESENT opens the viewer, and WAITING fetches again.
     */
    private static final int PRESENT = 0;
    private static final int WAITING = 1;

    private static final String DB = "DB";
    private static final String ID = "id";
    private static final String COUNT = "count";
    private static final String MODE = "mode";
    
    /**
     * Filled by the parser's handler on the worker thread, then replaced in setParams by the
     * database's new comics.
     */
    Vector<Object> mVector;

    RagerDBAdapter db;

    TextView mTextBox;
    Button mRager, mOld,mFavorites;
    URL  link;

    int mStartView = 1, mState, mCount;
    DataGetter mGetter;
    ProgressDialog pd;
    MyHandler mHandler;
    
    boolean mPause = false;
    boolean mWaiting = false;

    public void onCreate(final Bundle savedInstanceState) {
    	
    	// Runs before super.onCreate so the theme is set before the layout inflates.
    	applySettings();
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        mTextBox    = (TextView) findViewById(R.id.counter);
        mRager      = (Button) findViewById(R.id.button);
        mOld        = (Button) findViewById(R.id.buttonOld);
        mFavorites  = (Button) findViewById(R.id.buttonFavorites);

        mVector     = new Vector<Object>();
        mHandler    = new MyHandler();
        
        
        db = new RagerDBAdapter(mContext);
        db.open();
        
        // One-shot: the preference is written back as false at once, so the database is upgraded
        // only on a launch that finds it true.
        if(mNeedUpdate){
        	setNeedToUpdate(!mNeedUpdate);
        	db.upgrade();
        }
        
        // Limits growth: once more than 500 viewed comics are stored, the comics table is dropped.
        if(db.getViewedComicsCount()>500){
        	db.dropComicsTable();
        }

        // On recreation the counters come from the bundle, and setParams rereads the database
        // instead of fetching again.
        if (savedInstanceState != null) {
        	mCount = savedInstanceState.getInt(COUNT);
        	mStartView = savedInstanceState.getInt("startview");
        	mState = savedInstanceState.getInt("state");

        	setParams();
        }
        else {
            getData();
        }

        mRager.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	if(!mDisconnected){
	                switch (mState) {
	                case PRESENT:
	                    Intent intent = new Intent();
	                    intent.setClass(mContext, WebViewRager.class);
	                    intent.putExtra(ID, mStartView); 
	                    intent.putExtra(COUNT, mCount);
	                    startActivity(intent);
	                    break;
	                case WAITING:
	                    getData();
	                    break;
	                default:
	                    break;
	                }
            	}
            	else{
            		showToast(mDisconnectedMsg);
            	}
            }
        });
        mOld.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	if(!mDisconnected){
                	
            		int count = db.getComicsCount();
            		
            		if(count > 0){
	                    Intent intent = new Intent();
	                    intent.setClass(mContext, WebViewRager.class);
	                    
	                    // Resumes at the last viewed id if that comic is still stored, otherwise
	                    // at the first stored one.
	                    if(db.getThatComics(getLastViewed()) != null){
	                    	intent.putExtra("id", getLastViewed());
	                    }
	                    else {
	                    	intent.putExtra("id", getFirstComics());
	                    }
	                    
	                    intent.putExtra(COUNT, count); 
	                    // Mode 2 marks the old-comics path; favorites send 1, and new comics send
	                    // no mode.
	                    intent.putExtra(MODE, 2);
	                    startActivity(intent);
            		}
            		else{
            			CharSequence text = "Комиксов нет";
            			int duration = Toast.LENGTH_SHORT;

            			Toast toast = Toast.makeText(mContext, text, duration);
            			toast.show();
            		}
                }
            	else{
            		showToast(mDisconnectedMsg);
            	}
            }
        });

        mFavorites.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, FavoritesScreen.class);
                
                startActivity(intent);
            }
        });
    }

    /**
     * Walks the list from the end, so rows are inserted in reverse feed order; entries with server
     * id -1 are skipped.
     */
    public void updateData(){
       for(int i = mVector.size()-1; i > -1; i--){
			RagerData cd = (RagerData) mVector.get(i);

			if(cd.getServerID() != -1)
			db.addComics(cd.getSource(), cd.getTitle(), cd.getImg(), cd.getServerID(), 0);
		}
    }

    protected void onSaveInstanceState(Bundle icicle) {
        icicle.putInt("state", mState);
        icicle.putInt(COUNT, mCount);
        icicle.putInt("startview", mStartView);
        
        super.onSaveInstanceState(icicle);
    }

    protected void onDestroy(){
        super.onDestroy();

        // A fetch still running, e.g. on rotation, keeps using the database: its dialog goes now,
        // and MyHandler closes the database when the fetch ends.
        if (pd != null && pd.isShowing())
            pd.dismiss();
        else
            db.close();
        
        Log.d(DB,"CLOSE");
    }

    protected void onResume(){
    	super.onResume();
    	
    	// Refreshes only after a pause, so the first onResume after onCreate does not repeat that
    	// work.
    	if(mPause){
    		setParams();
    		Log.d("onResume","onResume!!");
    		
    		mPause = false;
    	}
    	applySettings();
    }

    protected void onPause(){
    	super.onPause();

    	mPause = true;
    	
    	Log.d("onPause", "paused");
    }

    /**
     * Created on the main thread in onCreate, so handleMessage runs there even though DataGetter
     * sends from its worker.
     */
    class MyHandler extends Handler {
    	public void handleMessage(Message msg){
    		// The dialog is gone only when this screen was destroyed during the fetch.
    		if (!pd.isShowing()) {
    			db.close();
    			return;
    		}
    		setParams();
    		// pd is the dialog opened in getData, which is assigned before the worker starts.
    		pd.dismiss();
    	}
    }
    
    public void setParams(){
    	
    	if(!mDisconnected){
    		mVector  = db.getNewComics();
        	mCount 	 = mVector.size();
        	
        	// With nothing new, the button switches to WAITING so the next tap fetches again.
        	if(mCount < 1) {
        		mTextBox.setText("Пока ничего...");
        		mTextBox.setTextColor(Color.LTGRAY);
            	setState(WAITING);
        	}
        	else{
        		RagerData td = (RagerData) mVector.get(0); 
        		// The viewer starts at the database id of the first new comic.
        		mStartView = (int) td.getID();
        		
	    		mTextBox.setText(mCount + " новых");
	    		mTextBox.setTextColor(Color.GREEN);
	    		setState(PRESENT);
        	}
    	}
    	else{
    		showToast(mDisconnectedMsg);
    	}
    }

    public void setState(int state) {
        mState = state;
    }
    
    public int getLastComics(){
    	
    	// Returns the server id of the record given by getLastID, or -1 when there is none;
    	// DataGetter sends this as its query value.
    	RagerData last = db.getLastID();
    	int serverID;
    	
    	if(last != null){
    		Log.d("GET_SERVER_ID",last.getServerID()+"");
        	serverID =  last.getServerID();
    	}
    	else serverID = -1;
    	
    	return serverID;
    }

    public int getFirstComics(){
    	
    	// Like getLastComics, but returns the local id instead of the server id.
    	RagerData first = db.getFirstID();
    	int i;
    	
    	if(first != null){
    		Log.d("GET_SERVER_ID",first.getID()+"");
        	i =  (int) first.getID();
    	}
    	else i = -1;
    	
    	return i;
    }
    
    public void getData(){
    	if(!mDisconnected){
            mGetter = new DataGetter(this, mHandler);
            // Not cancelable; it stays until MyHandler dismisses it.
            pd = ProgressDialog.show(this, "Загружаю...", "Не поворачивай меня!", true, false);
            // Started after pd is assigned, so the handler finds a dialog to dismiss.
            mGetter.mThread.start();
    	}
    	else{
    		showToast(mDisconnectedMsg);
    	}
    }
    
    public void showToast(String string){
    	CharSequence text = string;
		int duration = Toast.LENGTH_SHORT;

		// Uses this activity as the toast's context.
		Toast toast = Toast.makeText(MainScreen.this, text, duration);
		toast.show();
    }
}
