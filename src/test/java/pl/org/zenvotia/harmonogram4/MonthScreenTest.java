/*
 * Tests the month screen and the shift calculation behind it under Robolectric. Tests that need
 * data write it straight into the active profile's preferences or the databases before starting
 * the main activity or building a HarmonogramCalc for January 2027, so the data is read on
 * creation. Screen checks turn the day list into text lines through StartTest.screen and compare
 * rows as "day weekday shifts of each squad"; calculation checks join getChangeDayStr results for
 * chosen days. Each helper that acts on a view idles the main looper afterwards, so posted UI work
 * has run before anything is read.
 */
package pl.org.zenvotia.harmonogram4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

/** Month screen: moves, views, a day's note and its popups, the notes list; the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class MonthScreenTest {

    /**
     * The application context, shared by the preference, database and calculation helpers.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Expected colours: FREE for the background of my squad's free days when that option is on,
     * RED for holiday and Sunday text, and NOTE, opaque yellow, for the background of a day
     * holding a note.
     */
    private static final int FREE = -154, RED = 0xffff0000, NOTE = 0xffffff00;

    @Test
    public void monthMovesBySpinnerYearButtonsAndSwipe_todayAndHolidaysColoured() {
        Harmonogram4 a = start();
        // Today's row is marked with an opaque green background in the day column.
        assertEquals(0xff00ff00, back(a, Calendar.getInstance().get(Calendar.DAY_OF_MONTH), R.id.r_day));
        // December 2026: the first line is month and year, the second is day 1 with its weekday
        // and the shifts of the four squads.
        show(a, 11, 2026);
        assertEquals("Grudzień 2026 / 1 Wt 3 - 2 1", top(a));
        // The year buttons change the year by one and keep the month.
        click(a, R.id.down);
        assertEquals("Grudzień 2025 / 1 Pn 1 3 2 -", top(a));
        click(a, R.id.up);
        // A leftward swipe moves one month forward and crosses the year boundary.
        swipe(a, 600, 100); // December -> January of the next year
        assertEquals("Styczeń 2027 / 1 Pt 3 2 - 1", top(a));
        swipe(a, 100, 600);
        assertEquals("Grudzień 2026 / 1 Wt 3 - 2 1", top(a));
        // A 50 px swipe is too short to count: had it moved the month, the next swipe would land
        // on February, not January.
        swipe(a, 300, 250); // too short
        swipe(a, 600, 100);
        assertEquals("Styczeń 2027 / 1 Pt 3 2 - 1", top(a));
        // New Year (Friday) and Sunday the 3rd in the holiday colours, Monday the 4th not
        assertEquals(RED, cell(a, 1, R.id.r_A).getCurrentTextColor());
        assertEquals(RED, cell(a, 3, R.id.r_A).getCurrentTextColor());
        assertNotEquals(RED, cell(a, 4, R.id.r_A).getCurrentTextColor());
        // The holiday also takes the same background as the Sunday, which the working Monday does
        // not.
        assertEquals(back(a, 3, R.id.r_A), back(a, 1, R.id.r_A));
        assertNotEquals(back(a, 3, R.id.r_A), back(a, 4, R.id.r_A));
    }

    @Test
    public void toggleViewSwitchesAllSquads_mySquad_mySquadWithNotes() {
        // Squad 2 becomes my squad and the note is stored before the activity starts, so both are
        // read when the screen is built.
        prefs().edit().putInt("MY_SQUAD", 2).commit();
        note("2027-01-05", "Dentysta");
        Harmonogram4 a = start();
        show(a, 0, 2027);
        // All-squads view: day 5 shows 1, 3, 2 and - for squads A to D.
        assertEquals("5 Wt 1 3 2 -", line(a, 5));
        // View 1 keeps only my squad's column: header B and its value 3 from the all-squads line,
        // on the note's background.
        pickView(a, 1);
        assertEquals("| | B", line(a, 0));
        assertEquals("5 Wt 3", line(a, 5));
        assertEquals(NOTE, back(a, 5, R.id.r_day));
        // View 2 appends the note's text on days that have one; day 6 has none and shows only the
        // shift.
        pickView(a, 2);
        assertEquals("5 Wt 3 Dentysta", line(a, 5));
        assertEquals("6 Śr 3", line(a, 6));
        pickView(a, 0);
        assertEquals("| | A B C D", line(a, 0));
    }

    @Test
    public void longPressADay_noteAddEditDelete_dayOffAndWorkDayPopups() {
        Harmonogram4 a = start();
        show(a, 0, 2027);
        longPress(a, 5);
        // A day without a note shows its ISO date as the header and the no-note text, and the
        // delete button stays hidden.
        assertEquals("2027-01-05: Brak notatki", str(a, R.id.note_header) + " " + str(a, R.id.note_text));
        assertEquals(View.GONE, a.findViewById(R.id.note_del).getVisibility());
        // An empty text is refused with the error toast and no note is stored, so the background
        // stays uncoloured.
        writeNote(a, ""); // refused
        assertEquals(ctx.getString(R.string.note_err), ShadowToast.getTextOfLatestToast());
        assertNotEquals(NOTE, back(a, 5, R.id.r_day));
        longPress(a, 5);
        writeNote(a, "Dentysta");
        assertEquals(NOTE, back(a, 5, R.id.r_day));
        longPress(a, 5);
        // Edit mode starts with the stored text in the edit box; saving over it replaces the note.
        click(a, R.id.note_edit);
        assertEquals("Dentysta", str(a, R.id.note_edittext));
        writeNote(a, "Lekarz");
        longPress(a, 5);
        assertEquals("Lekarz", str(a, R.id.note_text));
        // Deleting the note removes the day's note background.
        click(a, R.id.note_del);
        assertNotEquals(NOTE, back(a, 5, R.id.r_day));

        longPress(a, 5);
        click(a, R.id.note_dayoff);
        ((Spinner) a.findViewById(R.id.do_popup_rodzaj)).setSelection(2); // Chorobowe, Dzień wolny, Urlop
        // Spinner position 2 is leave, shown as U in the first squad's column in place of its
        // shift 1; deleting it restores the pattern.
        click(a, R.id.do_popup_save);
        assertEquals("5 Wt U 3 2 -", line(a, 5));
        longPress(a, 5);
        click(a, R.id.note_dayoff);
        click(a, R.id.do_popup_del);
        assertEquals("5 Wt 1 3 2 -", line(a, 5));

        longPress(a, 4);
        click(a, R.id.note_wd);
        ((Spinner) a.findViewById(R.id.wd_popup_zmiana)).setSelection(2);
        // A working-day change on day 4, free by pattern for the first squad, puts shift 3 there
        // from spinner position 2; deleting it brings back the free mark.
        click(a, R.id.wd_popup_save);
        assertEquals("4 Pn 3 3 2 1", line(a, 4));
        longPress(a, 4);
        click(a, R.id.note_wd);
        click(a, R.id.wd_popup_del);
        assertEquals("4 Pn - 3 2 1", line(a, 4));
    }

    @Test
    public void notesListFromDrawer_filterAddEditDeleteOneAndAll_reversedDates() {
        // Three notes: one in this month, one in another month of this year (February when the
        // current month is January, else January), and one in the same month a year earlier.
        Calendar now = Calendar.getInstance();
        int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH);
        String d3 = date(y, m, 3) + " ten|", d14 = date(y, m, 14);
        note(date(y, m, 3), "ten");
        note(date(y, m == 0 ? 1 : 0, 3), "inny");
        note(date(y - 1, m, 3), "zeszły");
        Harmonogram4 a = start();
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.item_addNote, 0);
        // The list activity is built from the intent the drawer item started, and its controller
        // is kept for later pause and resume.
        ActivityController<ListNote> lc = Robolectric.buildActivity(ListNote.class, shadowOf(a).getNextStartedActivity()).setup();
        ListNote ln = lc.get();
        // The list opens on the current month and year, so only the note "ten" is shown.
        assertEquals(d3, notes(ln));
        Spinner months = ln.findViewById(R.id.noteL_months);
        // Spinner position 0 means all months, so month m sits at position m + 1; with it the
        // year's two notes are listed.
        months.setSelection(0); // wszystkie
        assertEquals(2, notes(ln).split("\\|").length);
        // The down button moves the list to the previous year, where only the older note is.
        click(ln, R.id.noteL_down);
        assertEquals(date(y - 1, m, 3) + " zeszły|", notes(ln));
        click(ln, R.id.noteL_up);
        months.setSelection(m + 1);
        // The reversed-date option shows dates as DD-MM-YYYY; the second call turns it back off
        // for the checks below.
        menu(ln, R.id.item_set_rev_date);
        assertEquals(String.format("03-%02d-%04d ten|", m + 1, y), notes(ln));
        menu(ln, R.id.item_set_rev_date);

        click(ln, R.id.btn_add);
        NoteAddEdit ae = Robolectric.buildActivity(NoteAddEdit.class, shadowOf(ln).getNextStartedActivity()).setup().get();
        click(ae, R.id.b_note_ae_date);
        // The date button opens the picker as a fragment under this tag; day 14 of the current
        // month is chosen and confirmed with its done button.
        CalendarDatePickerDialogFragment picker = (CalendarDatePickerDialogFragment)
                ae.getSupportFragmentManager().findFragmentByTag("DATE_PICKER_TAG_NT");
        picker.onDayOfMonthSelected(y, m, 14);
        picker.getView().findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();
        save(ae, "nowa");
        // Resume reloads the list, which is ordered by date: the 3rd, then the new note on the
        // 14th.
        lc.pause().resume();
        assertEquals(d3 + d14 + " nowa|", notes(ln));
        // Child 0 is adapter position 0, which the notes helper skips, so child 2 is the note on
        // the 14th; context item 0 opens the editor with its text.
        contextItem(ln, 2, 0); // Edytuj
        ae = Robolectric.buildActivity(NoteAddEdit.class, shadowOf(ln).getNextStartedActivity()).setup().get();
        assertEquals("nowa", str(ae, R.id.b_note_ae_note));
        save(ae, "zmieniona");
        lc.pause().resume();
        assertEquals(d3 + d14 + " zmieniona|", notes(ln));
        // Item 1 on child 1 deletes the note of the 3rd at once, with a toast and no confirmation
        // dialog.
        contextItem(ln, 1, 1); // Usuń
        assertEquals(ctx.getString(R.string.note_context_del_done), ShadowToast.getTextOfLatestToast());
        assertEquals(d14 + " zmieniona|", notes(ln));
        // Deleting all notes waits for the positive button of a confirmation dialog; after it the
        // list is empty.
        menu(ln, R.id.item_note_delall);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("", notes(ln));
    }

    @Test
    public void shiftPatternRunsFromEachSquadsStartDate_bothWays() {
        // TYPE 0 (1111W2222W3333WW); A starts on 10 January 2027, B keeps 9 October 2010
        prefs().edit().putInt("A_YEAR", 2027).putInt("A_MONTH", 0).putInt("A_DAY", 10).putString("NAME_2", "P").commit();
        // Squad A starts on the 10th with the first shift: four days of 1, one free day, then 2,
        // which the NAME_2 setting shows as "P".
        assertEquals("1 1 1 1 - P", days(1, 10, 11, 12, 13, 14, 15));
        // Before the start the cycle runs backwards: the 7th to the 9th are the pattern's last
        // three days, a 3 and then two free days.
        assertEquals("3 - - 1", days(1, 7, 8, 9, 10)); // before the start: the cycle backwards
        // Squad B keeps its own start date, and on these days it matches squad A.
        assertEquals("1 1 P", days(2, 10, 11, 15));
        HarmonogramCalc h = calc();
        // The pattern is 16 days long (4+1+4+1+4+2), and 25 December 2026 is 16 days before 10
        // January 2027, so it falls on the start's shift 1.
        assertEquals("1", h.getChangeDayStr(1, day(2026, 11, 25))); // a whole cycle before
        h.close();
    }

    @Test
    public void dayOffOverWorkDayOverPattern_andMySquadsTaggedLeaveDayIsMarked() {
        // Rows go straight into both tables of dayofflist.db for squad 1.
        SQLiteDatabase db = new Db_SQLiteHelper(ctx, "dayofflist.db").getWritableDatabase();
        String off = "INSERT INTO dayofflist(col_squad,col_date,col_offtype_id,col_tag) VALUES(1,?,?,?)";
        String wd = "INSERT INTO workingdays(col_wd_squad,col_wd_date,col_wd_change) VALUES(1,?,3)";
        // The 5th gets both a day off of type 1 and a change to shift 3; the 6th gets leave of
        // type 2 with the tag set.
        db.execSQL(off, new Object[]{"2027-01-05", 1, 0}); // DW and a change on one day
        db.execSQL(wd, new Object[]{"2027-01-05"});
        db.execSQL(wd, new Object[]{"2027-01-04"});          // a change on a pattern day off
        db.execSQL(off, new Object[]{"2027-01-06", 2, 1}); // tagged leave on a work day
        db.close();
        // A day off wins over a working-day change (the 5th shows DW), a change wins over the
        // pattern (the 4th, free by pattern, shows 3), and the tagged leave shows Uż.
        assertEquals("- 3 DW Uż 1", days(1, 3, 4, 5, 6, 7));
        HarmonogramCalc h = calc();
        // getOFF_ID reports -2 for the tagged leave day.
        assertEquals(-2, h.getOFF_ID(1, day(2027, 0, 6)));
        h.close();

        prefs().edit().putInt("MY_SQUAD", 1).commit();
        // This colour option lives in the global preferences, not in the profile's.
        ProfileManager.getGlobalPrefs(ctx).edit().putBoolean("IS_COLOR_BACK_FREE_MY", true).commit();
        Harmonogram4 a = start();
        show(a, 0, 2027);
        assertEquals("6 Śr Uż 3 - 2", line(a, 6));
        // Only days 3, 5 and 6 (free by pattern, day off and leave) take the FREE background; day
        // 4 works by the change and day 7 by the pattern.
        for (int d = 3; d <= 7; d++)
            assertEquals("day " + d, d != 4 && d != 7, back(a, d, R.id.r_A) == FREE);
    }

    @Test
    public void customSystemWeekendAndHolidayOptions() {
        // 1 to 4 January 2027: New Year's Day (Friday), Saturday, Sunday, Monday
        prefs().edit().putInt("TYPE", 7).putString("TYPE_CUSTOM", "1").commit();
        // System 7 with custom pattern "1" gives shift 1 on every day, weekend and holiday
        // included.
        assertEquals("1 1 1 1", days(1, 1, 2, 3, 4));
        prefs().edit().putBoolean("TYPE_CUSTOM_SAT_SUN_OFF", true).commit();
        // The Saturday-Sunday option frees the 2nd and 3rd.
        assertEquals("1 - - 1", days(1, 1, 2, 3, 4));
        prefs().edit().putBoolean("TYPE_CUSTOM_HOLIDAY_OFF", true).commit();
        // The holiday option also frees New Year's Day.
        assertEquals("- - - 1", days(1, 1, 2, 3, 4));
        HarmonogramCalc h = calc();
        // getShiftDayInt gives 0 for a free day and the shift number for a working one.
        assertEquals("0 1", h.getShiftDayInt(1, day(2027, 0, 1)) + " " + h.getShiftDayInt(1, day(2027, 0, 4)));
        h.close();
        // Pattern system 0 ignores both custom options and keeps its own shifts, working the
        // weekend here.
        prefs().edit().putInt("TYPE", 0).commit(); // other systems ignore the options
        assertEquals("3 3 - -", days(1, 1, 2, 3, 4));
    }

    /**
     * Idles after setup so work the activity posts while starting has finished before tests read
     * the screen.
     */
    private Harmonogram4 start() {
        Harmonogram4 a = Robolectric.buildActivity(Harmonogram4.class).setup().get();
        idleMainLooper();
        return a;
    }

    private android.content.SharedPreferences prefs() {
        return ProfileManager.getActiveProfilePrefs(ctx);
    }

    /**
     * Calculation for January 2027, month zero-based; callers close it when done.
     */
    private HarmonogramCalc calc() {
        return new HarmonogramCalc(ctx, 2027, 0);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idleMainLooper();
    }

    private static void menu(Activity a, int id) { // a toolbar menu item, as tapped
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idleMainLooper();
    }

    private static String str(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Month by the spinner, year by the year buttons. */
    private static void show(Harmonogram4 a, int month, int year) {
        ((Spinner) a.findViewById(R.id.months)).setSelection(month);
        ((TextView) a.findViewById(R.id.year)).setText(Integer.toString(year + 1));
        // The year field is set one above the target and then stepped down by the button, so the
        // button's handler redraws the month at the target year.
        click(a, R.id.down);
    }

    static void swipe(Activity a, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // Three events 20 ms apart: action codes 0, 2 and 1 are DOWN, MOVE and UP, with x going
        // from fromX through the midpoint to toX at a fixed y of 500.
        for (int i = 0; i < 3; i++)
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, new int[]{0, 2, 1}[i], fromX + (toX - fromX) * i / 2, 500, 0));
        idleMainLooper();
    }

    private static String top(Harmonogram4 a) {
        return line(a, -1) + " / " + line(a, 1);
    }

    private static String line(Harmonogram4 a, int day) { // 0: header, -1: month and year
        // Screen lines are indexed as day + 1: -1 gives the month and year line, 0 the column
        // header, and day d its row.
        return StartTest.screen(a).split("\n")[day + 1];
    }

    private static TextView cell(Harmonogram4 a, int day, int id) {
        ListView lv = a.findViewById(R.id.listadni);
        // Day d is adapter position d - 1; the row is inflated fresh for reading.
        return lv.getAdapter().getView(day - 1, null, lv).findViewById(id);
    }

    private static int back(Harmonogram4 a, int day, int id) {
        // The cell's background must be a ColorDrawable, or this cast fails.
        return ((ColorDrawable) cell(a, day, id).getBackground()).getColor();
    }

    private static void pickView(Harmonogram4 a, int which) {
        // The toggle-view item opens a list dialog; clicking position which (0 to 2) chooses the
        // view.
        menu(a, R.id.toggle_view);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        idleMainLooper();
    }

    private static void longPress(Harmonogram4 a, int day) {
        ListView lv = a.findViewById(R.id.listadni);
        // The long-click listener is called directly with a null view, so the screen must take the
        // day from the position alone.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, day - 1, day - 1);
        idleMainLooper();
    }

    private static void writeNote(Harmonogram4 a, String s) {
        // note_edit toggles: if the edit box is hidden, a first click opens it; after the text is
        // set, the last click saves.
        if (a.findViewById(R.id.note_edittext).getVisibility() != View.VISIBLE)
            click(a, R.id.note_edit);
        ((EditText) a.findViewById(R.id.note_edittext)).setText(s);
        click(a, R.id.note_edit);
    }

    private static void save(NoteAddEdit ae, String s) {
        ((EditText) ae.findViewById(R.id.b_note_ae_note)).setText(s);
        click(ae, R.id.btn_save);
    }

    private static void contextItem(ListNote ln, int position, int item) {
        ListView lv = ln.findViewById(R.id.notelist);
        // The list must be measured and laid out first, or it has no child views to open a context
        // menu for.
        lv.measure(0, 0);
        lv.layout(0, 0, 480, 800);
        lv.showContextMenuForChild(lv.getChildAt(position));
        idleMainLooper();
        // The context menu shows as a list dialog, and item is the position in that list.
        shadowOf(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(item);
        idleMainLooper();
    }

    /** The list's rows as "date text|". */
    private static String notes(ListNote ln) {
        idleMainLooper();
        ListView lv = ln.findViewById(R.id.notelist);
        StringBuilder sb = new StringBuilder();
        // Position 0 is skipped, so the result covers only positions from 1 on and is empty when
        // there are no others.
        for (int i = 1; i < lv.getAdapter().getCount(); i++) {
            View r = lv.getAdapter().getView(i, null, lv);
            sb.append(((TextView) r.findViewById(R.id.noteL_r_date)).getText()).append(' ')
                    .append(((TextView) r.findViewById(R.id.noteL_r_text)).getText()).append('|');
        }
        return sb.toString();
    }

    private void note(String date, String text) {
        // Writes a note straight to the database, before any screen is created.
        Db_DataSource db = new Db_DataSource(ctx);
        db.open_RW();
        db.insertNote(date, text);
        db.close();
    }

    private static String date(int y, int m, int d) {
        // The month is zero-based, as in Calendar, and is written one-based in the ISO date.
        return String.format("%04d-%02d-%02d", y, m + 1, d);
    }

    private static Calendar day(int y, int m, int d) {
        // GMT with cleared fields, so the day carries no time of day.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.clear();
        c.set(y, m, d);
        return c;
    }

    /** A squad's shifts on the given days of January 2027, as the month computes them. */
    private String days(int squad, int... ds) {
        HarmonogramCalc h = calc();
        StringBuilder sb = new StringBuilder();
        // Results are joined with single spaces; each call builds and closes its own calculation,
        // so it sees the preferences as they stand at that moment.
        for (int d : ds)
            sb.append(sb.length() == 0 ? "" : " ").append(h.getChangeDayStr(squad, day(2027, 0, d)));
        h.close();
        return sb.toString();
    }
}
