/*
 * Drives the holidays screen under Robolectric through two scenarios. In the first, the main
 * screen's drawer starts it for a result and the listed holidays are checked for two years. A
 * clicked holiday then sends its year and zero-based month back to the main screen, which shows
 * that month. In the second, an own holiday is created in the editor activity, appears in both
 * lists and in the month screen's colours, is renamed through the same editor, and is deleted from
 * the context menu after a confirmation dialog. The helpers at the end read rows as "MM-DD name"
 * and step the year with the arrow buttons.
 */
package pl.org.zenvotia.harmonogram4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Job 9: the Holidays screen, from the drawer, with own holidays added, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class HolidaysTest {

    @Test
    public void drawerOpensHolidaysAndPickedHolidayShowsItsMonth() {
        Harmonogram4 main = Robolectric.buildActivity(Harmonogram4.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.item_holidays, 0);
        // The drawer item must start the screen for a result; a plain start would leave this null
        // and the next line would throw.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Holidays.class.getName(), started.intent.getComponent().getClassName());

        // Built from the very intent the main screen sent, so any extras it carries reach the
        // holidays screen; with no year chosen the screen opens on the current year.
        Holidays hol = Robolectric.buildActivity(Holidays.class, started.intent).setup().get();
        assertEquals(Integer.toString(Calendar.getInstance().get(Calendar.YEAR)), yearOf(hol));
        showYear(hol, 2024);
        List<String> y2024 = rows(hol, R.id.hol_list);
        // Easter-based holidays follow the year: 2024 Easter 31 March, Corpus Christi 30 May
        assertTrue(y2024.contains("03-31 " + hol.getString(R.string.hol_wielkanoc)));
        assertTrue(y2024.contains("05-30 " + hol.getString(R.string.hol_bozecialo)));
        showYear(hol, 2025);
        List<String> y2025 = rows(hol, R.id.hol_list);
        // 13 rows for 2025 while no own holidays exist; the first is New Year's Day, because the
        // list is sorted.
        assertEquals(13, y2025.size());
        assertEquals("01-01 " + hol.getString(R.string.hol_nowyrok), y2025.get(0));
        assertTrue(y2025.contains("04-20 " + hol.getString(R.string.hol_wielkanoc)));
        assertTrue(y2025.contains("04-21 " + hol.getString(R.string.hol_wielkanoc2)));
        assertTrue(y2025.contains("06-08 " + hol.getString(R.string.hol_zieloneswiatki)));
        assertTrue(y2025.contains("06-19 " + hol.getString(R.string.hol_bozecialo)));
        // Rows start with a zero-padded "MM-DD", so plain string order matches calendar order and
        // a sorted copy must equal the list as shown.
        List<String> sorted = new ArrayList<>(y2025);
        java.util.Collections.sort(sorted);
        assertEquals(sorted, y2025);

        ListView lv = hol.findViewById(R.id.hol_list);
        // The position is looked up in the list as shown; indexOf gives -1 if the row is absent,
        // and the click would then fail.
        int pos = y2025.indexOf("11-11 " + hol.getString(R.string.hol_11listopad));
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        assertTrue(hol.isFinishing());
        assertEquals(Harmonogram4.RESULT_FROM_HOLIDAY, shadowOf(hol).getResultCode());
        Intent data = shadowOf(hol).getResultIntent();
        assertEquals(2025, data.getIntExtra("SEL_YEAR", 0));
        // Months travel zero-based: 11 November gives 10, the value of Calendar.NOVEMBER.
        assertEquals(10, data.getIntExtra("SEL_MONTH", 0));

        // The result is handed back under the original request intent, and the looper is idled so
        // the main screen finishes rebuilding before it is read.
        shadowOf(main).receiveResult(started.intent, shadowOf(hol).getResultCode(), data);
        shadowOf(main.getMainLooper()).idle();
        assertEquals("2025", ((TextView) main.findViewById(R.id.year)).getText().toString());
        assertEquals(10, ((Spinner) main.findViewById(R.id.months)).getSelectedItemPosition());
        // 30 rows, one per day of November, show that the month list itself was redrawn and not
        // only the spinner moved.
        assertEquals(30, ((ListView) main.findViewById(R.id.listadni)).getAdapter().getCount());
    }

    @Test
    public void ownHolidayIsAddedColouredEditedAndDeleted() {
        // The controller is kept so the screen can later be paused and resumed, which is when its
        // lists are expected to pick up edits made in other activities.
        ActivityController<Holidays> ctl = Robolectric.buildActivity(Holidays.class).setup();
        Holidays hol = ctl.get();
        showYear(hol, 2025);
        assertTrue(rows(hol, R.id.hol_ownlist).isEmpty());

        hol.findViewById(R.id.btn_add).performClick();
        AddHolidayAddEdit add = Robolectric.buildActivity(AddHolidayAddEdit.class,
                shadowOf(hol).getNextStartedActivity()).setup().get();
        // A save with an empty name must show the no-name toast and keep the editor open.
        add.findViewById(R.id.btn_save).performClick();           // empty name: refused
        assertEquals(hol.getString(R.string.addholiday_noname), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.e_addholidays_ae_name)).setText("Dzień firmy");
        ((Calendar) add.findViewById(R.id.b_addholidays_ae_date).getTag()).set(2025, Calendar.MARCH, 14);
        // The date is set on the Calendar kept as the date button's tag, so no date picker is
        // needed; this save must close the editor.
        add.findViewById(R.id.btn_save).performClick();
        assertTrue(add.isFinishing());

        // Only after resume is the holidays screen expected to show the saved row.
        ctl.pause().resume();
        assertEquals("[03-14 Dzień firmy]", rows(hol, R.id.hol_ownlist).toString());
        // An own holiday shows both in its own list and, merged in date order, in the full list.
        assertTrue(rows(hol, R.id.hol_list).contains("03-14 Dzień firmy"));

        // The month screen colours 14 March 2025 (a Friday) as it colours Sunday the 16th
        Harmonogram4 main = Robolectric.buildActivity(Harmonogram4.class).setup().get();
        ((TextView) main.findViewById(R.id.year)).setText("2025");
        ((Spinner) main.findViewById(R.id.months)).setSelection(Calendar.MARCH);
        // Idle so the spinner's selection callback runs and the day list is rebuilt for March
        // 2025.
        shadowOf(main.getMainLooper()).idle();
        ListView days = main.findViewById(R.id.listadni);
        // Day 14 must share Sunday the 16th's text colour and differ from Thursday the 13th.
        assertEquals(dayColour(days, 16), dayColour(days, 14));
        assertNotEquals(dayColour(days, 13), dayColour(days, 14));

        // Edit: a click on the own holiday opens the editor with its values
        ListView own = hol.findViewById(R.id.hol_ownlist);
        // Clicking an own row opens the editor in edit mode; V_MONTH is zero-based, so March is 2.
        own.performItemClick(own.getAdapter().getView(0, null, own), 0, 0);
        Intent edit = shadowOf(hol).getNextStartedActivity();
        assertTrue(edit.getBooleanExtra(AddHolidayAddEdit.V_IS_EDIT, false));
        assertEquals(2, edit.getIntExtra(AddHolidayAddEdit.V_MONTH, -1));
        assertEquals(14, edit.getIntExtra(AddHolidayAddEdit.V_DAY, -1));
        AddHolidayAddEdit ed = Robolectric.buildActivity(AddHolidayAddEdit.class, edit).setup().get();
        EditText name = ed.findViewById(R.id.e_addholidays_ae_name);
        assertEquals("Dzień firmy", name.getText().toString());
        name.setText("Dzień firmy X");
        ed.findViewById(R.id.btn_save).performClick();
        // After resume the list still holds one row with the same date and the new name, so the
        // edit replaced the entry rather than adding one.
        ctl.pause().resume();
        assertEquals("[03-14 Dzień firmy X]", rows(hol, R.id.hol_ownlist).toString());

        // Delete from the context menu, after the confirmation
        final AdapterView.AdapterContextMenuInfo info =
                new AdapterView.AdapterContextMenuInfo(own.getAdapter().getView(0, null, own), 0, 0);
        // The screen finds the row through getMenuInfo, so this anonymous item returns the
        // position-0 info that a real context menu would attach.
        RoboMenuItem del = new RoboMenuItem(R.id.holidays_context_item_del) {
            @Override public ContextMenu.ContextMenuInfo getMenuInfo() { return info; }
        };
        hol.onContextItemSelected(del);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button must leave the row in place; the same item is selected again below
        // for the positive path.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(hol.getMainLooper()).idle();
        assertEquals(1, rows(hol, R.id.hol_ownlist).size());
        hol.onContextItemSelected(del);
        // Confirming deletes the row, shows the done toast and drops it from the full list as
        // well.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(hol.getMainLooper()).idle();
        assertEquals(hol.getString(R.string.universal_context_del_done), ShadowToast.getTextOfLatestToast());
        assertTrue(rows(hol, R.id.hol_ownlist).isEmpty());
        assertFalse(rows(hol, R.id.hol_list).contains("03-14 Dzień firmy X"));
    }

    private static String yearOf(Holidays hol) {
        return ((TextView) hol.findViewById(R.id.hol_year)).getText().toString();
    }

    /**
     * Steps one year per click toward the target; each click must move the shown year by one, or
     * these loops never end.
     */
    private static void showYear(Holidays hol, int year) {
        while (Integer.parseInt(yearOf(hol)) > year) hol.findViewById(R.id.hol_down).performClick();
        while (Integer.parseInt(yearOf(hol)) < year) hol.findViewById(R.id.hol_up).performClick();
    }

    /** Rows of a list as shown: "MM-DD name". */
    private static List<String> rows(Holidays hol, int listId) {
        // Each row is inflated fresh with getView(i, null, lv), so the text comes from the adapter
        // and not from views laid out on screen.
        ListView lv = hol.findViewById(listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            out.add(((TextView) row.findViewById(R.id.addhol_r_date)).getText() + " "
                    + ((TextView) row.findViewById(R.id.addhol_r_name)).getText());
        }
        return out;
    }

    /**
     * Day numbers are one-based and adapter positions zero-based, so day 1 is position 0.
     */
    private static int dayColour(ListView days, int day) {
        View row = days.getAdapter().getView(day - 1, null, days);
        return ((TextView) row.findViewById(R.id.r_day)).getCurrentTextColor();
    }
}
