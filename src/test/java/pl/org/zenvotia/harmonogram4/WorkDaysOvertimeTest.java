/*
 * Exercises work-day changes and overtime end to end: opening their lists from the drawer or
 * directly, adding and editing through WorkDayAddEdit and the overtime dialog, deleting one row or
 * all rows, and checking both the list text and 1 January's row on the month screen. rows flattens
 * either list, and filter sets the year, month and squad spinners. pick and otDialog fill in dates
 * and times, and press answers the newest AlertDialog. Some data goes straight in through
 * Db_DataSource, after which the list is paused and resumed or filtered again so it rereads the
 * database.
 */
package pl.org.zenvotia.harmonogram4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/** Work-day changes (job 6: WorkDaysList, WorkDayAddEdit) and overtime (job 7: OvertimesList, AddEdit_Overtime). */
@RunWith(RobolectricTestRunner.class)
public class WorkDaysOvertimeTest {

    /** Picks a drawer item on the month screen and starts what it asks for. */
    static <T extends Activity> ActivityController<T> drawer(Harmonogram4 main, int item, Class<T> cls) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Intent in = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), in.getComponent().getClassName());
        return Robolectric.buildActivity(cls, in).setup();
    }

    static WorkDayAddEdit started(Activity from) {
        // Takes the next activity started by from, so the caller must have just triggered the
        // start.
        return Robolectric.buildActivity(WorkDayAddEdit.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The list's rows, cells joined by spaces, one line each. */
    static String rows(Activity a) {
        // One helper serves both lists, chosen by activity class; data rows are offset past the
        // header views, and each row ends in "\n", so an empty list gives "".
        boolean wd = a instanceof WorkDaysList;
        ListView lv = a.findViewById(wd ? R.id.workdayslist : R.id.overtimeslist);
        int[] ids = wd ? new int[]{R.id.wd_r_date, R.id.wd_r_squad, R.id.wd_r_change} : new int[]{R.id.ot_r_date, R.id.ot_r_squad, R.id.ot_r_time};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount() - lv.getHeaderViewsCount(); i++) {
            View row = lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
            for (int id : ids) sb.append(id == ids[0] ? "" : " ").append(((TextView) row.findViewById(id)).getText());
            sb.append('\n');
        }
        return sb.toString();
    }

    /** Year (via its up button), month and squad positions (0 "all") of the list's filter. */
    static void filter(Activity a, int year, int monthPos, int squadPos) {
        boolean wd = a instanceof WorkDaysList;
        ((TextView) a.findViewById(wd ? R.id.wd_year : R.id.ot_year)).setText(Integer.toString(year - 1));
        a.findViewById(wd ? R.id.wd_up : R.id.ot_up).performClick();
        ((Spinner) a.findViewById(wd ? R.id.wd_months : R.id.ot_months)).setSelection(monthPos);
        ((Spinner) a.findViewById(wd ? R.id.wd_s_squad : R.id.ot_s_squad)).setSelection(squadPos);
        shadowOf(a.getMainLooper()).idle();
    }

    static void pick(WorkDayAddEdit ae, int buttonId, int y, int m, int d) {
        ae.findViewById(buttonId).performClick();
        shadowOf(ae.getMainLooper()).idle();
        CalendarDatePickerDialogFragment cdp = (CalendarDatePickerDialogFragment)
                ae.getSupportFragmentManager().findFragmentByTag("DATE_PICKER_TAG_WD");
        cdp.onDayOfMonthSelected(y, m, d);
        // The done button hands the chosen date to the editor's date callback, as a tap would.
        cdp.getView().findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();
    }

    static void contextItem(Activity a, int itemId, final int position) {
        // Positions count the list header, so position 1 is the first entry.
        a.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        });
    }

    /** Picks an item of the screen's own menu (fails if that menu lacks it). */
    static void menu(Activity a, int itemId) {
        // Builds the options menu afresh through the activity's own onCreateOptionsMenu, so an
        // item the menu lacks comes back null and the selection call fails.
        RoboMenu m = new RoboMenu(a);
        a.onCreateOptionsMenu(m);
        a.onOptionsItemSelected(m.findItem(itemId));
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idling after the click lets the dialog's handler and any list refresh run before the next
     * assertion.
     */
    static void press(int which) {
        dialog().getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** 1 January 2025 on the month screen, shown anew as on coming back to it. */
    static String day1(ActivityController<Harmonogram4> mc) {
        ((TextView) mc.get().findViewById(R.id.year)).setText("2025");
        ((Spinner) mc.get().findViewById(R.id.months)).setSelection(0);
        shadowOf(mc.get().getMainLooper()).idle();
        // Pausing and resuming mimics coming back to the month screen, which reloads from the
        // database; index 2 is the row for 1 January.
        mc.pause().resume();
        return StartTest.screen(mc.get()).split("\n")[2];
    }

    @Test
    public void workDayChangeAddSeeEditDeleteDeleteAll() {
        ActivityController<Harmonogram4> mc = Robolectric.buildActivity(Harmonogram4.class).setup();
        Harmonogram4 main = mc.get();
        // Before any change, squad B is free on 1 January.
        assertEquals("1 Śr 1 - 3 2", day1(mc));
        ActivityController<WorkDaysList> c = drawer(main, R.id.item_addWD, WorkDaysList.class);
        WorkDaysList list = c.get();
        list.findViewById(R.id.btn_add).performClick();
        WorkDayAddEdit ae = started(list);
        ((Spinner) ae.findViewById(R.id.wd_a_s_squad)).setSelection(1);
        ((Spinner) ae.findViewById(R.id.wd_a_s_change)).setSelection(1);
        pick(ae, R.id.b_wd_a_date, 2025, 0, 1);
        ae.findViewById(R.id.btn_save).performClick();
        // A successful save finishes the editor.
        assertTrue(ae.isFinishing());
        filter(list, 2025, 1, 0);
        assertEquals("2025-01-01 B 2\n", rows(list));
        assertEquals("1 Śr 1 2 3 2", day1(mc));

        contextItem(list, R.id.dwwd_context_item_edit, 1);
        ae = started(list);
        // When editing an existing entry, the range checkbox is hidden.
        assertEquals(View.GONE, ae.findViewById(R.id.wd_a_ch_range).getVisibility());
        Spinner change = ae.findViewById(R.id.wd_a_s_change);
        assertEquals(1, change.getSelectedItemPosition());
        // Position 2 is shift 3, shown below as "B 3".
        change.setSelection(2);
        ae.findViewById(R.id.btn_save).performClick();
        // Pause and resume so the list rereads the edited row.
        c.pause().resume();
        assertEquals("2025-01-01 B 3\n", rows(list));
        assertEquals("1 Śr 1 3 3 2", day1(mc));

        // Deleting one entry needs no confirmation, and B's cell returns to "-".
        contextItem(list, R.id.dwwd_context_item_del, 1);
        assertEquals("", rows(list));
        assertEquals("1 Śr 1 - 3 2", day1(mc));

        // delete all takes the list's filter: January 2025, every squad
        Db_DataSource db = new Db_DataSource(list);
        db.open_RW();
        // Two changes for squad A to shift 2, on 5 January and 5 February; with the January filter
        // only the first shows.
        db.insertWorkDay(1, 2, new GregorianCalendar(2025, 0, 5));
        db.insertWorkDay(1, 2, new GregorianCalendar(2025, 1, 5));
        db.close();
        c.pause().resume();
        assertEquals("2025-01-05 A 2\n", rows(list));
        // Delete all removes only the January row; switching the month spinner to the whole year
        // shows that 5 February survived.
        menu(list, R.id.item_wd_delall);
        press(BUTTON_POSITIVE);
        assertEquals("", rows(list));
        ((Spinner) list.findViewById(R.id.wd_months)).setSelection(0);
        shadowOf(list.getMainLooper()).idle();
        assertEquals("2025-02-05 A 2\n", rows(list));
    }

    @Test
    public void workDayRangeDefaultsBadRangeAndDayOffReplaced() {
        WorkDaysList list = Robolectric.buildActivity(WorkDaysList.class).setup().get();
        // end before start: an error, nothing saved
        list.findViewById(R.id.btn_add).performClick();
        WorkDayAddEdit ae = started(list);
        ((CheckBox) ae.findViewById(R.id.wd_a_ch_range)).setChecked(true);
        assertEquals(View.VISIBLE, ae.findViewById(R.id.b_wd_a_dateend).getVisibility());
        // An end on 30 March before a start on 2 April: the save is refused, the editor stays open
        // and a dialog shows the date error.
        pick(ae, R.id.b_wd_a_date, 2025, 3, 2);
        pick(ae, R.id.b_wd_a_dateend, 2025, 2, 30);
        ae.findViewById(R.id.btn_save).performClick();
        assertFalse(ae.isFinishing());
        assertEquals(ae.getString(R.string.dw_a_err_date), shadowOf(dialog()).getMessage().toString());
        // a range saves one change a day, untouched spinners: squad A (MY_SQUAD unset), first shift
        pick(ae, R.id.b_wd_a_date, 2025, 2, 30);
        pick(ae, R.id.b_wd_a_dateend, 2025, 3, 2);
        Db_DataSource db = new Db_DataSource(list);
        db.open_RW();
        // A day off for A on 31 March is stored first, inside the range about to be saved.
        db.insertDayOFF(1, 1, new GregorianCalendar(2025, 2, 31), 0);
        db.close();
        ae.findViewById(R.id.btn_save).performClick();
        filter(list, 2025, 0, 1);
        assertEquals("2025-03-30 A 1\n2025-03-31 A 1\n2025-04-01 A 1\n2025-04-02 A 1\n", rows(list));
        // The menu item switches the list dates to day-month-year.
        menu(list, R.id.item_set_rev_date);
        assertTrue(rows(list).startsWith("30-03-2025 A 1\n"));
        // the change replaced the day off of that squad and date
        db.open_R();
        assertNull(db.getDayOFF(2025, 2, 31, 1));
        db.close();
    }

    @Test
    public void westOfGreenwichTheEditShowsTheSavedDay() {
        // The default zone is changed to New York and restored in finally so that later tests keep
        // theirs; GMT midnight of 5 January is still 4 January there, so a zone mix-up would show
        // the wrong day.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            WorkDaysList list = Robolectric.buildActivity(WorkDaysList.class).setup().get();
            Db_DataSource db = new Db_DataSource(list);
            db.open_RW();
            db.insertWorkDay(1, 2, new GregorianCalendar(2025, 0, 5));
            db.close();
            filter(list, 2025, 1, 0);
            contextItem(list, R.id.dwwd_context_item_edit, 1);
            WorkDayAddEdit ae = started(list);
            assertEquals(DateFormat.getDateFormat(ae).format(new GregorianCalendar(2025, 0, 5).getTime()),
                    ((TextView) ae.findViewById(R.id.b_wd_a_date)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Fills the open overtime dialog and presses a button. */
    static void otDialog(int y, int m, int d, String hours, String mins, int squadPos, int button) {
        // Empty hours or minutes are saved as zero, as the later rows "3:00" and "0:45" show.
        AlertDialog dlg = dialog();
        ((DatePicker) dlg.findViewById(R.id.datePicker)).updateDate(y, m, d);
        ((EditText) dlg.findViewById(R.id.ae_ot_hours)).setText(hours);
        ((EditText) dlg.findViewById(R.id.ae_ot_mins)).setText(mins);
        ((Spinner) dlg.findViewById(R.id.ae_ot_squad)).setSelection(squadPos);
        press(button);
    }

    @Test
    public void overtimeFromDrawerAddListEditDeleteDeleteAll() {
        Harmonogram4 main = Robolectric.buildActivity(Harmonogram4.class).setup().get();
        OvertimesList list = drawer(main, R.id.item_overtime, OvertimesList.class).get();
        filter(list, 2025, 1, 1);
        list.findViewById(R.id.btn_add).performClick();
        // In this dialog, squad position 1 saves squad A.
        otDialog(2025, 0, 15, "2", "30", 1, BUTTON_POSITIVE);
        assertEquals("2025-01-15 A 2:30\n", rows(list));

        contextItem(list, R.id.ot_context_item_edit, 1);
        AlertDialog dlg = dialog();
        assertEquals("2", ((EditText) dlg.findViewById(R.id.ae_ot_hours)).getText().toString());
        assertEquals(15, ((DatePicker) dlg.findViewById(R.id.datePicker)).getDayOfMonth());
        // The edit replaces the row rather than adding one: the 15th becomes the 16th, and empty
        // minutes give 3:00.
        otDialog(2025, 0, 16, "3", "", 1, BUTTON_POSITIVE);
        assertEquals("2025-01-16 A 3:00\n", rows(list));

        contextItem(list, R.id.ot_context_item_del, 1);
        assertEquals("", rows(list));

        list.findViewById(R.id.btn_add).performClick();
        otDialog(2025, 0, 21, "", "45", 1, BUTTON_POSITIVE);
        assertEquals("2025-01-21 A 0:45\n", rows(list));
        menu(list, R.id.item_ot_delall);
        press(BUTTON_POSITIVE);
        assertEquals("", rows(list));
    }

    @Test
    public void overtimeFilterAndDeleteAllKeepToMonthAndSquad() {
        OvertimesList list = Robolectric.buildActivity(OvertimesList.class).setup().get();
        Db_DataSource db = new Db_DataSource(list);
        db.open_RW();
        // Four entries: A 15 January 2:30, B 31 January 1:00, A 1 February 0:30 and A 31 December
        // 2024 4:00.
        db.saveOvertime(0, 1, 2025, 0, 15, 2, 30);
        db.saveOvertime(0, 2, 2025, 0, 31, 1, 0);
        db.saveOvertime(0, 1, 2025, 1, 1, 0, 30);
        db.saveOvertime(0, 1, 2024, 11, 31, 4, 0);
        db.close();
        // January with all squads shows both January rows; the whole of 2025 for A shows A's two
        // 2025 rows but not the one from 2024.
        filter(list, 2025, 1, 0);
        assertEquals("2025-01-15 A 2:30\n2025-01-31 B 1:00\n", rows(list));
        filter(list, 2025, 0, 1);
        assertEquals("2025-01-15 A 2:30\n2025-02-01 A 0:30\n", rows(list));
        // cancel saves nothing
        list.findViewById(R.id.btn_add).performClick();
        // The cancelled entry for 20 January never appears in the listings below.
        otDialog(2025, 0, 20, "5", "0", 2, BUTTON_NEGATIVE);
        // delete all in January for squad A only
        filter(list, 2025, 1, 1);
        menu(list, R.id.item_ot_delall);
        press(BUTTON_POSITIVE);
        filter(list, 2025, 0, 0);
        assertEquals("2025-01-31 B 1:00\n2025-02-01 A 0:30\n", rows(list));
        filter(list, 2024, 0, 0);
        assertEquals("2024-12-31 A 4:00\n", rows(list));
    }
}
