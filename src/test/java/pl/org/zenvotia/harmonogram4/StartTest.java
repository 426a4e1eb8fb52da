/*
 * Launches whatever activity the manifest marks as launcher, prints its month screen, then
 * switches it to January 2025 and checks the header and several day rows. The static screen helper
 * turns the month screen into plain text. The other test classes reuse it, so its line format is
 * what their assertions compare against.
 */
package pl.org.zenvotia.harmonogram4;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher does and prints the month screen; the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsTheMonthOfFourSquads() throws Exception {
        // Asking the package manager for the launch intent means the test follows the manifest
        // instead of naming an activity class; setup() then runs create, start and resume.
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // This first print shows the screen as it opens and is not asserted.
        System.out.println(screen(activity));

        // January 2025, TYPE 0 (1111W2222W3333WW) from the default start dates 5, 9, 13 and 17 October 2010
        ((TextView) activity.findViewById(R.id.year)).setText("2025");
        ((Spinner) activity.findViewById(R.id.months)).setSelection(0);
        // Idling the main looper runs any work posted by the year and spinner changes before the
        // list is read.
        shadowOf(activity.getMainLooper()).idle();
        String shown = screen(activity);
        System.out.println(shown);
        String[] lines = shown.split("\n");
        assertEquals("Styczeń 2025", lines[0]);
        assertEquals("| | A B C D", lines[1]);
        assertEquals(33, lines.length);
        // A day row is the day number, the weekday, then one cell per visible squad column, with
        // "-" where that squad is free.
        assertEquals("1 Śr 1 - 3 2", lines[2]);
        assertEquals("4 So 2 1 3 -", lines[5]);
        assertEquals("8 Śr - 2 1 3", lines[9]);
    }

    /** Month, year, header and one line a day, as the month screen shows them. */
    static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder();
        sb.append(((Spinner) activity.findViewById(R.id.months)).getSelectedItem()).append(' ')
                .append(((TextView) activity.findViewById(R.id.year)).getText()).append('\n');
        LinearLayout header = activity.findViewById(R.id.header_group);
        // The first two header children always print as "|" whatever they hold, which gives the "|
        // | A B C D" form; the rest print their text.
        for (int i = 0; i < header.getChildCount(); i++)
            sb.append(i == 0 ? "" : " ").append(i < 2 ? "|" : ((TextView) header.getChildAt(i)).getText());
        ListView lv = activity.findViewById(R.id.listadni);
        // Each row is built fresh with getView(i, null, lv), so the text does not depend on which
        // rows the ListView has laid out.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            sb.append('\n');
            // Cells missing from the row layout or not VISIBLE are skipped, so a hidden E column
            // or an empty squad or note cell drops out and the line length follows the current
            // settings.
            for (int id : new int[]{R.id.r_day, R.id.r_wday, R.id.r_A, R.id.r_B, R.id.r_C, R.id.r_D, R.id.r_E, R.id.r_squad, R.id.r_note}) {
                TextView tv = row.findViewById(id);
                if (tv != null && tv.getVisibility() == View.VISIBLE)
                    sb.append(id == R.id.r_day ? "" : " ").append(tv.getText());
            }
        }
        return sb.toString();
    }
}
