package ru.fenvanex.rager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import feed.FeedServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the feed stand-in on a copy of its data file, and launches screens as the app does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    Path mData;
    FeedServer mFeed;

    @Before
    public void startFeed() throws Exception {
        mData = Files.createTempFile("items", ".txt");
        Files.copy(FeedServer.DATA, mData, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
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
        main.mGetter.mDataGetter.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
