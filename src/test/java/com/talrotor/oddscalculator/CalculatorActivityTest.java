/*
 * Drives the parlay calculator under Robolectric as a user would: it types a stake and odds into
 * list rows, switches the odds format, and adds or deletes games, then reads the winnings field.
 * Rows are reached through their view holders, so each helper settles the main looper first to let
 * the list lay out. State kept across a theme restart or a rotation is checked by rebuilding the
 * activity from the restart intent or through the controller.
 */
package com.talrotor.oddscalculator;

import static com.talrotor.oddscalculator.Screens.settle;
import static com.talrotor.oddscalculator.Screens.text;
import static com.talrotor.oddscalculator.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import app.odds.OddViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {
    /**
     * Kept so the rotation case can recreate the activity through the same controller.
     */
    private ActivityController<CalculatorActivity> controller;
    private CalculatorActivity activity;

    @Before
    public void open() {
        controller = Robolectric.buildActivity(CalculatorActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Settles before the lookup because a holder exists for a position only after the list has
     * laid out.
     */
    private OddViewHolder row(int position) {
        RecyclerView list = activity.findViewById(R.id.oddsList);
        settle();
        return (OddViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private void typeOdd(int position, String value) {
        row(position).oddValue.setText(value);
        settle();
    }

    /**
     * Column 0 reads game names and any other column reads the odd values, for every game the
     * activity holds.
     */
    private List<String> shown(int column) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < activity.getOdds().size(); i++) {
            OddViewHolder holder = row(i);
            texts.add((column == 0 ? holder.oddGame : holder.oddValue).getText().toString());
        }
        return texts;
    }

    /**
     * Selects the spinner entry whose text equals name; with no match the selection stays as it
     * was.
     */
    private void format(String name) {
        Spinner spinner = activity.findViewById(R.id.spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(name)) spinner.setSelection(i);
        }
        settle();
    }

    private String winnings() {
        return text(activity, R.id.winningValue2);
    }

    /**
     * Stake 10 with odds 2.5 and 1.5 gives 10 × 2.5 × 1.5 = 37.5, and a third game at 2 doubles it
     * to 75. Deleting the first row leaves 10 × 1.5 × 2 = 30, and the names stay Game2 and Game3
     * rather than being renumbered.
     */
    @Test
    public void stakeTimesEveryOddGivesTheWinnings() {
        assertEquals(Arrays.asList("Game1", "Game2"), shown(0));
        type(activity, R.id.bettingValue2, "10");
        typeOdd(0, "2.5");
        typeOdd(1, "1.5");
        assertEquals("37.5", winnings());

        activity.findViewById(R.id.addGame).performClick();
        typeOdd(2, "2");
        assertEquals(Arrays.asList("Game1", "Game2", "Game3"), shown(0));
        assertEquals("75", winnings());

        row(0).deleteButton.performClick();
        settle();
        assertEquals(Arrays.asList("Game2", "Game3"), shown(0));
        assertEquals(Arrays.asList("1.5", "2"), shown(1));
        assertEquals("30", winnings());
    }

    @Test
    public void renamingAGameIsKept() {
        row(1).oddGame.setText("Final");
        assertEquals("Final", activity.getOdds().get(1).game);
    }

    /**
     * Each format rewrites the typed decimals while the winnings stay 37.5. 2.5 becomes 3/2 and
     * 150, and 1.5 becomes 1/2 and -100 / 0.5 = -200. Going through American before Fractional
     * still lands on 3/2, and 2.01 gives the unreduced 101/100.
     */
    @Test
    public void formatChangesConvertTheTypedValues() {
        type(activity, R.id.bettingValue2, "10");
        typeOdd(0, "2.5");
        typeOdd(1, "1.5");
        format("Fractional");
        assertEquals(Arrays.asList("3/2", "1/2"), shown(1));
        assertEquals("37.5", winnings());
        format("American");
        assertEquals(Arrays.asList("150", "-200"), shown(1));
        assertEquals("37.5", winnings());
        format("Decimal");
        assertEquals(Arrays.asList("2.5", "1.5"), shown(1));
        assertEquals("37.5", winnings());

        format("American");
        format("Fractional");
        assertEquals(Arrays.asList("3/2", "1/2"), shown(1));
        format("Decimal");
        assertEquals(Arrays.asList("2.5", "1.5"), shown(1));
        assertEquals("37.5", winnings());

        typeOdd(0, "2.01");
        format("Fractional");
        assertEquals("101/100", shown(1).get(0));
    }

    /**
     * In Fractional an empty odd shows a lone slash, and text without a slash is put back to it.
     * Only the first row's 3/2, which is decimal 2.5, counts, giving 10 × 2.5 = 25.
     */
    @Test
    public void fractionalValuesKeepTheirSlash() {
        type(activity, R.id.bettingValue2, "10");
        format("Fractional");
        assertEquals(Arrays.asList("/", "/"), shown(1));
        typeOdd(0, "3");
        assertEquals("/", shown(1).get(0));
        typeOdd(0, "3/2");
        assertEquals("25", winnings());
    }

    /**
     * The unreadable odd adds nothing, so 10 × 2.5 = 25 stays; an empty stake empties the
     * winnings.
     */
    @Test
    public void badInputLeavesOrClearsTheWinnings() {
        type(activity, R.id.bettingValue2, "10");
        typeOdd(0, "2.5");
        typeOdd(1, "x");
        assertEquals("25", winnings());
        type(activity, R.id.bettingValue2, "");
        assertEquals("", winnings());
    }

    /**
     * The activity built from the restart intent has the white theme and the same three games,
     * with only the first odd typed, now shown as American 150.
     */
    @Test
    public void themeSwitchKeepsTheGamesAndTheFormat() {
        type(activity, R.id.bettingValue2, "10");
        typeOdd(0, "2.5");
        activity.findViewById(R.id.addGame).performClick();
        format("American");
        Screens.choose(activity, R.id.ChangeTheme);
        Intent restart = shadowOf(activity).getNextStartedActivity();

        activity = Robolectric.buildActivity(CalculatorActivity.class, restart).setup().get();
        assertEquals(R.style.AppThemeWhite, activity.getThemeResId());
        assertEquals(Arrays.asList("Game1", "Game2", "Game3"), shown(0));
        assertEquals(Arrays.asList("150", "", ""), shown(1));
        assertEquals("American", ((Spinner) activity.findViewById(R.id.spinner)).getSelectedItem());
    }

    /**
     * recreate keeps the games, the American format and 2.5 shown as 150, with no theme intent
     * involved.
     */
    @Test
    public void rotationKeepsTheGamesAndTheFormat() {
        typeOdd(0, "2.5");
        activity.findViewById(R.id.addGame).performClick();
        format("American");
        activity = controller.recreate().get();
        assertEquals(Arrays.asList("Game1", "Game2", "Game3"), shown(0));
        assertEquals(Arrays.asList("150", "", ""), shown(1));
        assertEquals("American", ((Spinner) activity.findViewById(R.id.spinner)).getSelectedItem());
    }
}
