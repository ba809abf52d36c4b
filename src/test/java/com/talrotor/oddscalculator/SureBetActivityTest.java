/*
 * Fills the sure-bet screen with an amount and two to four odds, then checks the stake per
 * outcome, the return, the profit percent and the sure or not-sure message. The outcome-count
 * spinner swaps the fragment that holds the odds fields: positions 0, 1 and 2 give two, three and
 * four outcomes. The type spinner chooses decimal, American or fractional odds. ODDS[i] and
 * STAKES[i] belong to the same outcome.
 */
package com.talrotor.oddscalculator;

import static com.talrotor.oddscalculator.Screens.settle;
import static com.talrotor.oddscalculator.Screens.text;
import static com.talrotor.oddscalculator.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import app.odds.OddsFragment;
import app.odds.SureBetFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SureBetActivityTest {
    private static final int[] ODDS = {R.id.sureOdds1, R.id.sureOdds2, R.id.sureOdds3, R.id.sureOdds4};
    private static final int[] STAKES = {R.id.betVal1, R.id.betVal2, R.id.betVal3, R.id.betVal4};
    private SureBetActivity activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(SureBetActivity.class).setup().get();
    }

    private void pick(int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        settle();
    }

    private Fragment fragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentOdds);
    }

    private void enter(String amount, String... odds) {
        type(activity, R.id.bettingAmount, amount);
        for (int i = 0; i < odds.length; i++) type(activity, ODDS[i], odds[i]);
    }

    /**
     * A sure result must show in green and a not-sure one in red.
     */
    private void assertResult(String back, String percent, boolean sure, String... stakes) {
        for (int i = 0; i < stakes.length; i++) assertEquals(stakes[i], text(activity, STAKES[i]));
        assertEquals(back, text(activity, R.id.winningAmount));
        assertEquals(percent, text(activity, R.id.percent));
        EditText display = activity.findViewById(R.id.display);
        assertEquals(activity.getString(sure ? R.string.BetSure : R.string.NotBetSure), display.getText().toString());
        assertEquals(sure ? Color.GREEN : Color.RED, display.getCurrentTextColor());
    }

    private void assertCleared(int outcomes) {
        for (int i = 0; i < outcomes; i++) assertEquals("", text(activity, STAKES[i]));
        assertEquals("", text(activity, R.id.winningAmount));
    }

    /**
     * 1/2.5 + 1/1.8 = 0.9556, so the stakes are 100 × 0.4 / 0.9556 = 41.86 and 58.139, cut to
     * 58.13. The return 104.63 equals 58.13 × 1.8, and the percent is its excess over 100.
     */
    @Test
    public void twoOutcomesSplitTheAmount() {
        assertTrue(fragment() instanceof Odds2Fragment);
        enter("100", "2.5", "1.8");
        assertResult("104.63", "4.63", true, "41.86", "58.13");
    }

    /**
     * The shares 1/2 + 1/3 + 1/6 add to exactly 1. Stakes cut to 50, 33.33 and 16.66 then make the
     * return 16.66 × 6 = 99.96, a loss of 0.04, so the bet is not sure.
     */
    @Test
    public void threeOutcomes() {
        pick(R.id.spinner_odd_no, 1);
        assertTrue(fragment() instanceof SureBetFragment);
        enter("100", "2", "3", "6");
        assertResult("99.96", "-0.04", false, "50", "33.33", "16.66");
    }

    /**
     * Four odds of 5 take 25 each and return 25 × 5 = 125, 25 percent up.
     */
    @Test
    public void fourOutcomes() {
        pick(R.id.spinner_odd_no, 2);
        assertTrue(fragment() instanceof OddsFragment);
        enter("100", "5", "5", "5", "5");
        assertResult("125", "25", true, "25", "25", "25", "25");
    }

    /**
     * 150 and -200 are decimal 2.5 and 1.5, with shares adding to 1.0667, stakes 37.50 and 62.50,
     * and 93.75 back. -200 and two 200s are 1.5, 3 and 3, giving 75 back. -100 is decimal 2, so
     * with three 500s the shares add to 1 and truncation again leaves 99.96.
     */
    @Test
    public void americanOdds() {
        pick(R.id.spinner_odd_type, 1);
        enter("100", "150", "-200");
        assertResult("93.75", "-6.25", false, "37.50", "62.50");
        pick(R.id.spinner_odd_no, 1);
        enter("100", "-200", "200", "200");
        assertResult("75", "-25", false, "50", "25", "25");
        pick(R.id.spinner_odd_no, 2);
        enter("100", "-100", "500", "500", "500");
        assertResult("99.96", "-0.04", false, "50", "16.66", "16.66", "16.66");
    }

    /**
     * In Fractional every odds field starts as a lone slash and is put back to it when typed text
     * has none. Four 3/2s give shares of 1.6. 4/5 is 1.8, so the pair 3/2 and 4/5 repeats the
     * two-outcome decimal case, and clearing the amount leaves the odds as typed.
     */
    @Test
    public void fractionalOdds() {
        pick(R.id.spinner_odd_no, 2);
        pick(R.id.spinner_odd_type, 2);
        for (int id : ODDS) assertEquals("/", text(activity, id));
        enter("100", "3/2", "3/2", "3/2", "3/2");
        assertResult("62.50", "-37.50", false, "25", "25", "25", "25");
        type(activity, R.id.sureOdds2, "3");
        assertEquals("/", text(activity, R.id.sureOdds2));

        pick(R.id.spinner_odd_no, 0);
        enter("100", "3/2", "4/5");
        assertResult("104.63", "4.63", true, "41.86", "58.13");
        type(activity, R.id.bettingAmount, "");
        assertEquals("3/2", text(activity, R.id.sureOdds1));
        type(activity, R.id.bettingAmount, "100");
        type(activity, R.id.sureOdds1, "3");
        assertEquals("/", text(activity, R.id.sureOdds1));

        pick(R.id.spinner_odd_no, 1);
        enter("100", "1/2", "2/1", "2/1");
        assertResult("75", "-25", false, "50", "25", "25");
        type(activity, R.id.sureOdds3, "3");
        assertEquals("/", text(activity, R.id.sureOdds3));
    }

    /**
     * For two, three and four outcomes, an odd of 1 or an unreadable amount empties every stake
     * and the return.
     */
    @Test
    public void badInputClearsTheStakesAndTheReturn() {
        for (int outcomes = 0; outcomes < 3; outcomes++) {
            pick(R.id.spinner_odd_no, outcomes);
            String[] odds = {"2", "3", "6", "4"};
            enter("100", java.util.Arrays.copyOf(odds, outcomes + 2));
            type(activity, R.id.sureOdds2, "1");
            assertCleared(outcomes + 2);
            enter("100", java.util.Arrays.copyOf(odds, outcomes + 2));
            type(activity, R.id.bettingAmount, "x");
            assertCleared(outcomes + 2);
        }
    }

    /**
     * Both spinner choices survive into a newly built activity. Reset swaps in a new fragment of
     * the same kind, empties the amount and puts the slashes back.
     */
    @Test
    public void choicesAreSavedAndResetRebuilds() {
        pick(R.id.spinner_odd_no, 2);
        pick(R.id.spinner_odd_type, 2);
        activity = Robolectric.buildActivity(SureBetActivity.class).setup().get();
        assertEquals(2, ((Spinner) activity.findViewById(R.id.spinner_odd_no)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) activity.findViewById(R.id.spinner_odd_type)).getSelectedItemPosition());
        assertTrue(fragment() instanceof OddsFragment);
        assertEquals("/", text(activity, R.id.sureOdds4));

        Fragment before = fragment();
        type(activity, R.id.bettingAmount, "100");
        activity.findViewById(R.id.reset).performClick();
        settle();
        assertNotSame(before, fragment());
        assertTrue(fragment() instanceof OddsFragment);
        assertEquals("", text(activity, R.id.bettingAmount));
        assertEquals("/", text(activity, R.id.sureOdds1));
    }
}
