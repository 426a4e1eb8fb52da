/*
 * Drives the settings screen through the real activities, as a user would: the month screen opens
 * settings from the drawer, the fields are changed, Save is pressed, and the activity result is
 * fed back so the month redraws as text lines that the tests compare. The helpers share the fields
 * main and started, so startMain must run first and returnTo answers the request captured by the
 * latest openSettings. The tests cover a built-in shift system with a shift name and colours, a
 * custom pattern and its empty fallback, export and import of settings into a second profile, and
 * backup and restore of the databases through a zip file.
 */
package pl.org.zenvotia.harmonogram4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Settings: drawer item_settings -> ProgramPreferences -> back to the month with RESULT_FROM_PREFERENCES.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramPreferencesTest {
    /**
     * main is the month activity that every helper reads from; started is the intent captured in
     * openSettings, kept so that receiveResult can answer that same request.
     */
    Harmonogram4 main;
    Intent started;

    /** The month screen at January 2025. */
    void startMain() {
        // setup() runs the activity through create, start and resume, so the drawer and month
        // views exist before the year and month are set.
        main = Robolectric.buildActivity(Harmonogram4.class).setup().get();
        ((TextView) main.findViewById(R.id.year)).setText("2025");
        ((Spinner) main.findViewById(R.id.months)).setSelection(0);
        // Idling the looper lets the spinner's selection callback run and the month redraw before
        // any assertion reads it.
        shadowOf(main.getMainLooper()).idle();
    }

    /** Drawer -> Ustawienia, as the user opens it. */
    ProgramPreferences openSettings() {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.item_settings, 0);
        // The drawer action only records the start; the settings activity is then built from that
        // recorded intent, so it gets whatever extras the month screen put in.
        started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ProgramPreferences.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ProgramPreferences.class, started).setup().get();
    }

    /** Save, then hand the result back to the month screen; returns what the month shows. */
    String saveAndReturn(ProgramPreferences pp) {
        // Save must finish the activity; returnTo then reads the result code it left behind.
        pp.findViewById(R.id.btn_save).performClick();
        assertTrue(pp.isFinishing());
        return returnTo(pp);
    }

    String returnTo(Activity pp) {
        // The third and fourth tests also reach this check after an import or a backup, without
        // pressing Save, so those actions must set this result code themselves.
        assertEquals(Harmonogram4.RESULT_FROM_PREFERENCES, shadowOf(pp).getResultCode());
        // No result data is passed: only the result code goes back to the month screen.
        shadowOf(main).receiveResult(started, shadowOf(pp).getResultCode(), null);
        shadowOf(main.getMainLooper()).idle();
        return StartTest.screen(main);
    }

    /**
     * Months are zero-based as in Calendar, so (2025, 0, 1) is 1 January 2025; the picker fragment
     * is found by the tag that the settings screen uses.
     */
    static void pickDate(ProgramPreferences pp, int buttonId, int y, int m, int d) {
        pp.findViewById(buttonId).performClick();
        shadowOf(pp.getMainLooper()).idle();
        CalendarDatePickerDialogFragment f = (CalendarDatePickerDialogFragment)
                pp.getSupportFragmentManager().findFragmentByTag("DATE_PICKER_TAG_PP");
        // Selecting the day only updates the picker; the done button is what hands the date back
        // to the settings screen, and the idle then lets that callback land.
        f.onDayOfMonthSelected(y, m, d);
        f.getDialog().findViewById(R.id.done_button).performClick();
        shadowOf(pp.getMainLooper()).idle();
    }

    /**
     * index is the position of a colour swatch in pp_colors; the colour dialog takes the hex
     * digits without a leading '#'.
     */
    static void setColor(ProgramPreferences pp, int index, String hex) {
        ((LinearLayout) pp.findViewById(R.id.pp_colors)).getChildAt(index).performClick();
        // The latest dialog is the colour dialog that the swatch click just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_colornum_num)).setText(hex);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(pp.getMainLooper()).idle();
    }

    static void select(Activity a, int spinnerId, int position) {
        ((Spinner) a.findViewById(spinnerId)).setSelection(position);
        shadowOf(a.getMainLooper()).idle();
    }

    /**
     * Position 3 of pp_type is a built-in system, so the custom group stays hidden. With the start
     * on 1 January and the pattern 112233WW, day 1 is shift 1, shown by its new name R, day 3 is
     * shift 2, day 7 is free ('-'), and day 9 starts the cycle again as R.
     */
    @Test
    public void systemStartDateShiftNameAndColourShowInTheMonth() {
        startMain();
        ProgramPreferences pp = openSettings();
        select(pp, R.id.pp_type, 3); // 112233WW
        assertEquals(View.GONE, pp.findViewById(R.id.pp_custom_group).getVisibility());
        pickDate(pp, R.id.pp_date_a, 2025, 0, 1);
        ((EditText) pp.findViewById(R.id.pp_name_1)).setText("R");
        setColor(pp, 2, "123456"); // COLOR_BACK_DAY
        setColor(pp, 4, "zz"); // COLOR_BACK_HOL: ColorNumDialog turns a bad hex into black
        String[] lines = saveAndReturn(pp).split("\n");
        // substring(0, 6) keeps the day number, the weekday and the first squad column.
        assertEquals("1 Śr R", lines[2].substring(0, 6));
        assertEquals("3 Pt 2", lines[4].substring(0, 6));
        assertEquals("7 Wt -", lines[8].substring(0, 6));
        assertEquals("9 Cz R", lines[10].substring(0, 6));
        SharedPreferences g = ProfileManager.getGlobalPrefs(main);
        // The colour is read back from the global preferences, where the saved setting ends up.
        assertEquals(0xFF000000, g.getInt(PREFS.COLOR_BACK_HOL, 0));
        // 2 January 2025 is a plain Thursday: its day cell takes the new colour
        ListView lv = main.findViewById(R.id.listadni);
        // Adapter position 1 is 2 January; passing a null convertView builds a fresh row from the
        // current settings.
        View row = lv.getAdapter().getView(1, null, lv);
        // The six hex digits come back as an opaque colour, with FF added as the alpha byte.
        assertEquals(0xFF123456, ((ColorDrawable) row.findViewById(R.id.r_day).getBackground()).getColor());
    }

    /**
     * Position 7 of pp_type is the custom system, which shows the custom group and its help
     * button.
     */
    @Test
    public void customPatternGivesItsSquadsAndEmptyPatternFallsBackToSystem0() {
        startMain();
        ProgramPreferences pp = openSettings();
        select(pp, R.id.pp_type, 7);
        assertEquals(View.VISIBLE, pp.findViewById(R.id.pp_custom_group).getVisibility());
        pp.findViewById(R.id.pp_help).performClick();
        // The help button starts Help with the HELP_CUSTOM page chosen by the V_HELP extra.
        Intent help = shadowOf(pp).getNextStartedActivity();
        assertEquals(Help.class.getName(), help.getComponent().getClassName());
        assertEquals(Help.HELP_CUSTOM, help.getIntExtra(Help.V_HELP, -1));
        ((EditText) pp.findViewById(R.id.pp_custom)).setText("11WW22");
        // Position 0 stands for 2 squads here and position 1 for 3 squads in the next test, so the
        // count is the position plus two.
        select(pp, R.id.pp_custom_squads, 0); // 2 squads
        pickDate(pp, R.id.pp_date_a, 2025, 0, 1);
        String[] lines = saveAndReturn(pp).split("\n");
        // Two squads give the header columns A and B. With 11WW22 from 1 January, days 1-2 are
        // shift 1, days 3-4 are free, days 5-6 are shift 2, and day 7 begins the pattern again.
        assertEquals("| | A B", lines[1]);
        assertEquals("1 Śr 1", lines[2].substring(0, 6));
        assertEquals("3 Pt -", lines[4].substring(0, 6));
        assertEquals("5 Nd 2", lines[6].substring(0, 6));
        assertEquals("7 Wt 1", lines[8].substring(0, 6));

        pp = openSettings();
        // Reopening settings reloads the saved pattern into the field before it is cleared.
        assertEquals("11WW22", ((EditText) pp.findViewById(R.id.pp_custom)).getText().toString());
        ((EditText) pp.findViewById(R.id.pp_custom)).setText("");
        lines = saveAndReturn(pp).split("\n");
        // HarmonogramCalc runs an empty custom pattern as system 0 (1111W2222W...), still 2 squads
        assertEquals("| | A B", lines[1]);
        // 1111W2222W from 1 January makes days 1-4 shift 1, day 5 free and day 6 shift 2.
        assertEquals("4 So 1", lines[5].substring(0, 6));
        assertEquals("5 Nd -", lines[6].substring(0, 6));
        assertEquals("6 Pn 2", lines[7].substring(0, 6));
    }

    /**
     * The month drawn after the changes is kept as month1; a second profile must reproduce it
     * exactly once the exported file is imported.
     */
    @Test
    public void exportedSettingsImportedIntoSecondProfileGiveTheSameMonth() throws Exception {
        startMain();
        ProgramPreferences pp = openSettings();
        select(pp, R.id.pp_type, 7);
        ((EditText) pp.findViewById(R.id.pp_custom)).setText("1122WW");
        select(pp, R.id.pp_custom_squads, 1); // 3 squads
        // Month 11 is December, so squad B starts on 30 December 2024.
        pickDate(pp, R.id.pp_date_b, 2024, 11, 30);
        ((EditText) pp.findViewById(R.id.pp_name_b)).setText("Bravo");
        String month1 = saveAndReturn(pp);

        // shareSettings writes the export file into the app's files folder under a fixed name.
        main.shareSettings();
        File exported = new File(main.getFilesDir(), "ustawieniagrafiku.schconf");
        assertTrue(exported.exists());

        ProfileDb_DataSource pdb = new ProfileDb_DataSource(main);
        pdb.open_RW();
        long second = pdb.insertProfile("Drugi");
        pdb.close();
        // The new profile still has default settings, so its month must differ from month1.
        main.switch_profile(second);
        assertNotEquals(month1, StartTest.screen(main));

        // A file that is no settings file changes nothing
        File bad = new File(main.getFilesDir(), "zly.schconf");
        try (FileWriter w = new FileWriter(bad)) {
            // A line without '=' is not a setting, so the importer rejects the file.
            w.write("TYPE\n");
        }
        pp = openSettings();
        importFile(pp, bad);
        assertEquals(pp.getString(R.string.prefs_import_err), ShadowToast.getTextOfLatestToast());
        // TYPE still reads 0 (or is absent) in the active, second profile, so the bad file wrote
        // nothing.
        assertEquals(0, ProfileManager.getActiveProfilePrefs(main).getInt(PREFS.TYPE, 0));

        importFile(pp, exported);
        assertEquals(pp.getString(R.string.prefs_import_ok), ShadowToast.getTextOfLatestToast());
        // A good import also refreshes the open form, shown here by the custom pattern field.
        assertEquals("1122WW", ((EditText) pp.findViewById(R.id.pp_custom)).getText().toString());
        // Finishing without Save must still leave RESULT_FROM_PREFERENCES, and the redrawn month
        // must equal month1.
        pp.finish();
        assertEquals(month1, returnTo(pp));
    }

    /**
     * The import button opens a content picker; the result answers it with a file Uri as if the
     * user had picked that file.
     */
    static void importFile(ProgramPreferences pp, File f) {
        pp.findViewById(R.id.pp_import).performClick();
        Intent pick = shadowOf(pp).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(pp).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        shadowOf(pp.getMainLooper()).idle();
    }

    @Test
    public void backupRestoredAfterDeletingADayOffBringsItBack() throws Exception {
        startMain();
        // clear() zeroes the time fields, so the day off falls exactly on 15 January 2025.
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2025, 0, 15);
        Db_DataSource db = new Db_DataSource(main);
        db.open_RW();
        long id = db.insertDayOFF(1, 1, day, 0);
        db.close();
        // The day off is written straight to the database, so the month must be redrawn to show
        // it.
        main.show_schedule();
        String withDayOff = StartTest.screen(main);
        // The 15th row is the expected row with the day off shown.
        assertTrue(withDayOff.contains("\n15 Śr DW 3 2 -\n"));

        // Backup goes through MediaStore into Download/HarmonogramBackup
        ProgramPreferences pp = openSettings();
        // download.zip receives the bytes the backup writes to the MediaStore Uri ending in /1,
        // which is the row its insert is expected to create.
        File download = new File(main.getCacheDir(), "download.zip");
        ShadowContentResolver resolver = shadowOf(pp.getContentResolver());
        resolver.registerOutputStream(Uri.parse(MediaStore.Files.getContentUri("external") + "/1"),
                new FileOutputStream(download));
        pp.findViewById(R.id.pp_backup).performClick();
        shadowOf(pp.getMainLooper()).idle();
        // The first insert names the relative folder of the new file.
        assertEquals("Download/HarmonogramBackup", resolver.getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The dialog message begins with the backup-ok text and may go on with more detail after
        // it.
        assertTrue(message.getText().toString().startsWith(pp.getString(R.string.prefs_backup_ok)));
        assertTrue(download.length() > 0);

        db = new Db_DataSource(main);
        db.open_RW();
        db.deleteDayOFF(id);
        db.close();
        // After the day off is deleted the month no longer matches; returnTo works here because
        // the backup itself left the preferences result code.
        assertNotEquals(withDayOff, returnTo(pp));

        pp = openSettings();
        // A text file is no zip archive, so the restore reports an error.
        File notZip = new File(main.getFilesDir(), "nie-zip.txt");
        try (FileWriter w = new FileWriter(notZip)) {
            w.write("TYPE=0\n");
        }
        restoreFile(pp, notZip);
        assertEquals(pp.getString(R.string.prefs_restore_err), ShadowToast.getTextOfLatestToast());
        // an entry that climbs into a sibling folder of the databases is refused
        File sibling = new File(main.getDatabasePath("x").getParent() + "2");
        sibling.mkdirs();
        File climbing = new File(main.getCacheDir(), "climbing.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(climbing))) {
            z.putNextEntry(new ZipEntry("../" + sibling.getName() + "/x.db"));
            z.write(1);
        }
        restoreFile(pp, climbing);
        assertEquals(pp.getString(R.string.prefs_restore_err), ShadowToast.getTextOfLatestToast());
        // The refused entry must leave no file behind.
        assertFalse(new File(sibling, "x.db").exists());
        restoreFile(pp, download);
        assertEquals(pp.getString(R.string.prefs_restore_ok), ShadowToast.getTextOfLatestToast());
        // Restoring the zip made before the delete brings the day off back, so the month matches
        // again.
        assertEquals(withDayOff, returnTo(pp));
    }

    /**
     * The same picker round-trip as importFile, without checking the picker's action.
     */
    static void restoreFile(ProgramPreferences pp, File f) {
        pp.findViewById(R.id.pp_restore).performClick();
        Intent pick = shadowOf(pp).getNextStartedActivityForResult().intent;
        shadowOf(pp).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        shadowOf(pp.getMainLooper()).idle();
    }
}
