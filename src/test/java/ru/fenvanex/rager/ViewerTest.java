/*
 * Tests WebViewRager in its three modes (0 new, 1 favorites, 2 old), the favorites list screen,
 * and the fling thresholds of CustomGestureDetector. Some tests go through the home screen after a
 * real fetch. Others seed the database and build the viewer with chosen extras, which checks
 * bounds and toasts without the feed. Image downloads for favorites and sharing run on the
 * viewer's mLoader thread, and the tests wait for it before checking toasts, files and rows.
 */
package ru.fenvanex.rager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import feed.FeedServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class ViewerTest extends AppTest {

    /**
     * Sends a whole swipe at y 400 through the activity's dispatchTouchEvent, the way a real one
     * arrives. Two moves split the path into thirds over 30 ms, giving the detector points to
     * measure speed from.
     */
    static void fling(WebViewRager viewer, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        viewer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
        viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX * 2 + toX) / 3, 400, 0));
        viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX * 2) / 3, 400, 0));
        viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, 400, 0));
    }

    /** The home screen after its fetch, and the viewer that its main button opens. */
    WebViewRager openNewComics() throws Exception {
        MainScreen main = launch();
        main.findViewById(R.id.button).performClick();
        return follow(main, WebViewRager.class);
    }

    @Test
    public void viewerShowsComicsMarksThemViewedAndMovesByButtonsAndFling() throws Exception {
        WebViewRager viewer = openNewComics();
        // Opening shows comic 1 and marks it viewed, so 2 of the 3 new comics remain.
        assertTrue(shown(viewer).contains(image(1)));
        assertEquals(2, viewer.db.getNewComics().size());

        viewer.findViewById(R.id.forward_button).performClick();
        assertTrue(shown(viewer).contains(image(2)));
        // A right-to-left swipe moves forward. Reaching comic 3 uses up the new ones, which brings
        // the toast and leaves 0 new; the swipe back and the back button then step down again.
        fling(viewer, 600, 100);
        assertTrue(shown(viewer).contains(image(3)));
        assertEquals("Новые закончились. Нужно подождать, пока обновятся сайты", ShadowToast.getTextOfLatestToast());
        assertEquals(0, viewer.db.getNewComics().size());
        fling(viewer, 100, 600);
        assertTrue(shown(viewer).contains(image(2)));
        viewer.findViewById(R.id.back_button).performClick();
        assertTrue(shown(viewer).contains(image(1)));
    }

    @Test
    public void oldComicsViewerRemembersLastViewedAndEndsAtNewestStored() throws Exception {
        MainScreen main = launch();
        // The old-comics viewer opens at last viewed 3. Next stays on 3 because it is the newest
        // stored, and stepping back to 2 saves 2 as last viewed.
        main.setLastViewed(3);
        main.findViewById(R.id.buttonOld).performClick();
        WebViewRager viewer = follow(main, WebViewRager.class);
        assertTrue(shown(viewer).contains(image(3)));
        viewer.showNextComics();
        assertEquals(3, viewer.mID);
        viewer.showPrevComics();
        assertTrue(shown(viewer).contains(image(2)));
        assertEquals(2, viewer.getLastViewed());
    }

    @Test
    public void addToFavoritesSavesImageAndStoresItOnce() throws Exception {
        WebViewRager viewer = openNewComics();
        viewer.findViewById(R.id.favor_button).performClick();
        awaitImage(viewer);
        assertEquals("Добавил в избранное", ShadowToast.getTextOfLatestToast());
        String date = new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(new Date());
        // The file is named from the server id and the current date: server id 1 added today gives
        // RageR/1_<dd.MM.yyyy>.jpeg.
        File saved = new File(Environment.getExternalStorageDirectory(), "RageR/1_" + date + ".jpeg");
        // The saved length equals the served PNG's, so the downloaded bytes are written unchanged
        // despite the .jpeg name.
        assertEquals(Files.readAllBytes(FeedServer.DATA.resolveSibling("img/1.png")).length, saved.length());
        RagerData fav = viewer.db.getThatFav(1);
        assertEquals("Первый", fav.getTitle());
        assertEquals(image(1), fav.getImg());
        assertEquals(saved.getAbsolutePath(), fav.getFile());

        // The context-menu route to favorites finds the comic already stored and keeps a single
        // row.
        viewer.onContextItemSelected(new RoboMenuItem(R.id.doFavorite));
        assertEquals("Уже добавляли", ShadowToast.getTextOfLatestToast());
        assertEquals(1, viewer.db.getFavoritesCount());
    }

    @Test
    public void failedOrOrphanedDownloadAddsAndSharesNothing() throws Exception {
        // Comic 2 points at image 9, a download this test expects to fail; both favoriting and
        // sharing it must end in nothing.
        seed(1, 0).addComics(1, "c2", image(9), 9, 0);
        WebViewRager viewer = viewer(2, 1, 0);
        viewer.toFavorites();
        awaitImage(viewer);
        assertEquals("Не удалось загрузить картинку", ShadowToast.getTextOfLatestToast());
        viewer.share();
        awaitImage(viewer);
        assertEquals(null, shadowOf(viewer).getNextStartedActivity());

        ActivityController<WebViewRager> controller = Robolectric.buildActivity(WebViewRager.class,
                new Intent(viewer, WebViewRager.class).putExtra("id", 1).putExtra("count", 1)).setup();
        WebViewRager rotating = controller.get();
        rotating.toFavorites();
        rotating.mLoader.t.join(10000);
        controller.recreate();
        idle();
        // The old instance's dialog is closed and the late result adds no favorite.
        assertFalse(rotating.pd.isShowing());
        assertEquals(0, viewer.db.getFavoritesCount());
    }

    @Test
    public void shareSendsSavedImageWithTitle() throws Exception {
        WebViewRager viewer = openNewComics();
        viewer.onContextItemSelected(new RoboMenuItem(R.id.doShare));
        awaitImage(viewer);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals("Первый", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        File cache = new File(Environment.getExternalStorageDirectory(), "RageR/cache.jpeg");
        assertEquals("file://" + cache.getAbsolutePath(), stream.toString());
        assertTrue(cache.length() > 0);
    }

    @Test
    public void favoritesScreenListsFavoritesAndOpensThem() throws Exception {
        MainScreen main = launch();
        main.findViewById(R.id.buttonFavorites).performClick();
        // With no favorites, the screen shows its message and hides the list.
        FavoritesScreen empty = follow(main, FavoritesScreen.class);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.favMsg).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.favList).getVisibility());

        main.findViewById(R.id.button).performClick();
        WebViewRager viewer = follow(main, WebViewRager.class);
        viewer.toFavorites();
        awaitImage(viewer);
        main.findViewById(R.id.buttonFavorites).performClick();
        FavoritesScreen favorites = follow(main, FavoritesScreen.class);
        ListView list = (ListView) favorites.findViewById(R.id.favList);
        // populateItems makes the ListView build its rows, so getChildAt(0) has a row to read.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("Первый", ((TextView) row.findViewById(R.id.favTitle)).getText().toString());
        // The row's date is the viewer's CurrentDate, the date stored when the favorite was added.
        assertEquals(viewer.CurrentDate, ((TextView) row.findViewById(R.id.favDate)).getText().toString());

        shadowOf(list).performItemClick(0);
        // peek leaves the intent in place so follow() can still consume it.
        Intent intent = shadowOf(favorites).peekNextStartedActivity();
        assertEquals(1, intent.getIntExtra("mode", 0));
        WebViewRager fav = follow(favorites, WebViewRager.class);
        String file = fav.db.getThatFav(1).getFile();
        assertTrue(shown(fav).contains("file://" + file));

        // With the file deleted, the viewer falls back to the remote image. Offline, it shows a
        // blank page and a toast, and the favorite is removed from the database.
        new File(file).delete();
        assertTrue(shown(viewer(1, 1, 1)).contains(image(1)));
        offline();
        WebViewRager cut = viewer(1, 1, 1);
        assertEquals("", shown(cut));
        assertEquals("Вы удалили картинку, а интернет не работает :(", ShadowToast.getTextOfLatestToast());
        assertFalse(cut.db.checkFavorite(1));
    }

    /**
     * Comic and favorite i both get server id i and image i. Comics use the last argument 0 and
     * favorites get no file; the adapter is returned so more rows can be added.
     */
    static RagerDBAdapter seed(int comics, int favorites) {
        RagerDBAdapter db = new RagerDBAdapter(RuntimeEnvironment.getApplication()).open();
        for (int i = 1; i <= comics; i++) db.addComics(1, "c" + i, image(i), i, 0);
        for (int i = 1; i <= favorites; i++) db.addFavorite("f" + i, image(i), "01.01.2026", i, null);
        return db;
    }

    @Test
    public void viewerBoundsAndToastsInEachMode() {
        seed(3, 2);
        // With id 3 and count 1, only comic 3 is new. Next stays on it, and the first step back
        // leaves the new range, so "Эти вы уже видели" appears once. The step after that shows
        // comic 1 with no toast, and a step before 1 stays there with "Там ничего нет".
        WebViewRager fresh = viewer(3, 1, 0);
        fresh.showNextComics();
        assertEquals(3, fresh.mID);
        fresh.showPrevComics();
        assertEquals("Эти вы уже видели", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        fresh.showPrevComics();
        assertTrue(shown(fresh).contains(image(1)));
        assertEquals(0, ShadowToast.shownToastCount());
        fresh.showPrevComics();
        assertEquals(1, fresh.mID);
        assertEquals("Там ничего нет", ShadowToast.getTextOfLatestToast());

        // In old mode, next from the newest stored comic stays on 3 and keeps showing its image.
        WebViewRager old = viewer(3, 3, 2);
        old.showNextComics();
        assertEquals(3, old.mID);
        assertTrue(shown(old).contains(image(3)));

        // In favorites mode, next past the last favorite toasts "Закончились". Two steps back end
        // on favorite 1 with the same start-of-list toast as the other modes.
        WebViewRager fav = viewer(2, 2, 1);
        fav.showNextComics();
        assertEquals(2, fav.mID);
        assertEquals("Закончились", ShadowToast.getTextOfLatestToast());
        fav.showPrevComics();
        fav.showPrevComics();
        assertEquals(1, fav.mID);
        assertEquals("Там ничего нет", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favoritesViewerReachesFirstFavoriteWithoutComics() {
        // Favorites mode steps back to favorite 1 even with no comics stored at all.
        seed(0, 2);
        WebViewRager fav = viewer(2, 2, 1);
        fav.showPrevComics();
        assertTrue(shown(fav).contains(image(1)));
        fav.showPrevComics();
        assertEquals(1, fav.mID);
        assertEquals("Там ничего нет", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Calls onFling directly with a down at (500, 400) and an up moved by dx and dy, reporting
     * whether the viewer's position changed.
     */
    static boolean flung(WebViewRager viewer, float dx, float dy, float velocity) {
        int before = viewer.mID;
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 400, 0);
        MotionEvent up = MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 500 + dx, 400 + dy, 0);
        new CustomGestureDetector(viewer).onFling(down, up, velocity, 0);
        return viewer.mID != before;
    }

    @Test
    public void flingNeedsDistanceSpeedAndLittleDrift() {
        seed(3, 0);
        WebViewRager viewer = viewer(2, 2, 0);
        assertFalse(flung(viewer, -140, 0, -2000));
        assertFalse(flung(viewer, -300, 0, -1050));
        assertFalse(flung(viewer, -300, 251, -2000));
        assertTrue(flung(viewer, -141, 250, -1051));
        assertEquals(3, viewer.mID);
        assertTrue(flung(viewer, 141, 0, 1051));
        assertEquals(2, viewer.mID);
    }

    @Test
    public void offlineViewerShowsBlankAndRefusesShareAndFling() {
        seed(3, 0);
        offline();
        WebViewRager viewer = viewer(1, 3, 0);
        assertEquals("", shown(viewer));
        assertEquals(viewer.getString(R.string.disconnected), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        viewer.findViewById(R.id.share_button).performClick();
        assertEquals(viewer.getString(R.string.disconnected), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(viewer).getNextStartedActivity());
        assertFalse(flung(viewer, -300, 0, -2000));
    }
}
