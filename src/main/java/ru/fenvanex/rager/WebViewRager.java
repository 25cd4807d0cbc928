/*
 * Shows one comic image at a time in a WebView, read from a local database in one of three modes:
 * new comics, favorites or old comics. onCreate takes the position, count and mode from saved
 * state or the launching intent, opens the database, sets the browsing bounds, loads the record,
 * marks it viewed outside favorites and renders its image as a small HTML page. Back and forward
 * move mID within those bounds, each step blanking the page, reloading the record and rendering
 * again. Share and favorite start an ImageLoader download under a progress dialog, and
 * ShareHandler or SaveHandler finishes the job from the shared fields mLoader, data, pd, share and
 * CurrentDate.
 */
package ru.fenvanex.rager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WebViewRager extends AppActivity implements View.OnClickListener
{
	/**
	 * Bundle keys for the saved position; the start and end bounds use literal keys instead.
	 */
	private static final String ID = "id";
	private static final String COUNT = "count";
	private static final String MODE = "mode";
	public WebView mWebView;
	Bitmap thumb;

	RagerData data;
	/**
	 * Mode values compared against the intent's "mode" extra; any other value leaves mMode at
	 * VIEWER.
	 */
	private static final int VIEWER = 0;
	private static final int FAV_VIEWER = 1;
	private static final int OLD_VIEWER = 2;

	/**
	 * mID is the current record index; in FAV_VIEWER it indexes favorites, otherwise comics.
	 */
	int mID = 0;
	int mCount = 0;
	/**
	 * Inclusive upper bound for showNextComics.
	 */
	int mEnd;
	/**
	 * Position the session opened at; stepping back below it shows comics already seen.
	 */
	int mStart;
	/**
	 * Lowest index showPrevComics may reach; recomputed in onCreate, so it is not saved with the
	 * instance state.
	 */
	int mDBStart = 1;

	Handler mShareHandler;
	Handler mSaveHandler;

	int mMode = VIEWER;
	Intent share;
	RagerDBAdapter db;
	RelativeLayout mLayout;
	GestureDetector gestureScanner;
	ImageLoader mLoader;
	String mUrl;
	String mFile;
	String CurrentDate;
	ProgressDialog pd;

	View mZoomContainer;

	/**
	 * Arms the one-time "already seen" toast in showPrevComics; it is re-armed whenever the user
	 * goes back to mStart or later.
	 */
	boolean mOldFlag = true;

	Button mBack;
	Button mForward;
	Button mShare;
	Button mFav;

	static String USER_AGENT = "RageR App Mozilla/5.0 (Linux; U; Android; ru-ru;) AppleWebKit";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Called before super.onCreate so the inherited settings are applied before the window is
		// built.
		applySettings();
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or the request
		// throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);

		setContentView(R.layout.web_view);
		// Must follow setContentView, since it looks up the buttons in the inflated layout.
		nonNativeUI();

		mLayout = (RelativeLayout) findViewById(R.id.rel_main);

		mShareHandler = new ShareHandler();
		mSaveHandler = new SaveHandler();

		gestureScanner = new GestureDetector(new CustomGestureDetector(this));

		if (savedInstanceState != null)
		{
			mID = savedInstanceState.getInt(ID);
			mCount = savedInstanceState.getInt(COUNT);
			mStart = savedInstanceState.getInt("start");
			mEnd = savedInstanceState.getInt("end");
			mMode = savedInstanceState.getInt(MODE);
		}
		else
		{
			Bundle extras = getIntent().getExtras();
			mID = extras.getInt("id");
			mCount = extras.getInt("count");
			mStart = mID;
			if (extras.getInt("mode") == FAV_VIEWER)
				mMode = FAV_VIEWER;
			else if (extras.getInt("mode") == OLD_VIEWER)
				mMode = OLD_VIEWER;

			// In FAV_VIEWER mode the last index is the count itself; otherwise the range is mCount
			// items starting at mID, so id 10 with count 3 ends at 12 (OLD_VIEWER's is set below).
			if (mMode == FAV_VIEWER)
				mEnd = mCount;
			else
				mEnd = mID + mCount - 1;
		}

		db = new RagerDBAdapter(this);
		// The adapter stays open for the activity's lifetime and is closed in onDestroy.
		db.open();

		// The lower bound for showPrevComics: favorites are numbered from 1, comics start at the
		// first stored row.
		mDBStart = mMode == FAV_VIEWER ? 1 : getFirstComics();
		// Old comics end at the newest stored comic.
		if (mMode == OLD_VIEWER)
			mEnd = (int) db.getLastID().getID();
		// Loads data for mID; showComics below needs it, so this must come first.
		getComicsToShow();
		if (mMode != FAV_VIEWER)
			updateViewedState();

		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setUserAgentString(USER_AGENT);

		String ua = mWebView.getSettings().getUserAgentString();
		Log.d("USER AGENT", ua);

		showComics();

		mWebView.setWebViewClient(new SimpleWebViewClient());

		final Activity rager = this;
		mWebView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int progress)
			{
				rager.setTitle("Загружаю...");
				// Window progress runs from 0 to 10000, so a WebView progress of 50 becomes 5000,
				// half the bar.
				rager.setProgress(progress * 100);
				if (progress == 100)
				{
					rager.setTitle(R.string.app_name);
				}
			}
		});

		registerForContextMenu(mWebView);

		setupTheme();
	}

	@Override
	protected void onSaveInstanceState(Bundle icicle)
	{
		// Saving the range and mode lets onCreate take the restore branch and skip the intent
		// extras.
		icicle.putInt(ID, mID);
		icicle.putInt(COUNT, mCount);
		icicle.putInt("start", mStart);
		icicle.putInt("end", mEnd);
		icicle.putInt(MODE, mMode);

		super.onSaveInstanceState(icicle);
	}

	public String setSrc(String url)
	{
		// The URL is HTML-escaped so a quote in it cannot end the src attribute; a null URL gives
		// an empty src. width=100% fits the image to the wide viewport.
		return "<html>" + "<img src=" + "\"" + TextUtils.htmlEncode(url == null ? "" : url) + "\" width=\"100%\" >" + "</html>";
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// A share or favorite download may outlive this screen, e.g. on rotation: its dialog goes
		// now, and its handler, finding the dialog gone, leaves this screen alone.
		if (pd != null)
			pd.dismiss();
		db.close();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Repeated on every resume so the background follows the current inherited theme value.
		setupTheme();
	}

	public void showToast(String string)
	{
		CharSequence text = string;
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(this, text, duration);
		toast.show();
	}

	public void updateViewedState()
	{
		// Flags the comic at mID as viewed; favorites never call this.
		db.updateComics(mID, 1);
	}

	public void getComicsToShow()
	{
		if (mMode == FAV_VIEWER)
			data = db.getThatFav(mID);
		else
			data = db.getThatComics(mID);
	}

	public void showComics()
	{
		if (mMode == OLD_VIEWER)
			setLastViewed(mID);

		// mUrl is what share and favorite downloads fetch, so it must track the shown record.
		mUrl = data.getImg();

		if (!mDisconnected)
		{
			if (mMode == FAV_VIEWER)
			{
				// A favorite with a saved file that still exists loads from disk; otherwise it
				// falls back to the remote URL.
				mFile = getSavedImage(data.getFile());

				if (mFile != null)
					mWebView.loadDataWithBaseURL(null, setSrc("file://" + mFile), "text/html", "UTF-8", null);
				else
					mWebView.loadDataWithBaseURL(null, setSrc(mUrl), "text/html", "UTF-8", null);
			}
			else
				mWebView.loadDataWithBaseURL(null, setSrc(mUrl), "text/html", "UTF-8", null);
		}
		else
		{
			// Offline: favorites can still be shown from the saved file
			if (mMode == FAV_VIEWER)
			{
				mFile = getSavedImage(data.getFile());
				if (mFile != null)
					mWebView.loadDataWithBaseURL(null, setSrc("file://" + mFile), "text/html", "UTF-8", null);
				else
				{
					showBlank();
					showToast("Вы удалили картинку, а интернет не работает :(");
				}
			}
			else
			{
				showBlank();
				showToast(mDisconnectedMsg);
			}
		}
	}

	public void showBlank()
	{
		mUrl = data.getImg();
		// Clears the previous image while the next record loads. The mUrl set here comes from the
		// old data during navigation; showComics then overwrites it.
		mWebView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
	}

	public int getFirstComics()
	{
		RagerData temp;
		// Stays -1 when the database has no first row.
		int id = -1;

		temp = db.getFirstID();

		if (temp != null)
		{
			Log.d("GET_SERVER_ID", "" + temp.getID());
			id = (int) temp.getID();
		}

		return id;

	}

	public void showNextComics()
	{
		mID++;

		// With mID 10 and count 3, mEnd is 12: stepping from 11 to 12 shows the last comic with an
		// end toast; stepping from 12 clamps back to 12 without reloading.
		if (mID < mEnd)
		{

			showBlank();
			getComicsToShow();
			if (mMode != FAV_VIEWER)
				updateViewedState();
			showComics();
		}
		else if (mID == mEnd)
		{
			showBlank();
			getComicsToShow();

			if (mMode != FAV_VIEWER)
			{
				updateViewedState();
				showToast("Новые закончились. Нужно подождать, пока обновятся сайты");
			}
			else
				showToast("Закончились");

			showComics();
		}
		else if (mID > mEnd)
		{
			mID = mEnd;
			if (mMode == FAV_VIEWER)
				showToast("Закончились");
		}
	}

	public void showPrevComics()
	{
		mID--;

		// With mStart 10 and mDBStart 3, going back to 9 shows the "already seen" toast once, 8 to
		// 4 show silently, 3 is shown as the first row, and a step to 2 clamps back to 3.
		if (mID >= mStart)
		{
			showBlank();
			if (mMode != FAV_VIEWER)
				mOldFlag = true;
			getComicsToShow();
			showComics();
		}
		else if (mID > mDBStart && mID <= mStart)
		{
			showBlank();
			if (mMode != FAV_VIEWER && mOldFlag)
			{
				showToast("Эти вы уже видели");
				mOldFlag = false;
			}
			getComicsToShow();
			showComics();
		}
		else if (mID == mDBStart)
		{
			showBlank();
			getComicsToShow();
			showComics();

		}
		else if (mID < mDBStart)
		{
			mID = mDBStart;
			showToast("Там ничего нет");
		}

	}

	public void toFavorites()
	{
		// A true result from checkFavorite starts the save; false only shows the "already added"
		// toast.
		if (db.checkFavorite(data.getServerID()))
		{
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
			// Kept in a field so SaveHandler stores the same date that went into the file name,
			// e.g. server id 42 gives "42_" plus today's dd.MM.yyyy plus ".jpeg".
			CurrentDate = sdf.format(new Date());
			String fileName = String.valueOf(data.getServerID()) + "_" + CurrentDate + ".jpeg";
			getImageToSave(fileName);
		}
		else
			showToast("Уже добавляли");
	}

	public void share()
	{
		if (!mDisconnected)
		{
			share = new Intent(Intent.ACTION_SEND);
			share.setType("image/jpeg");
			getImageToShare();
			// ShareHandler dismisses this dialog when the download reports back.
			pd = ProgressDialog.show(WebViewRager.this, "", "Секундочку...", true, false);
		}
		else
			showToast(mDisconnectedMsg);
	}

	@Override
	public boolean onTouchEvent(MotionEvent me)
	{
		return gestureScanner.onTouchEvent(me) || super.onTouchEvent(me);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e)
	{
		super.dispatchTouchEvent(e);
		// The normal dispatch runs first so the WebView still scrolls and zooms, then the gesture
		// detector sees the same event, and its result is what gets returned.
		return gestureScanner.onTouchEvent(e);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// Favorites get the short menu; onContextItemSelected handles only the favorite and share
		// items and passes any other item to the base class.
		if (mMode != FAV_VIEWER)
			getMenuInflater().inflate(R.menu.context_menu, menu);
		else
			getMenuInflater().inflate(R.menu.context_menu_short, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.doFavorite:
				toFavorites();
				return true;
			case R.id.doShare:
				share();
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	private class SimpleWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Every link opens inside this WebView; returning true tells the WebView the load was
			// already handled.
			view.loadUrl(url);

			return true;
		}
	}

	public void setupTheme()
	{
		Log.d("setupTheme", "done");

		if (mTheme.equals("0"))
			mWebView.setBackgroundColor(Color.WHITE);
		else if (mTheme.equals("1"))
			mWebView.setBackgroundColor(Color.BLACK);

	}

	/**
	 * Runs when the share download finishes; it relies on share, pd and mLoader being set by
	 * share() and getImageToShare(). A failed download shares nothing.
	 */
	class ShareHandler extends Handler
	{
		@Override
		public void handleMessage(Message m)
		{
			if (!pd.isShowing())
				return;
			pd.dismiss();
			// A null file means the download failed.
			if (mLoader.file == null)
			{
				showToast("Не удалось загрузить картинку");
				return;
			}
			// The chooser gets the cached image as the stream and the comic title as text.
			share.putExtra(Intent.EXTRA_STREAM, Uri.parse(mLoader.getFilePath()));
			share.putExtra(Intent.EXTRA_TEXT, data.getTitle());
			startActivity(Intent.createChooser(share, getString(R.string.app_name)));

		}
	}

	public void getImageToShare()
	{
		mLoader = new ImageLoader(mShareHandler);
		// Shares always download to the fixed name cache.jpeg, unlike the per-comic names used for
		// favorites.
		mLoader.downloadImage(mUrl, "cache.jpeg");
	}

	/**
	 * Runs when the favorite download finishes and records the saved file's absolute path in the
	 * database along with the date used in the file name. A failed download stores nothing.
	 */
	class SaveHandler extends Handler
	{
		@Override
		public void handleMessage(Message m)
		{
			if (!pd.isShowing())
				return;
			pd.dismiss();
			if (mLoader.file == null)
			{
				showToast("Не удалось загрузить картинку");
				return;
			}
			// Stores the absolute path, which showComics later checks through getSavedImage.
			db.addFavorite(data.getTitle(), data.getImg(), CurrentDate, data.getServerID(), mLoader.getAbsFilePath());
			showToast("Добавил в избранное");
		}
	}

	public void getImageToSave(String fileName)
	{
		// The dialog is shown before the download starts so SaveHandler finds it showing when the
		// result arrives.
		pd = ProgressDialog.show(WebViewRager.this, "", "Секундочку...", true, false);
		// Replaces mLoader, so both handlers read the most recently started loader.
		mLoader = new ImageLoader(mSaveHandler);
		mLoader.downloadImage(mUrl, fileName);
	}

	public String getSavedImage(String path)
	{
		// Returns the path only if the file still exists on disk; null makes showComics use the
		// URL or a blank page.
		if (path != null)
		{
			File tempFile = new File(path);

			if (tempFile.exists())
			{
				Log.d("getSavedImage", "Loading:  " + path);
				return path;
			}
			else
			{
				Log.d("getSavedImage", "not exist: " + path);
				return null;
			}
		}
		else
			return null;
	}

	public void nonNativeUI()
	{
		mBack = (Button) findViewById(R.id.back_button);
		mForward = (Button) findViewById(R.id.forward_button);
		mShare = (Button) findViewById(R.id.share_button);
		mFav = (Button) findViewById(R.id.favor_button);

		// Without the non-native UI the buttons are hidden and actions come only from the context
		// menu.
		if (mNonNativeUI)
		{
			mFav.setOnClickListener(this);
			mShare.setOnClickListener(this);
			mForward.setOnClickListener(this);
			mBack.setOnClickListener(this);
		}
		else
		{
			mFav.setVisibility(View.GONE);
			mShare.setVisibility(View.GONE);
			mForward.setVisibility(View.GONE);
			mBack.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back_button:
				showPrevComics();
				break;
			case R.id.favor_button:
				toFavorites();
				break;
			case R.id.share_button:
				share();
				break;
			case R.id.forward_button:
				showNextComics();
				break;
		}

	}
}
