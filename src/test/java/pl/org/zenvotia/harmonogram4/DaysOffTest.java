/*
 * Robolectric tests for the days-off screens, driven through the UI from the launcher's drawer.
 * The helpers open ListDW through the navigation menu and follow each started activity with next.
 * They fill DayOFFAddEdit by selecting spinners and writing the Calendar held in a date button's
 * tag. rows flattens list rows to text, so assertions compare whole strings. insert writes days
 * off straight to the database to set up a case.
 */
package pl.org.zenvotia.harmonogram4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** Days off (job 5): ListDW, DayOFFAddEdit, DayOFFtypeList and Urlop. */
@RunWith(RobolectricTestRunner.class)
public class DaysOffTest {

    /**
     * Every date the tests build and expect uses this year and month, so the results do not depend
     * on a fixed calendar.
     */
    static final Calendar NOW = Calendar.getInstance();
    static final int YEAR = NOW.get(Calendar.YEAR), MONTH = NOW.get(Calendar.MONTH);

    /** As on a device, a spinner reports its selection at layout, not inside setSelection. */
    @Before
    public void realSpinners() { System.setProperty("robolectric.useRealSpinnerSelection", "true"); }

    /**
     * Removing the property after each test leaves other test classes with the default spinner
     * behaviour.
     */
    @After
    public void clear() { System.clearProperty("robolectric.useRealSpinnerSelection"); }

    /** The launcher's drawer item item_addDW opens ListDW. */
    ActivityController<ListDW> openListDW() {
        // setup runs the main activity through create, start and resume before the drawer item is
        // fired. next then turns the started intent into ListDW.
        Activity main = Robolectric.buildActivity(Harmonogram4.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.item_addDW, 0);
        return next(main, ListDW.class);
    }

