/*
 * Drives the Information statistics screen and the profile editor through their own widgets and
 * checks the text they show: per-squad day counts, the working-time norm, a date range, hour mode,
 * and adding, renaming, activating, switching and deleting profiles. The static helpers flatten
 * the info table and the profile list into strings, set the period through the year button and
 * month spinner, and answer dialogs. dayOff writes straight into a profile's database, so each
 * assertion also shows that the screen reads that data back. Expected counts come from the default
 * rotation that the class comment names.
 */
package pl.org.zenvotia.harmonogram4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Jobs 8 (Information) and 10 (profiles). Counts worked out by hand from TYPE 0 (1111W2222W3333WW)
 * and the default start dates 5, 9, 13, 17 October 2010.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsProfilesTest {
    /**
     * Application context shared by dayOff and by the ProfileManager preference calls.
     */
    final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Runs pending main-looper tasks so that UI updates posted by clicks and spinner changes have
     * happened before anything is read.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Calls the activity's navigation handler with the real item from the drawer menu, then idles;
     * an activity the item starts is queued and collected later with getNextStartedActivity.
     */
    static Harmonogram4 drawer(Harmonogram4 main, int item) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
        idle();
        return main;
    }

    /** The table as shown: one line a row, the label and the visible squad cells. */
    static String table(Activity a) {
        // Cells of a row are joined with "|" and invisible cells skipped, and a whole row is
        // dropped if hidden; the header's empty first cell is why the header line starts with "|".
        ViewGroup t = a.findViewById(R.id.info_layout);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < t.getChildCount(); i++) {
            ViewGroup r = (ViewGroup) t.getChildAt(i);
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < r.getChildCount(); j++)
                if (r.getChildAt(j).getVisibility() == View.VISIBLE)
                    sb.append(j == 0 ? "" : "|").append(((TextView) r.getChildAt(j)).getText());
            if (r.getVisibility() == View.VISIBLE) lines.add(sb.toString());
        }
        return String.join("\n", lines);
    }

    /**
     * The index counts only visible rows, so 0 is the header and 1 the service-days row.
     */
    static String line(Activity a, int i) { return table(a).split("\n")[i]; }

    static String norm(Activity a) { return ((TextView) a.findViewById(R.id.t_norma)).getText().toString(); }

    /** Year with the "<" button from the year after; month (-1 = whole year) with the spinner. */
    static void month(Activity info, int year, int month) {
        ((TextView) info.findViewById(R.id.info_year)).setText(Integer.toString(year + 1));
        info.findViewById(R.id.info_prev).performClick();
        ((Spinner) info.findViewById(R.id.info_month)).setSelection(month + 1);
        idle();
    }

    static Information info() { return Robolectric.buildActivity(Information.class).setup().get(); }

    /**
     * Opens the given profile's database read-write and stores one day off for the squad with the
     * given type id and tag, then closes it.
     */
    void dayOff(long profile, int squad, long type, int tag, int y, int m, int d) {
        Db_DataSource ds = new Db_DataSource(ctx, profile);
        ds.open_RW();
        // clear() wipes the time-of-day fields, so only the GMT date y-m-d (month zero-based)
        // reaches insertDayOFF.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.clear();
        c.set(y, m, d);
        ds.insertDayOFF(squad, type, c, tag);
        ds.close();
    }

    @Test
    public void drawerInfoCountsTheMonthPerSquad() {
        // The drawer item starts Information; building it from the captured intent gives it
        // whatever extras the month screen sent.
        Harmonogram4 main = drawer(Robolectric.buildActivity(Harmonogram4.class).setup().get(), R.id.item_info);
        Information info = Robolectric.buildActivity(Information.class, shadowOf(main).getNextStartedActivity()).setup().get();
        month(info, 2025, 0);
        assertEquals("|A|B|C|D\nDni służby:|23|23|24|23\nDni na zmianie 1:|7|8|8|8\n"
                + "Dni na zmianie 2:|8|8|8|7\nDni na zmianie 3:|8|7|8|8\nDni wolne:|8|8|7|8\n"
                + "Urlop (na żądanie):|0 (0)|0 (0)|0 (0)|0 (0)\nChorobowe:|0|0|0|0", table(info));
        // 23 weekdays less 1 and 6 January
        assertEquals("Norma czasu pracy: 21.00 dni / 168 godz.", norm(info));
        // The first child of the list container is expected to be the ad view.
        assertTrue(((ViewGroup) info.findViewById(R.id.list_dw)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void daysOffTypesRangeAndHours() {
        Db_DataSource ds = new Db_DataSource(ctx);
        ds.open_RW();
        // insertDayType returns the new type's id, used below as the type of A's day off, and the
        // table gains a "Delegacja" row for it.
        long own = ds.insertDayType("Delegacja", "De");
        ds.close();
        // Against the first test, A and B each lose one service day and one shift-1 day and gain
        // one free day, while C's sick day on a free day keeps its 24 service days; tag 1 on B's
        // leave shows in the bracket as "1 (1)".
        dayOff(1, 1, own, 0, 2025, 0, 2); // A on shift 1
        dayOff(1, 2, 2, 1, 2025, 0, 3);   // B on shift 1: leave on demand
        dayOff(1, 3, 3, 0, 2025, 0, 5);   // C free anyway: sick leave still counts
        Information info = info();
        month(info, 2025, 0);
        assertEquals("|A|B|C|D\nDni służby:|22|22|24|23\nDni na zmianie 1:|6|7|8|8\n"
                + "Dni na zmianie 2:|8|8|8|7\nDni na zmianie 3:|8|7|8|8\nDni wolne:|9|9|7|8\n"
                + "Urlop (na żądanie):|0 (0)|1 (1)|0 (0)|0 (0)\nChorobowe:|0|0|1|0\nDelegacja:|1|0|0|0", table(info));

        // 1-8 January with the two date buttons
        ((Spinner) info.findViewById(R.id.info_s_range)).setSelection(1);
        idle();
        // Of 1–8 January the weekdays are the 1st, 2nd, 3rd, 6th, 7th and 8th; taking off the 1st
        // and 6th as holidays leaves 4 days, 32 hours at 8 a day.
        pick(info, R.id.b_date_from, 2025, 0, 1);
        pick(info, R.id.b_date_to, 2025, 0, 8);
        assertEquals("Dni służby:|5|4|6|7", line(info, 1));
        assertEquals("Norma czasu pracy: 4.00 dni / 32 godz.", norm(info));
        // In range mode the swipe must not switch the figures to another month.
        MonthScreenTest.swipe(info, 600, 100); // a swipe leaves the range's figures
        assertEquals("Dni służby:|5|4|6|7", line(info, 1));

        // hours (8 a day), remembered for the next opening
        ((Toolbar) info.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.info_item_hourly, 0);
        // Hour mode multiplies days by 8: 5, 4, 6 and 7 days become 40, 32, 48 and 56.
        assertEquals("Godziny służby:|40|32|48|56", line(info, 1));
        assertEquals("Godziny na zmianie 1:|8|24|16|0", line(info, 2));
        // Index 8 counts the header, service, three shifts, free days, leave and sick rows before
        // the own type's row.
        assertEquals("Delegacja:|8|0|0|0", line(info, 8));
        // A new Information instance still has the hourly item checked, so the choice is stored;
        // January in month mode then gives 22 × 8 = 176 for A.
        Information again = info();
        assertTrue(((Toolbar) again.findViewById(R.id.toolbar)).getMenu().findItem(R.id.info_item_hourly).isChecked());
        month(again, 2025, 0);
        assertEquals("Godziny służby:|176|176|192|184", line(again, 1));
    }

    /** Opens a button's date dialog, taps a day, then "done". */
    static void pick(Information info, int button, int y, int m, int d) {
        // The button opens the library's date dialog fragment under the tag looked up below;
        // choosing the day directly (month zero-based) and clicking its done button sends the date
        // back to the screen as a tap would.
        info.findViewById(button).performClick();
        idle();
        CalendarDatePickerDialogFragment f = (CalendarDatePickerDialogFragment)
                info.getSupportFragmentManager().findFragmentByTag("DATE_PICKER_TAG_PREF");
        f.onDayOfMonthSelected(y, m, d);
        f.getView().findViewById(R.id.done_button).performClick();
        idle();
    }

    @Test
    public void normIsWeekdaysLessHolidaysInEightHourDays() {
        Information info = info();
        // November 2025: 20 weekdays less 11 Nov (Tuesday) and 1 Nov (Saturday)
        month(info, 2025, 10);
        // A Saturday holiday lowers the norm as well, so 20 − 2 = 18 days, 144 hours.
        assertEquals("Norma czasu pracy: 18.00 dni / 144 godz.", norm(info));
        // whole 2025: 261 weekdays less 9 weekday and 2 Saturday holidays
        month(info, 2025, -1);
        assertEquals("Dni służby:|274|273|274|274", line(info, 1));
        // 261 − 11 = 250 days, and 250 × 8 = 2000 hours.
        assertEquals("Norma czasu pracy: 250.00 dni / 2000 godz.", norm(info));
        month(info, 2010, 10);
        assertEquals("", norm(info));
        // own system, 12-hour days, 5 squads, 2 shifts
        ProfileManager.getActiveProfilePrefs(ctx).edit().putInt("TYPE", 7).putString("TYPE_CUSTOM", "1122WWWW")
                .putInt("TYPE_CUSTOM_HOURSDAY", 12).putInt("TYPE_CUSTOM_CHANGES", 2)
                .putInt("TYPE_CUSTOM_SQUAD_COUNT", 5).commit();
        // A fresh Information is built so that it reads the prefs just committed.
        info = info();
        month(info, 2025, 10);
        // Five squads give five columns.
        assertEquals("Dni służby:|14|16|14|16|16", line(info, 1));
        // The norm stays 144 hours; at 12 hours a day that is 144 / 12 = 12.00 days.
        assertEquals("Norma czasu pracy: 12.00 dni / 144 godz.", norm(info));
        // With two shifts configured, the third-shift row is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.ll_zmiana_III).getVisibility());
    }

    /**
     * A fake context-menu item whose menu info carries only the list position, as a long press
     * would, with a null view and id 0.
     */
    static RoboMenuItem ctxItem(int id, int position) {
        return new RoboMenuItem(id) {
            @Override public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        };
    }

    /** Names and the active marker as the list shows them. */
    static String profiles(ProfileAddEdit pae) {
        ListView lv = pae.findViewById(R.id.profilelist);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Rows are built fresh through the adapter; a visible active marker adds " (aktywny)"
            // after the name.
            View r = lv.getAdapter().getView(i, null, lv);
            sb.append(i == 0 ? "" : ", ").append(((TextView) r.findViewById(R.id.profileae_r_name)).getText());
            if (r.findViewById(R.id.profileae_r_active).getVisibility() == View.VISIBLE) sb.append(" (aktywny)");
        }
        return sb.toString();
    }

    static void name(String s) {
        // Fills the name field of the newest dialog and confirms it; the same dialog serves both
        // adding and renaming.
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.profileae_edit_name)).setText(s);
        d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void drawerProfileAddsAndSwitchesProfile() {
        // The profile drawer item first shows a dialog; its button -1 (BUTTON_POSITIVE) starts
        // ProfileAddEdit, captured below as the edit intent.
        Harmonogram4 main = drawer(Robolectric.buildActivity(Harmonogram4.class).setup().get(), R.id.item_profile);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();
        idle();
        Intent edit = shadowOf(main).getNextStartedActivity();
        ProfileAddEdit pae = Robolectric.buildActivity(ProfileAddEdit.class, edit).setup().get();
        pae.findViewById(R.id.btn_add).performClick();
        name("Druga praca");
        assertEquals("Główny (aktywny), Druga praca", profiles(pae));
        // Hands the editor's result back to the month screen as if returning from it.
        shadowOf(main).receiveResult(edit, Harmonogram4.RESULT_FROM_PROFILE, null);

        // its own settings (5 squads) and database (leave for A on 2 January)
        ProfileManager.getProfilePrefs(ctx, 2).edit().putInt("TYPE", 8).commit();
        // Profile 2 now has its own type and a day off, but it is not active yet, so the header
        // just below still shows four squads.
        dayOff(2, 1, 2, 0, 2025, 0, 2);
        ((TextView) main.findViewById(R.id.year)).setText("2025");
        ((Spinner) main.findViewById(R.id.months)).setSelection(0);
        idle();
        assertEquals("| | A B C D", StartTest.screen(main).split("\n")[1]);

        drawer(main, R.id.item_profile);
        // Broadcasts are cleared first, so the check at the end sees only what switching the
        // profile sends.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        // Entries of the profile picker are tagged with the profile id as a Long, so clicking tag
        // 2L chooses the second profile.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(2L).performClick();
        idle();
        // The chosen profile id is stored in the global prefs under SEL_PROFILE.
        assertEquals(2L, ProfileManager.getGlobalPrefs(ctx).getLong("SEL_PROFILE", 1));
        String[] screen = StartTest.screen(main).split("\n");
        assertEquals("| | A B C D E", screen[1]);
        // Index 3 is 2 January, and "U" in A's cell comes from profile 2's own database.
        assertTrue(screen[3], screen[3].startsWith("2 Cz U "));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "pl.org.zenvotia.harmonogram4.UPDATE_ALARM".equals(i.getAction())));
    }

    @Test
    public void profileNameRenameActivateAndDelete() {
        ProfileAddEdit pae = Robolectric.buildActivity(ProfileAddEdit.class).setup().get();
        pae.findViewById(R.id.btn_add).performClick();
        // An empty name is refused with the error toast and the list stays unchanged.
        name("");
        assertEquals(ctx.getString(R.string.profileae_edit_err), ShadowToast.getTextOfLatestToast());
        assertEquals("Główny (aktywny)", profiles(pae));
        pae.findViewById(R.id.btn_add).performClick();
        name("Druga praca");
        // Editing position 1 opens the name dialog prefilled with the current name.
        pae.onContextItemSelected(ctxItem(R.id.profileae_context_item_edit, 1));
        assertEquals("Druga praca", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.profileae_edit_name)).getText().toString());
        name("Praca B");
        pae.onContextItemSelected(ctxItem(R.id.profileae_context_item_act, 1));
        assertEquals("Główny, Praca B (aktywny)", profiles(pae));

        // the main one stays, no question asked
        android.app.AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        pae.onContextItemSelected(ctxItem(R.id.profileae_context_item_del, 0));
        assertEquals(ctx.getString(R.string.profileae_edit_nodel), ShadowToast.getTextOfLatestToast());
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());

        // the active one: its files go, the main one becomes active
        ProfileManager.getActiveProfilePrefs(ctx).edit().putInt("TYPE", 8).commit();
        dayOff(0, 1, 2, 0, 2025, 0, 2);
        File db = ctx.getDatabasePath("dayofflist-2.db");
        File prefs = new File(ctx.getFilesDir(), "../shared_prefs/Harmonogram4Prefs-2.xml");
        assertTrue(db.exists() && prefs.exists());
        // Deleting the active profile asks for confirmation first; after the positive button its
        // database and prefs files are gone and SEL_PROFILE falls back to 1.
        pae.onContextItemSelected(ctxItem(R.id.profileae_context_item_del, 1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Główny (aktywny)", profiles(pae));
        assertEquals(1L, ProfileManager.getGlobalPrefs(ctx).getLong("SEL_PROFILE", 1));
        assertFalse(db.exists() || prefs.exists());
        assertEquals(ctx.getString(R.string.profileae_context_del_done), ShadowToast.getTextOfLatestToast());
    }
}
