/*
 * Lists saved favorites from the database by title and date, or shows a message instead when there
 * are none. Tapping a row opens the comic viewer in mode 1 with a 1-based position and the total
 * count. The database stays open for the activity's lifetime and is closed in onDestroy.
 */
package ru.fenvanex.rager;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class FavoritesScreen extends AppActivity {

	private static final String ID = "id";
    private static final String COUNT = "count";
    private static final String MODE = "mode";

	RagerDBAdapter db;
	Cursor mCursor;
	int mCount;
	ListView mList;
	TextView mMsg;

	public void onCreate(Bundle savedInstanceState) {
		// Must precede super.onCreate so the stored theme applies.
		applySettings();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites);	
		mContext = getBaseContext();
		db = new RagerDBAdapter(mContext);
		db.open();
		mList = (ListView) findViewById(R.id.favList);
		mMsg  = (TextView) findViewById(R.id.favMsg);

		mCursor = db.getAllFavorites();
		// The activity manages the cursor's lifecycle along with its own.
		startManagingCursor(mCursor);
		mCount = mCursor.getCount();
		
		if(mCount > 0){
			mMsg.setVisibility(View.GONE);
			String[] columns = new String[] {"title","date"};
		    int[] to = new int[] {R.id.favTitle, R.id.favDate};

		    SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(mContext, R.layout.fav_row, mCursor, columns, to);
			mList.setAdapter(mAdapter);
			
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											
											public void onItemClick(AdapterView<?> item, View view, int id, long arg3) {
										        Intent intent = new Intent();
												intent.setClass(mContext, WebViewRager.class);
												// Adapter positions are 0-based, so the first row is
												// sent as 1.
												intent.putExtra(ID, id+1); 
												intent.putExtra(COUNT, mCount);
												intent.putExtra(MODE, 1);
												
												startActivity(intent);
											}
										});
		}
		else{
			mList.setVisibility(View.GONE);
		}

	}

	protected void onDestroy(){
		super.onDestroy();

		db.close();
	}

}
