/*
 * Types into one field of the odds converter at a time and checks that the American, decimal,
 * fractional, probability and winnings fields are all rewritten from it, with a default stake of
 * 100. assertFields reads every derived field in one go, so a case also shows which fields were
 * cleared. The last case checks that inputs come back after a theme restart but not on a plain
 * launch.
 */
package com.talrotor.oddscalculator;

import static com.talrotor.oddscalculator.Screens.text;
import static com.talrotor.oddscalculator.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConverterActivityTest {
    private ConverterActivity activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(ConverterActivity.class).setup().get();
    }

    private void assertFields(String american, String decimal, String first, String second,
                              String probability, String winnings) {
        assertEquals(american, text(activity, R.id.americanOdds));
        assertEquals(decimal, text(activity, R.id.decimalOdds));
        assertEquals(first, text(activity, R.id.britishOddsFirst));
        assertEquals(second, text(activity, R.id.britishOddsSecond));
        assertEquals(probability, text(activity, R.id.probability));
        assertEquals(winnings, text(activity, R.id.winningValue));
    }

    /**
     * American 150 is decimal 1 + 150 / 100 = 2.5, fraction 3/2, probability 1 / 2.5 = 40 percent
     * and winnings 100 × 2.5 = 250.
     */
    @Test
    public void typingAmericanOddsRewritesTheOtherFields() {
        assertEquals("100", text(activity, R.id.bettingValue));
        type(activity, R.id.americanOdds, "150");
        assertFields("150", "2.5", "3", "2", "40", "250");
    }

    /**
     * -200 is 1 + 100 / 200 = 1.5, fraction 1/2, 1 / 1.5 = 66.67 percent and 150 back.
     */
    @Test
    public void negativeAmericanOdds() {
        type(activity, R.id.americanOdds, "-200");
        assertFields("-200", "1.5", "1", "2", "66.67", "150");
    }

    /**
     * 2.01 gives the unreduced fraction 101/100 and American 101; 1.1 lies below 2, so American is
     * -100 / 0.1 = -1000.
     */
    @Test
    public void decimalOdds() {
        type(activity, R.id.decimalOdds, "3.5");
        assertFields("250", "3.5", "5", "2", "28.57", "350");
        type(activity, R.id.decimalOdds, "2.01");
        assertFields("101", "2.01", "101", "100", "49.75", "201");
        type(activity, R.id.decimalOdds, "1.1");
        assertFields("-1000", "1.1", "1", "10", "90.91", "110");
    }

    /**
     * 23/10 is decimal 3.3 and American 230, and 1 / 3.3 shows as 30.3 percent.
     */
    @Test
    public void fractionalOdds() {
        type(activity, R.id.britishOddsFirst, "5");
        type(activity, R.id.britishOddsSecond, "2");
        assertFields("250", "3.5", "5", "2", "28.57", "350");
        type(activity, R.id.britishOddsFirst, "23");
        type(activity, R.id.britishOddsSecond, "10");
        assertFields("230", "3.3", "23", "10", "30.3", "330");
    }

    /**
     * 20 percent is decimal 100 / 20 = 5 and fraction 4/1. 75 percent is above fifty, so it gives
     * 1.33, fraction 1/3 and American -300.
     */
    @Test
    public void probabilityOnBothSidesOfFifty() {
        type(activity, R.id.probability, "20");
        assertFields("400", "5", "4", "1", "20", "500");
        type(activity, R.id.probability, "75");
        assertFields("-300", "1.33", "1", "3", "75", "133");
    }

    @Test
    public void stakeRecomputesTheWinnings() {
        type(activity, R.id.decimalOdds, "2.5");
        type(activity, R.id.bettingValue, "50");
        assertEquals("125", text(activity, R.id.winningValue));
        type(activity, R.id.bettingValue, "");
        assertEquals("", text(activity, R.id.winningValue));
    }

    /**
     * An American value between -100 and 100 stays as typed and clears every other field, while a
     * 0 in the American or decimal field is itself cleared. Probabilities of 0 and 100 stay and
     * clear the rest.
     */
    @Test
    public void invalidInputClearsTheDerivedFields() {
        type(activity, R.id.americanOdds, "150");
        type(activity, R.id.americanOdds, "");
        assertFields("", "", "", "", "", "");

        type(activity, R.id.decimalOdds, "2.5");
        type(activity, R.id.americanOdds, "50");
        assertFields("50", "", "", "", "", "");

        type(activity, R.id.americanOdds, "0");
        assertEquals("", text(activity, R.id.americanOdds));
        type(activity, R.id.decimalOdds, "0");
        assertEquals("", text(activity, R.id.decimalOdds));

        type(activity, R.id.decimalOdds, "2.5");
        type(activity, R.id.probability, "0");
        assertFields("", "", "", "", "0", "");
        type(activity, R.id.decimalOdds, "2.5");
        type(activity, R.id.probability, "100");
        assertFields("", "", "", "", "100", "");
    }

    /**
     * The restart intent brings back the stake 50 and American 150, so the winnings are 50 × 2.5 =
     * 125. A later launch without that intent shows the default stake and empty fields and keeps
     * running.
     */
    @Test
    public void themeSwitchRestoresTheInputsOnce() {
        type(activity, R.id.bettingValue, "50");
        type(activity, R.id.americanOdds, "150");
        Screens.choose(activity, R.id.ChangeTheme);
        Intent restart = shadowOf(activity).getNextStartedActivity();

        activity = Robolectric.buildActivity(ConverterActivity.class, restart).setup().get();
        assertEquals(R.style.AppThemeWhite, activity.getThemeResId());
        assertEquals("50", text(activity, R.id.bettingValue));
        assertFields("150", "2.5", "3", "2", "40", "125");

        activity = Robolectric.buildActivity(ConverterActivity.class).setup().get();
        assertEquals("100", text(activity, R.id.bettingValue));
        assertFields("", "", "", "", "", "");
        assertFalse(activity.isFinishing());
    }
}
