/*
 * Tests the home screen against the feed server. They check the button labels and the counter's
 * text and colour after the first fetch, and that a later fetch stores only items newer than those
 * held. They also cover the schema migration and the favorites file column, a rotation in the
 * middle of a fetch, and the main and old buttons with an empty feed or no network. By the
 * assertions, the shipped data file holds three items with server ids 1 to 3, and the first is
 * titled "Первый". Each test starts on a fresh database, and every screen launched within one test
 * shares it.
 */
package ru.fenvanex.rager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.widget.Button;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

    /**
     * Reads the counter TextView, which shows the number of new comics or a no-news message.
     */
    static String counter(MainScreen main) {
        return ((TextView) main.findViewById(R.id.counter)).getText().toString();
    }

    @Test
    public void startShowsHomeScreen() throws Exception {
        MainScreen main = launch();
        assertEquals("RageR", ((Button) main.findViewById(R.id.button)).getText().toString());
        assertEquals(main.getString(R.string.oldButton), ((Button) main.findViewById(R.id.buttonOld)).getText().toString());
        assertEquals(main.getString(R.string.favButton), ((Button) main.findViewById(R.id.buttonFavorites)).getText().toString());
        // All three fetched items are still unviewed, so the counter reads three and turns green;
        // with nothing new it is light grey instead.
        assertEquals("3 новых", counter(main));
        assertEquals(Color.GREEN, ((TextView) main.findViewById(R.id.counter)).getCurrentTextColor());
    }

    @Test
    public void fetchStoresItemsThenOnlyNewerOnes() throws Exception {
        MainScreen main = launch();
        // Local id 1 holds server id 1 with the first item's title and image link.
        RagerData first = main.db.getThatComics(1);
        assertEquals("Первый", first.getTitle());
        assertEquals(image(1), first.getImg());
        assertEquals(1, first.getServerID());
        assertEquals(3, main.getLastComics());

        // Appends a fourth tab-separated line with server id 4. The source field " 2 " keeps its
        // spaces, because FeedServer writes that field into the XML unchanged.
        Files.write(mData, "4\t 2 \tЧетвёртый\thttp://comics.example/rager/img/1.png\n".getBytes("UTF-8"), StandardOpenOption.APPEND);
        // The second screen shares the database with the first, so ending with 4 rows rather than
        // 7 shows that the second fetch stored only the newer item. The counter rises to 4 because
        // none has been viewed.
        MainScreen again = launch();
        assertEquals("4 новых", counter(again));
        assertEquals(4, again.db.getComicsCount());
        assertEquals(4, again.db.getThatComics(4).getServerID());
    }

    @Test
    public void firstLaunchMigratesFavoritesAndDropsViewedComicsOverLimit() throws Exception {
        // Opening the adapter creates the current schema first, so the raw handle can then take
        // the file column away.
        RagerDBAdapter db = new RagerDBAdapter(RuntimeEnvironment.getApplication()).open();
        // As an install from before the file column left it.
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("rager").getPath(), null, 0);
        raw.execSQL("ALTER TABLE favorites DROP COLUMN file");
        raw.close();
        // Fills in 501 comics with the last argument 1; the 0 used by seed() marks unviewed rows.
        for (int i = 1; i <= 501; i++) db.addComics(1, "old", image(1), i, 1);
        // Launching runs the migration. With the viewed rows dropped, the fetch stores all three
        // feed items again.
        MainScreen main = launch();
        // Viewed ones are gone, so the fetch asked for everything again.
        assertEquals(3, main.db.getComicsCount());
        // The insert with a file path succeeds only if the migration has put the file column back.
        assertTrue(main.db.addFavorite("t", image(1), "01.01.2026", 1, "/f.jpeg"));
    }

    @Test
    public void favoritesKeepFileColumnWhenCreatedMigratedAgainOrDropped() {
        RagerDBAdapter db = new RagerDBAdapter(RuntimeEnvironment.getApplication()).open();
        assertTrue(db.addFavorite("a", image(1), "01.01.2026", 1, "/a.jpeg"));
        assertEquals("/a.jpeg", db.getThatFav(1).getFile());
        db.upgrade();
        db.dropFavoritesTable();
        assertEquals(0, db.getFavoritesCount());
        assertTrue(db.addFavorite("b", image(2), "01.01.2026", 2, "/b.jpeg"));
    }

    @Test
    public void rotationDuringFetchLeavesNoDialogAndKeepsItsComics() throws Exception {
        // create() alone starts the fetch but doesn't resume the screen. The test joins the fetch
        // thread and recreates the activity before idling, so the queued result arrives after the
        // first instance is gone.
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class).create();
        MainScreen main = controller.get();
        main.mGetter.mThread.join(10000);
        MainScreen rotated = controller.recreate().get();
        idle();
        // The first instance's progress dialog must be closed, and the rotated screen still shows
        // the stored comics.
        assertFalse(main.pd.isShowing());
        assertEquals("3 новых", counter(rotated));
    }

    @Test
    public void mainButtonFetchesAgainWithoutNewsAndToastsOffline() throws Exception {
        // An empty data file makes the feed return an empty <rager> document.
        Files.write(mData, new byte[0]);
        MainScreen main = launch();
        assertEquals("Пока ничего...", counter(main));
        assertEquals(Color.LTGRAY, ((TextView) main.findViewById(R.id.counter)).getCurrentTextColor());
        DataGetter before = main.mGetter;
        // With no news the main button starts a new DataGetter, seen through the changed
        // reference. Even after that fetch ends, no viewer is started.
        main.findViewById(R.id.button).performClick();
        assertNotSame(before, main.mGetter);
        awaitFetch(main);
        assertNull(shadowOf(main).getNextStartedActivity());

        offline();
        // The screen is built after going offline, so the main button finds no network and only
        // shows a toast.
        MainScreen cut = Robolectric.buildActivity(MainScreen.class).setup().get();
        cut.findViewById(R.id.button).performClick();
        assertEquals(cut.getString(R.string.disconnected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oldButtonResumesAtLastViewedOrFirstStored() throws Exception {
        MainScreen main = launch();
        // Last viewed 2 goes into the "id" extra. "count" carries the 3 stored comics, and mode 2
        // marks the old-comics viewer.
        main.setLastViewed(2);
        main.findViewById(R.id.buttonOld).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("id", 0));
        assertEquals(3, intent.getIntExtra("count", 0));
        assertEquals(2, intent.getIntExtra("mode", 0));

        // 99 is past every stored comic, so the button falls back to id 1, the first stored one.
        main.setLastViewed(99);
        main.findViewById(R.id.buttonOld).performClick();
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("id", 0));
    }

    @Test
    public void oldButtonWithoutComicsOrOffline() throws Exception {
        // With nothing stored, the old button shows a toast and starts no screen.
        Files.write(mData, new byte[0]);
        MainScreen main = launch();
        main.findViewById(R.id.buttonOld).performClick();
        assertEquals("Комиксов нет", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        offline();
        MainScreen cut = Robolectric.buildActivity(MainScreen.class).setup().get();
        cut.findViewById(R.id.buttonOld).performClick();
        assertEquals(cut.getString(R.string.disconnected), ShadowToast.getTextOfLatestToast());
    }
}