    /**
     * Takes the next intent the activity started and checks that it targets cls. It then builds
     * that activity from the intent, so any extras put in the intent reach the new activity.
     */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup();
    }

    /**
     * Skips header views, then, for each row, joins the texts of whichever of the four ids it has.
     * Date and squad end with a space; type and type-list name end with a semicolon. One day off
     * therefore reads as the date followed by "B U;".
     */
    static String rows(ListView lv) {
        StringBuilder sb = new StringBuilder();
        for (int i = lv.getHeaderViewsCount(); i < lv.getCount(); i++) {
            // Passing a null convertView builds a fresh row view for every position.
            View row = lv.getAdapter().getView(i, null, lv);
            for (int id : new int[]{R.id.dw_r_date, R.id.dw_r_squad, R.id.dw_r_type, R.id.dotl_name}) {
                TextView tv = row.findViewById(id);
                if (tv != null) sb.append(tv.getText()).append(id == R.id.dw_r_type || id == R.id.dotl_name ? ";" : " ");
            }
        }
        return sb.toString();
    }

    /**
     * Calls onContextItemSelected directly with an item whose menu info carries only the position,
     * standing in for a long press. ListDW's list has a header, so its first day off is at
     * position 1.
     */
    static void contextItem(Activity a, int itemId, final int position) {
        a.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        });
    }

    /** Fills the latest dialog's type name and short name (if given) and presses its positive button. */
    static void pressYes(String... names) {
        // When names is given it must hold both the name and the short name.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (names.length > 0) {
            ((EditText) d.findViewById(R.id.dotl_edit_name)).setText(names[0]);
            ((EditText) d.findViewById(R.id.dotl_edit_short)).setText(names[1]);
        }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Looks up the spinner position of a type id in the activity's type list, or returns -1 when
     * the id is absent.
     */
    static int typePos(DayOFFAddEdit a, long typeId) {
        for (int i = 0; i < a.dayOFFtypeList.size(); i++)
            if (a.dayOFFtypeList.get(i).getID() == typeId) return i;
        return -1;
    }

    /** Fills DayOFFAddEdit (type, squad position, start day of this month, range end day or 0) and saves. */
    static void save(DayOFFAddEdit a, long typeId, int squadPos, int start, int end) {
        // In the form, squad position 0 is A and 1 is B. This differs from ListDW's filter, where
        // position 0 means all squads.
        select(a, R.id.dw_a_s_squad, squadPos);
        select(a, R.id.dw_a_s_type, typePos(a, typeId));
        setDate(a, R.id.b_dw_a_date, start);
        if (end > 0) {
            ((CheckBox) a.findViewById(R.id.dw_a_ch_range)).setChecked(true);
            setDate(a, R.id.b_dw_a_dateend, end);
        }
        a.findViewById(R.id.btn_save).performClick();
    }

    /** As the date picker does: sets the Calendar held in the button's tag. */
    static void setDate(Activity a, int buttonId, int d) {
        // Clearing first leaves no time of day in the calendar. The day is then set in the current
        // year and month.
        Calendar c = (Calendar) a.findViewById(buttonId).getTag();
        c.clear();
        c.set(YEAR, MONTH, d);
    }

    static void select(Activity a, int spinnerId, int pos) {
        ((Spinner) a.findViewById(spinnerId)).setSelection(pos);
        // Idling lets the selection reach the spinner's listener, because realSpinners makes the
        // spinner report it only at layout.
        shadowOf(a.getMainLooper()).idle();
    }

    /**
     * Writes one day off directly for squad number squad, where 1 is A in these tests, and m is
     * the 0-based Calendar month.
     */
    static void insert(int squad, long type, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(YEAR, m, d);
        Db_DataSource ds = new Db_DataSource(RuntimeEnvironment.getApplication());
        ds.open_RW();
        ds.insertDayOFF(squad, type, c, 0);
        ds.close();
    }

    /**
     * MONTH is 0-based, hence the +1: month index 4 and day 10 give the year followed by "-05-10".
     */
    static String date(int d) { return String.format("%04d-%02d-%02d", YEAR, MONTH + 1, d); }

    @Test
    public void listAddEditDeleteDaysOff() {
        ActivityController<ListDW> lc = openListDW();
        ListDW list = lc.get();
        ListView lv = list.findViewById(R.id.dwlist);
        list.findViewById(R.id.btn_add).performClick();
        DayOFFAddEdit add = next(list, DayOFFAddEdit.class).get();
        // Adds a U day for squad B on the 10th, with no range.
        save(add, DayOFFtype.TYPE_ID_U, 1, 10, 0);
        assertTrue(add.isFinishing());
        // Pausing and resuming stands in for coming back from the form before the rows are read.
        lc.pause().resume();
        String row = date(10) + " B U;";
        assertEquals(row, rows(lv));

        // filters: squad A, other month, previous year hide it; "all" shows it
        select(list, R.id.dw_s_squad, 1);
        // Filter position 1 is squad A, which has no days here.
        assertEquals("", rows(lv));
        select(list, R.id.dw_s_squad, 0);
        assertEquals(row, rows(lv));
        // Month position 0 is all months and position k is month k, so (MONTH + 1) % 12 + 1 picks
        // the next month. For December (MONTH 11) it gives 1, January.
        select(list, R.id.dw_months, (MONTH + 1) % 12 + 1);
        assertEquals("", rows(lv));
        select(list, R.id.dw_months, 0);
        assertEquals(row, rows(lv));
        // dw_down moves the list to the previous year, and dw_up brings it back.
        list.findViewById(R.id.dw_down).performClick();
        assertEquals("", rows(lv));
        list.findViewById(R.id.dw_up).performClick();
        assertEquals(row, rows(lv));

        // the month screen shows the short name in squad B's column
        String screen = StartTest.screen(Robolectric.buildActivity(Harmonogram4.class).setup().get());
        assertEquals("U", screen.split("\n")[11].split(" ")[3]);

        // edit it to the 12th, then reversed dates
        contextItem(list, R.id.dwwd_context_item_edit, 1);
        DayOFFAddEdit edit = next(list, DayOFFAddEdit.class).get();
        save(edit, DayOFFtype.TYPE_ID_U, 1, 12, 0);
        lc.pause().resume();
        assertEquals(date(12) + " B U;", rows(lv));
        // After item_set_rev_date the rows show day, month and year in reverse order.
        shadowOf(list).clickMenuItem(R.id.item_set_rev_date);
        assertEquals(String.format("12-%02d-%04d B U;", MONTH + 1, YEAR), rows(lv));

        // delete it
        contextItem(list, R.id.dwwd_context_item_del, 1);
        assertEquals("", rows(lv));
        assertEquals(list.getString(R.string.universal_context_del_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void westOfGreenwichTheEditShowsTheSavedDay() {
        TimeZone zone = TimeZone.getDefault();
        // Running west of UTC checks that the edit form shows the day that was inserted, not one
        // shifted by the offset.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // The finally block restores the default zone so later tests run in it.
        try {
            insert(2, DayOFFtype.TYPE_ID_U, MONTH, 10);
            ListDW list = openListDW().get();
            contextItem(list, R.id.dwwd_context_item_edit, 1);
            DayOFFAddEdit edit = next(list, DayOFFAddEdit.class).get();
            assertEquals(DateFormat.getDateFormat(edit).format(new GregorianCalendar(YEAR, MONTH, 10).getTime()),
                    ((TextView) edit.findViewById(R.id.b_dw_a_date)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void deleteAllTakesOnlyTheShownMonthAndSquad() {
        // Squad A this month, squad B this month, and squad B next month. With squad B shown,
        // delete-all must remove only the 4th.
        insert(1, DayOFFtype.TYPE_ID_DW, MONTH, 3);
        insert(2, DayOFFtype.TYPE_ID_DW, MONTH, 4);
        insert(2, DayOFFtype.TYPE_ID_DW, (MONTH + 1) % 12, 5);
        ListDW list = openListDW().get();
        // Filter position 2 is squad B.
        select(list, R.id.dw_s_squad, 2);
        shadowOf(list).clickMenuItem(R.id.item_dw_delall);
        pressYes();
        assertEquals("", rows(list.findViewById(R.id.dwlist)));
        select(list, R.id.dw_s_squad, 0);
        assertEquals(date(3) + " A DW;", rows(list.findViewById(R.id.dwlist)));
        select(list, R.id.dw_months, (MONTH + 1) % 12 + 1);
        // Next month still holds squad B's day; subtracting 1 discounts the list header.
        assertEquals(1, list.<ListView>findViewById(R.id.dwlist).getAdapter().getCount() - 1);
    }

    @Test
    public void rangeAddsEveryDayAndRefusesAReversedOne() {
        ListDW list = openListDW().get();
        list.findViewById(R.id.btn_add).performClick();
        DayOFFAddEdit add = next(list, DayOFFAddEdit.class).get();
        // A range from the 5th to the 3rd is reversed, so saving shows the date error and the form
        // stays open.
        save(add, DayOFFtype.TYPE_ID_CH, 0, 5, 3);
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(add.getString(R.string.dw_a_err_date), shadowOf(alert).getMessage().toString());
        assertFalse(add.isFinishing());

        alert.dismiss();
        // With the end moved to the 7th, saving adds one row for each day from the 5th to the 7th.
        setDate(add, R.id.b_dw_a_dateend, 7);
        add.findViewById(R.id.btn_save).performClick();
        assertTrue(add.isFinishing());
        // show_dw_list is called directly to reload the list.
        list.show_dw_list();
        assertEquals(date(5) + " A CH;" + date(6) + " A CH;" + date(7) + " A CH;", rows(list.findViewById(R.id.dwlist)));
    }

    @Test
    public void dayOffTypesAddRenameDelete() {
        ListDW list = openListDW().get();
        shadowOf(list).clickMenuItem(R.id.item_dw_edittype);
        DayOFFtypeList types = next(list, DayOFFtypeList.class).get();
        ListView lv = types.findViewById(R.id.dotl_list);

        types.findViewById(R.id.btn_add).performClick();
        // Types appear in rows as the name followed by the short name in brackets.
        pressYes("Szkolenie", "S");
        assertTrue(rows(lv).contains("Szkolenie (S);"));
        int pos = 0;
        while (!((DayOFFtype) lv.getItemAtPosition(pos)).getName().equals("Szkolenie")) pos++;
        list.findViewById(R.id.btn_add).performClick();
        // Adds a day off on the 8th for squad A with the new type.
        save(next(list, DayOFFAddEdit.class).get(), ((DayOFFtype) lv.getItemAtPosition(pos)).getID(), 0, 8, 0);

        // rename: click the row, the dialog comes filled in
        lv.performItemClick(null, pos, 0);
        assertEquals("Szkolenie", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dotl_edit_name)).getText().toString());
        pressYes("Kurs", "K");
        // Renaming keeps the type id, so list2 then shows the earlier day off with the short name
        // K.
        assertEquals("Chorobowe (CH);Dzień wolny (DW);Kurs (K);Urlop (U);", rows(lv));
        ListDW list2 = openListDW().get();
        assertEquals(date(8) + " A K;", rows(list2.findViewById(R.id.dwlist)));

        // an empty short name is refused
        types.findViewById(R.id.btn_add).performClick();
        // The type list is expected to refuse an empty short name with a toast.
        pressYes("Bez skrótu", "");
        assertEquals(types.getString(R.string.dotl_edit_err), ShadowToast.getTextOfLatestToast());

        // built-in types are neither renamed nor deleted
        AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // A click on built-in row 0 must open no rename dialog, which the test checks by the
        // latest dialog still being the same object.
        lv.performItemClick(null, 0, 0);
        contextItem(types, R.id.dotl_context_item_del, 0);
        assertEquals(types.getString(R.string.dotl_builtin), ShadowToast.getTextOfLatestToast());
        assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());

        // delete the own type: its days off go too
        contextItem(types, R.id.dotl_context_item_del, pos);
        // Confirms the deletion dialog.
        pressYes();
        assertFalse(rows(lv).contains("Kurs"));
        // Only the three built-in types remain.
        assertEquals(3, lv.getCount());
        // list2 is reloaded to show that the deleted type's day off went with it.
        list2.show_dw_list();
        assertEquals("", rows(list2.findViewById(R.id.dwlist)));
    }

    @Test
    public void leaveEntitlementAndUsedAndPlannedDays() {
        ListDW list = openListDW().get();
        shadowOf(list).clickMenuItem(R.id.item_dw_urlop);
        Urlop urlop = next(list, Urlop.class).get();
        // Spinner position 1 is squad B here, matching the squad number 2 used by the inserts
        // below.
        select(urlop, R.id.id_urlop_brygada, 1);
        ((EditText) urlop.findViewById(R.id.id_urlop_nalezny)).setText("26");
        ((EditText) urlop.findViewById(R.id.id_urlop_zalegly)).setText("4");
        // The total of 30 is 26 + 4, shown before saving.
        assertEquals("30", ((TextView) urlop.findViewById(R.id.id_urlop_razem)).getText().toString());
        urlop.findViewById(R.id.id_urlop_b_zapisz).performClick();
        assertEquals(urlop.getString(R.string.urlop_saved), ShadowToast.getTextOfLatestToast());

        // U days of squad B: one used (1 January), one planned (31 December); others not counted
        insert(2, DayOFFtype.TYPE_ID_U, 0, 1);
        insert(2, DayOFFtype.TYPE_ID_U, 11, 31);
        insert(2, DayOFFtype.TYPE_ID_DW, 0, 2);
        insert(1, DayOFFtype.TYPE_ID_U, 0, 3);
        // On the last day of the year the 31 December day is no longer ahead. It then counts as
        // used: used 2, planned 0, remaining 28, instead of 1, 1 and 29.
        boolean lastDay = NOW.get(Calendar.DAY_OF_YEAR) == NOW.getActualMaximum(Calendar.DAY_OF_YEAR);

        list.findViewById(R.id.btn_add).performClick();
        DayOFFAddEdit add = next(list, DayOFFAddEdit.class).get();
        select(add, R.id.dw_a_s_squad, 1);
        select(add, R.id.dw_a_s_type, typePos(add, DayOFFtype.TYPE_ID_U));
        // The leave summary panel is shown once type U is selected.
        assertEquals(View.VISIBLE, add.findViewById(R.id.dw_a_infourlopy).getVisibility());
        String info = "";
        for (int id : new int[]{R.id.dw_a_info_nalezny, R.id.dw_a_info_wykorzystany, R.id.dw_a_info_zaplanowany, R.id.dw_a_info_pozostaly})
            info += ((TextView) add.findViewById(id)).getText() + ";";
        assertEquals("Należny: 30;Wykorzystany: " + (lastDay ? 2 : 1) + ";Zaplanowany: " + (lastDay ? 0 : 1)
                + ";Pozostały: " + (lastDay ? 28 : 29) + ";", info);

        // the entitlement is per squad
        select(urlop, R.id.id_urlop_brygada, 0);
        // Nothing was saved for the squad at position 0, so its total reads 0.
        assertEquals("0", ((TextView) urlop.findViewById(R.id.id_urlop_razem)).getText().toString());
    }
}
