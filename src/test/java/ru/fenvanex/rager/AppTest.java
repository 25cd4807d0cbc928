/*
 * Base class for the Robolectric tests. Before each test it copies the shipped feed data to a temp
 * file and starts a FeedServer on that file, which points the JVM's HTTP proxy at itself so the
 * app's requests reach it. The server stops after each test. The server rereads the file on every
 * request, so tests write to mData to change what later fetches return. The static helpers launch
 * screens and wait on the background threads the screens expose, mGetter.mThread and mLoader.t.
 * They then drain the main looper so queued results apply, and they can cut the network to test
 * offline paths.
 */
package ru.fenvanex.rager;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import feed.FeedServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the feed stand-in on a copy of its data file, and launches screens as the app does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Tests append to or truncate this temp copy, and the shipped DATA file is left as it is.
     */
    Path mData;
    FeedServer mFeed;

    @Before
    public void startFeed() throws Exception {
        mData = Files.createTempFile("items", ".txt");
        // REPLACE_EXISTING is needed because createTempFile has already made the empty file, and a
        // plain copy onto it would throw FileAlreadyExistsException.
        Files.copy(FeedServer.DATA, mData, StandardCopyOption.REPLACE_EXISTING);
        mFeed = FeedServer.start(mData);
    }

    @After
    public void stopFeed() {
        mFeed.stop();
    }

    /** Launches the home screen and waits for its first fetch. */
    MainScreen launch() throws Exception {
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        awaitFetch(main);
        return main;
    }

    static void awaitFetch(MainScreen main) throws Exception {
        // The join waits 10 s at most, so a stuck fetch makes later assertions fail instead of
        // hanging the run. idle() then runs whatever the thread queued on the main looper before
        // anything is checked.
        main.mGetter.mThread.join(10000);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void offline() {
        Context app = RuntimeEnvironment.getApplication();
        // ConnectivityManager then reports no active network, and screens built after this call
        // are expected to show the disconnected toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Opens the screen that an activity has just started, with the intent it started it with. */
    static <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> screen) {
        // getNextStartedActivity consumes the intent, so repeated calls take started screens in
        // order. The class check fails fast if the wrong screen was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The extras are the ones the screens pass: the tests use mode 0 for new comics, 1 for
     * favorites and 2 for old comics.
     */
    static WebViewRager viewer(int id, int count, int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewRager.class)
                .putExtra("id", id).putExtra("count", count).putExtra("mode", mode);
        return Robolectric.buildActivity(WebViewRager.class, intent).setup().get();
    }

    /** What the viewer's WebView shows now. */
    static String shown(WebViewRager viewer) {
        // The viewer renders through loadDataWithBaseURL, so the tests look for an image URL
        // inside this HTML.
        return shadowOf(viewer.mWebView).getLastLoadDataWithBaseURL().data;
    }

    static void awaitImage(WebViewRager viewer) throws Exception {
        viewer.mLoader.t.join(10000);
        idle();
    }

    /**
     * These are the links the data file holds; FeedServer serves /rager/img/N.png from its img
     * folder.
     */
    static String image(int serverId) {
        return "http://comics.example/rager/img/" + serverId + ".png";
    }
}
