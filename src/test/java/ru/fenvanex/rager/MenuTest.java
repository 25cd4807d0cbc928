package ru.fenvanex.rager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

public class MenuTest extends AppTest {

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutDialogLeadsToUpdateAndRate() throws Exception {
        MainScreen main = launch();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.about));
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals(Html.fromHtml(main.getString(R.string.about)).toString(), text(about, R.id.dialogAboutText));

        about.findViewById(R.id.whatNew).performClick();
        assertFalse(about.isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals(Html.fromHtml(main.getString(R.string.update)).toString(), text(update, R.id.dialogText));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.about));
        about.findViewById(R.id.rate).performClick();
        assertFalse(about.isShowing());
        WebMarketScreen market = follow(main, WebMarketScreen.class);
        assertEquals(WebMarketScreen.MARKET_URL + "ru.fenvanex.rager", shadowOf(market.mWebView).getLastLoadedUrl());
    }

    @Test
    public void updateAndSettingsFromTheMenu() throws Exception {
        FavoritesScreen favorites = Robolectric.buildActivity(FavoritesScreen.class).setup().get();
        shadowOf(favorites).clickMenuItem(R.id.update);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Html.fromHtml(favorites.getString(R.string.update)).toString(), text(ShadowDialog.getLatestDialog(), R.id.dialogText));

        shadowOf(favorites).clickMenuItem(R.id.settings);
        Settings settings = follow(favorites, Settings.class);
        ListPreference theme = (ListPreference) settings.findPreference("theme_preference");
        assertEquals("Светлая", theme.getEntries()[0].toString());
        assertEquals("0", theme.getEntryValues()[0].toString());
        assertEquals("1", theme.getEntryValues()[1].toString());
        assertTrue(((CheckBoxPreference) settings.findPreference("ui_preference")).isChecked());
    }

    static int background(AppActivity screen) {
        TypedValue value = new TypedValue();
        screen.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
        return value.data;
    }

    static WebViewRager viewerWith(String theme, boolean buttons) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("theme_preference", theme).putBoolean("ui_preference", buttons).commit();
        return viewer(1, 3, 0);
    }

    @Test
    public void settingsApplyThemeAndViewerButtons() throws Exception {
        launch();
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("theme_preference", null));

        WebViewRager light = viewerWith("0", true);
        assertEquals(Color.WHITE, background(light));
        assertEquals(Color.WHITE, shadowOf(light.mWebView).getBackgroundColor());
        assertEquals(View.VISIBLE, light.findViewById(R.id.forward_button).getVisibility());

        WebViewRager dark = viewerWith("1", false);
        assertEquals(Color.BLACK, background(dark));
        assertEquals(Color.BLACK, shadowOf(dark.mWebView).getBackgroundColor());
        for (int id : new int[] {R.id.back_button, R.id.favor_button, R.id.share_button, R.id.forward_button}) {
            assertEquals(View.GONE, dark.findViewById(id).getVisibility());
        }
        assertTrue(ViewerTest.flung(dark, -300, 0, -2000));
        assertTrue(dark.mWebView.showContextMenu());
    }
}
