/*
 * Builds each of the three screens and checks its options menu: the navigation items, the theme
 * switch and the rate item. SCREENS and ITEMS are matched by index, so ITEMS[i] is the item that
 * leads to SCREENS.get(i).
 */
package com.talrotor.oddscalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {
    private static final List<Class<? extends Activity>> SCREENS =
        Arrays.asList(ConverterActivity.class, CalculatorActivity.class, SureBetActivity.class);
    private static final int[] ITEMS = {R.id.GoToConverter, R.id.GoToCalculator, R.id.GoToSureBet};

    /**
     * A new activity is built for each pair because choosing an item finishes the activity it was
     * chosen on. An item is enabled only when it leads to another screen.
     */
    @Test
    public void eachScreenOffersTheOtherTwo() {
        for (int screen = 0; screen < SCREENS.size(); screen++) {
            for (int target = 0; target < SCREENS.size(); target++) {
                Activity activity = Robolectric.buildActivity(SCREENS.get(screen)).setup().get();
                Menu menu = Screens.menu(activity);
                assertEquals(screen + " -> " + target, screen != target, menu.findItem(ITEMS[target]).isEnabled());
                if (screen == target) continue;
                Screens.choose(activity, ITEMS[target]);
                Intent started = shadowOf(activity).getNextStartedActivity();
                assertEquals(SCREENS.get(target).getName(), started.getComponent().getClassName());
                assertTrue(activity.isFinishing());
            }
        }
    }

    /**
     * Checks the theme item's checked state, then rebuilds the same class from the intent the
     * switch started and expects it to carry the other theme.
     */
    private static Activity switchTheme(Activity activity, boolean checkedBefore, int themeAfter) {
        assertEquals(checkedBefore, Screens.menu(activity).findItem(R.id.ChangeTheme).isChecked());
        Screens.choose(activity, R.id.ChangeTheme);
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getClass().getName(), restart.getComponent().getClassName());
        Activity restarted = Robolectric.buildActivity(activity.getClass(), restart).setup().get();
        assertEquals(themeAfter, restarted.getThemeResId());
        return restarted;
    }

    /**
     * Each screen starts dark with the item checked, turns white with it unchecked, then goes back
     * to dark and checked.
     */
    @Test
    public void themeSwitchRestartsEachScreenInTheOtherTheme() {
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            assertEquals(R.style.AppThemeDark, activity.getThemeResId());
            activity = switchTheme(activity, true, R.style.AppThemeWhite);
            activity = switchTheme(activity, false, R.style.AppThemeDark);
            assertEquals(true, Screens.menu(activity).findItem(R.id.ChangeTheme).isChecked());
        }
    }

    /**
     * Counts lines logged under the ReviewManager tag, one per launched review flow. Logs add up
     * across screens, which is why each screen compares against a before count.
     */
    private static int launches() {
        return ShadowLog.getLogsForTag("ReviewManager").size();
    }

    /**
     * Only create runs here. The first choice, made before settling, launches nothing; once the
     * looper has delivered the review request's answer, the next choice launches exactly one
     * review.
     */
    @Test
    public void rateLaunchesTheReviewOnceTheRequestAnswered() {
        for (Class<? extends Activity> screen : SCREENS) {
            int before = launches();
            Activity activity = Robolectric.buildActivity(screen).create().get();
            activity.onOptionsItemSelected(Screens.menu(activity).findItem(R.id.rateMe));
            assertEquals(screen.getSimpleName(), before, launches());
            Screens.settle();
            Screens.choose(activity, R.id.rateMe);
            assertEquals(screen.getSimpleName(), before + 1, launches());
        }
    }
}
