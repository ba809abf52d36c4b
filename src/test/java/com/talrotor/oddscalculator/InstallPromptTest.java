/*
 * Counts openings of the converter screen by building fresh activities, and checks that the
 * install prompt dialog, found by its fragment tag, appears on the fifth. The "appInfo"
 * preferences hold the opening counter and the dontshow flag, and they persist across the
 * activities built in one case, so each opening continues the count.
 */
package com.talrotor.oddscalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.Window;

import app.odds.InstallPromptDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallPromptTest {
    private ConverterActivity activity;

    private InstallPromptDialog open() {
        activity = Robolectric.buildActivity(ConverterActivity.class).setup().get();
        return (InstallPromptDialog) activity.getSupportFragmentManager().findFragmentByTag("MyCustomFragment");
    }

    /**
     * Openings one to four must not show the prompt.
     */
    private InstallPromptDialog openFiveTimes() {
        for (int i = 1; i < 5; i++) assertNull("opening " + i, open());
        InstallPromptDialog dialog = open();
        assertNotNull(dialog);
        return dialog;
    }

    private static int appInfo(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("appInfo", Context.MODE_PRIVATE).getInt(key, 0);
    }

    /**
     * Each button is expected to dismiss the dialog, which also removes its fragment.
     */
    private void press(InstallPromptDialog dialog, int buttonId) {
        dialog.getDialog().findViewById(buttonId).performClick();
        Screens.settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("MyCustomFragment"));
    }

    /**
     * The counter reads 0 once the prompt has shown and 1 after the next opening, so counting
     * restarts from the prompt.
     */
    @Test
    public void fifthOpeningShowsThePrompt() {
        InstallPromptDialog dialog = openFiveTimes();
        assertEquals(0, appInfo("counter"));
        assertNull(open());
        assertEquals(1, appInfo("counter"));
        press(dialog, R.id.remind);
    }

    /**
     * dontshow is stored as 1, and six further openings never bring the prompt back.
     */
    @Test
    public void dontShowStopsThePrompt() {
        press(openFiveTimes(), R.id.dontShow);
        assertEquals(1, appInfo("dontshow"));
        for (int i = 0; i < 6; i++) assertNull(open());
    }

    @Test
    public void installOpensTheStorePage() {
        press(openFiveTimes(), R.id.install);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("play.google.com", store.getData().getHost());
    }

    /**
     * Under the default dark theme the window uses the black rounded background and spans 85
     * percent of the screen width, cast down to int. With idTheme 0 stored in the theme
     * preferences, the next prompt uses the plain rounded background.
     */
    @Test
    public void windowFollowsTheThemeAndIsMostOfTheScreenWide() {
        Window window = openFiveTimes().getDialog().getWindow();
        assertEquals(R.drawable.round_corner_black,
            shadowOf(window.getDecorView().getBackground()).getCreatedFromResId());
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals((int) (screenWidth * 0.85), window.getAttributes().width);

        RuntimeEnvironment.getApplication().getSharedPreferences("theme", Context.MODE_PRIVATE)
            .edit().putInt("idTheme", 0).commit();
        window = openFiveTimes().getDialog().getWindow();
        assertEquals(R.drawable.round_corner,
            shadowOf(window.getDecorView().getBackground()).getCreatedFromResId());
    }
}
