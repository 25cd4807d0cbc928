/*
 * Tests the options menu and the screens it leads to. It checks the about dialog's text and its
 * buttons that swap it for the update dialog or open the store page. It also checks the settings
 * screen's defaults and how its theme and buttons preferences change a viewer opened afterwards.
 */
package ru.fenvanex.rager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MenuTest extends AppTest {

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void menuOpensAboutUpdateAndSettings() throws Exception {
        MainScreen main = launch();
        // clickMenuItem runs the activity's item handler just as a tap on the menu would, so the
        // about dialog is then the latest one.
        shadowOf(main).clickMenuItem(R.id.about);
        Dialog about = ShadowDialog.getLatestDialog();
        // The dialog shows the string resource rendered as HTML, so the expected text passes
        // through Html.fromHtml too.
        assertEquals(Html.fromHtml(main.getString(R.string.about)).toString(), text(about, R.id.dialogAboutText));
        // whatNew has to dismiss the about dialog before showing the update dialog.
        about.findViewById(R.id.whatNew).performClick();
        assertFalse(about.isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals(Html.fromHtml(main.getString(R.string.update)).toString(), text(update, R.id.dialogText));

        update.dismiss();
        // The update item shows the very Dialog object that was dismissed, so the update dialog is
        // kept and reused.
        shadowOf(main).clickMenuItem(R.id.update);
        assertTrue(update.isShowing());
        shadowOf(main).clickMenuItem(R.id.settings);
        follow(main, Settings.class);
    }

    @Test
    public void rateOpensStorePage() throws Exception {
        MainScreen main = launch();
        shadowOf(main).clickMenuItem(R.id.about);
        Dialog about = ShadowDialog.getLatestDialog();
        about.findViewById(R.id.rate).performClick();
        assertFalse(about.isShowing());
        WebMarketScreen market = follow(main, WebMarketScreen.class);
        // The store URL is MARKET_URL followed by the app's package name.
        assertEquals(WebMarketScreen.MARKET_URL + "ru.fenvanex.rager", shadowOf(market.mWebView).getLastLoadedUrl());
    }

    /**
     * Resolves colorBackground through the screen's current theme, following references, so it
     * gives the colour the theme actually applies.
     */
    static int background(AppActivity screen) {
        TypedValue value = new TypedValue();
        screen.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
        return value.data;
    }

    static WebViewRager openViewer(MainScreen main) {
        main.findViewById(R.id.button).performClick();
        return follow(main, WebViewRager.class);
    }

    @Test
    public void settingsChooseThemeAndViewerButtons() throws Exception {
        MainScreen main = launch();
        // By default the dark theme is chosen (value "1") and the viewer buttons are on; entry 0,
        // "Светлая", is the light theme.
        assertEquals(Color.BLACK, background(main));
        shadowOf(main).clickMenuItem(R.id.settings);
        Settings settings = follow(main, Settings.class);
        ListPreference theme = (ListPreference) settings.findPreference("theme_preference");
        assertEquals("Светлая", theme.getEntries()[0].toString());
        assertEquals("1", theme.getValue());
        CheckBoxPreference buttons = (CheckBoxPreference) settings.findPreference("ui_preference");
        assertTrue(buttons.isChecked());

        // Each preference change is checked on a viewer opened after it.
        theme.setValue("0");
        WebViewRager light = openViewer(main);
        assertEquals(Color.WHITE, background(light));
        assertEquals(Color.WHITE, shadowOf(light.mWebView).getBackgroundColor());
        assertEquals(View.VISIBLE, light.findViewById(R.id.forward_button).getVisibility());

        theme.setValue("1");
        // With the buttons preference off, all four viewer buttons are GONE. A fling still moves
        // to another comic and the WebView's context menu still opens, so the actions stay
        // reachable.
        buttons.setChecked(false);
        WebViewRager dark = openViewer(main);
        assertEquals(Color.BLACK, background(dark));
        assertEquals(Color.BLACK, shadowOf(dark.mWebView).getBackgroundColor());
        for (int id : new int[] {R.id.back_button, R.id.favor_button, R.id.share_button, R.id.forward_button}) {
            assertEquals(View.GONE, dark.findViewById(id).getVisibility());
        }
        assertTrue(ViewerTest.flung(dark, -300, 0, -2000));
        assertTrue(dark.mWebView.showContextMenu());
    }
}
