/*
 * Edits the active profile's settings (work system, custom system, squad start dates, names, own
 * squad, country) and the global colour settings. onCreate creates the colour buttons and wires
 * the controls, then loadControls fills them from the preferences. Edits are held in the controls,
 * in the Calendars kept as date button tags and in the colors array until done writes everything
 * at once and finishes. Import, backup and restore act at once: import writes a settings file into
 * the active profile and reloads the controls, backup zips all databases into Download, and
 * restore unzips a picked archive over them.
 */
package pl.org.zenvotia.harmonogram4;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

// Ustawienia programu: system pracy, daty startu brygad, nazwy, kolory, import, kopia zapasowa

public class ProgramPreferences extends AppCompatActivity {

    // Brygady A-E: klucze dat startu (X_YEAR, X_MONTH, X_DAY) i nazw
    static final String[] SQUADS = {"A", "B", "C", "D", "E"};
    /**
     * Rows line up with SQUADS: row i holds the default year, month (zero-based, as Calendar uses
     * it) and day for squad SQUADS[i].
     */
    static final int[][] SQUAD_DATE_DEFAULTS = {
            {PREFS.A_YEAR_DEFAULT, PREFS.A_MONTH_DEFAULT, PREFS.A_DAY_DEFAULT},
            {PREFS.B_YEAR_DEFAULT, PREFS.B_MONTH_DEFAULT, PREFS.B_DAY_DEFAULT},
            {PREFS.C_YEAR_DEFAULT, PREFS.C_MONTH_DEFAULT, PREFS.C_DAY_DEFAULT},
            {PREFS.D_YEAR_DEFAULT, PREFS.D_MONTH_DEFAULT, PREFS.D_DAY_DEFAULT},
            {PREFS.E_YEAR_DEFAULT, PREFS.E_MONTH_DEFAULT, PREFS.E_DAY_DEFAULT}};
    /**
     * Date buttons in SQUADS order; loadControls and done both index them with the same i.
     */
    static final int[] DATE_IDS = {R.id.pp_date_a, R.id.pp_date_b, R.id.pp_date_c, R.id.pp_date_d, R.id.pp_date_e};

    /**
     * The first five entries are the squad names in SQUADS order, which loadControls also uses to
     * fill the own-squad spinner.
     */
    static final String[] NAME_KEYS = {PREFS.NAME_A, PREFS.NAME_B, PREFS.NAME_C, PREFS.NAME_D, PREFS.NAME_E,
            PREFS.NAME_1, PREFS.NAME_2, PREFS.NAME_3, PREFS.NAME_4};
    static final String[] NAME_DEFAULTS = {PREFS.NAME_A_DEFAULT, PREFS.NAME_B_DEFAULT, PREFS.NAME_C_DEFAULT,
            PREFS.NAME_D_DEFAULT, PREFS.NAME_E_DEFAULT, PREFS.NAME_1_DEFAULT, PREFS.NAME_2_DEFAULT,
            PREFS.NAME_3_DEFAULT, PREFS.NAME_4_DEFAULT};
    /**
     * NAME_KEYS, NAME_DEFAULTS and NAME_IDS are parallel arrays and must keep the same order and
     * length.
     */
    static final int[] NAME_IDS = {R.id.pp_name_a, R.id.pp_name_b, R.id.pp_name_c, R.id.pp_name_d, R.id.pp_name_e,
            R.id.pp_name_1, R.id.pp_name_2, R.id.pp_name_3, R.id.pp_name_4};

    // Kolory (globalne), w kolejności tablicy R.array.prefs_color_names
    static final String[] COLOR_KEYS = {PREFS.COLOR_BACK_HEADER, PREFS.COLOR_TEXT_HEADER,
            PREFS.COLOR_BACK_DAY, PREFS.COLOR_TEXT_DAY, PREFS.COLOR_BACK_HOL, PREFS.COLOR_TEXT_HOL,
            PREFS.COLOR_BACK_SAT, PREFS.COLOR_TEXT_SAT, PREFS.COLOR_BACK_DAY_MY, PREFS.COLOR_TEXT_DAY_MY,
            PREFS.COLOR_BACK_HOL_MY, PREFS.COLOR_TEXT_HOL_MY, PREFS.COLOR_BACK_SAT_MY, PREFS.COLOR_TEXT_SAT_MY,
            PREFS.COLOR_BACK_ACT, PREFS.COLOR_BACK_ACT_MY, PREFS.COLOR_BACK_FREE_MY};
    /**
     * Parallel to COLOR_KEYS, and the button labels come from R.array.prefs_color_names at the
     * same index, so all three must stay in the same order.
     */
    static final int[] COLOR_DEFAULTS = {PREFS.COLOR_BACK_HEADER_DEFAULT, PREFS.COLOR_TEXT_HEADER_DEFAULT,
            PREFS.COLOR_BACK_DAY_DEFAULT, PREFS.COLOR_TEXT_DAY_DEFAULT, PREFS.COLOR_BACK_HOL_DEFAULT,
            PREFS.COLOR_TEXT_HOL_DEFAULT, PREFS.COLOR_BACK_SAT_DEFAULT, PREFS.COLOR_TEXT_SAT_DEFAULT,
            PREFS.COLOR_BACK_DAY_MY_DEFAULT, PREFS.COLOR_TEXT_DAY_MY_DEFAULT, PREFS.COLOR_BACK_HOL_MY_DEFAULT,
            PREFS.COLOR_TEXT_HOL_MY_DEFAULT, PREFS.COLOR_BACK_SAT_MY_DEFAULT, PREFS.COLOR_TEXT_SAT_MY_DEFAULT,
            PREFS.COLOR_BACK_ACT_DEFAULT, PREFS.COLOR_BACK_ACT_MY_DEFAULT, PREFS.COLOR_BACK_FREE_MY_DEFAULT};

    // Klucze pliku ustawień (Harmonogram4.shareSettings) z typami, pod jakimi czyta je program
    static final String[] IMPORT_STRING_KEYS = {PREFS.NAME_A, PREFS.NAME_B, PREFS.NAME_C, PREFS.NAME_D,
            PREFS.NAME_E, PREFS.NAME_1, PREFS.NAME_2, PREFS.NAME_3, PREFS.NAME_4, PREFS.TYPE_CUSTOM};
    /**
     * Each key must sit in the array matching the getter used when it is read, because
     * SharedPreferences throws ClassCastException when a key is read as another type.
     */
    static final String[] IMPORT_BOOLEAN_KEYS = {PREFS.TYPE_CUSTOM_HOLIDAY_OFF, PREFS.TYPE_CUSTOM_SAT_SUN_OFF};
    static final String[] IMPORT_INT_KEYS = {PREFS.TYPE, PREFS.A_YEAR, PREFS.A_MONTH, PREFS.A_DAY,
            PREFS.B_YEAR, PREFS.B_MONTH, PREFS.B_DAY, PREFS.C_YEAR, PREFS.C_MONTH, PREFS.C_DAY,
            PREFS.D_YEAR, PREFS.D_MONTH, PREFS.D_DAY, PREFS.E_YEAR, PREFS.E_MONTH, PREFS.E_DAY,
            PREFS.TYPE_CUSTOM_SQUAD_COUNT, PREFS.TYPE_CUSTOM_HOURSDAY, PREFS.TYPE_CUSTOM_CHANGES};

    /**
     * Used both for the zip in the app's files and cache directories and for the file name shown
     * in Download.
     */
    static final String BACKUP_NAME = "harmonogram_backup.zip";

    /**
     * Pending colour choices, index-aligned with COLOR_KEYS; they reach the global preferences
     * only in done.
     */
    int[] colors = new int[COLOR_KEYS.length];
    /**
     * Both launchers open the system content picker; the picked Uri, or null on cancel, goes to
     * importSettings or restore.
     */
    ActivityResultLauncher<String> importLauncher, restoreLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programpreferences);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        // Harmonogram4 przerysowuje miesiąc po powrocie z tym kodem
        setResult(Harmonogram4.RESULT_FROM_PREFERENCES);

        // Registered in onCreate, since ActivityResultLauncher must be registered before the
        // activity is started.
        importLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), this::importSettings);
        restoreLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), this::restore);

        // Pola systemu własnego widoczne tylko dla systemu 7
        Spinner s_type = findViewById(R.id.pp_type);
        s_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner position 7 is the custom system, whose extra fields are shown only then.
                findViewById(R.id.pp_custom_group).setVisibility(position == 7 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.pp_help).setOnClickListener(v -> {
            Intent i = new Intent(this, Help.class);
            i.putExtra(Help.V_HELP, Help.HELP_CUSTOM);
            startActivity(i);
        });

        // Each date button opens the picker for the Calendar that loadControls stores in its own
        // tag.
        for (int id : DATE_IDS) {
            final Button b = findViewById(id);
            b.setOnClickListener(v -> getDateDialog(b));
        }

        // Przyciski kolorów
        LinearLayout colorsLayout = findViewById(R.id.pp_colors);
        String[] colorNames = getResources().getStringArray(R.array.prefs_color_names);
        // Buttons are created here in COLOR_KEYS order before loadControls runs, which finds
        // button i as child i of pp_colors.
        for (int i = 0; i < COLOR_KEYS.length; i++) {
            final int n = i;
            Button b = new Button(this);
            b.setText(colorNames[i]);
            // n is a final copy of i, so each listener keeps its own button's index.
            b.setOnClickListener(v -> getColorDialog((Button) v, n));
            colorsLayout.addView(b);
        }

        findViewById(R.id.pp_import).setOnClickListener(v -> importLauncher.launch("*/*"));
        findViewById(R.id.pp_backup).setOnClickListener(v -> backup());
        findViewById(R.id.pp_restore).setOnClickListener(v -> restoreLauncher.launch("*/*"));
        findViewById(R.id.btn_save).setOnClickListener(v -> done());

        // Runs last, once every listener and colour button exists.
        loadControls();
    }

    /**
     * Sets every control from the active profile's and the global preferences.
     */
    void loadControls() {
        SharedPreferences prefs = ProfileManager.getActiveProfilePrefs(this);
        SharedPreferences globalPrefs = ProfileManager.getGlobalPrefs(this);

        // The stored type is the spinner position itself; done saves getSelectedItemPosition back
        // under the same key.
        int type = prefs.getInt(PREFS.TYPE, PREFS.TYPE_DEFAULT);
        ((Spinner) findViewById(R.id.pp_type)).setSelection(type);
        // Set directly, so the custom group matches the saved type without relying on the spinner
        // listener.
        findViewById(R.id.pp_custom_group).setVisibility(type == 7 ? View.VISIBLE : View.GONE);
        ((EditText) findViewById(R.id.pp_custom)).setText(prefs.getString(PREFS.TYPE_CUSTOM, PREFS.TYPE_CUSTOM_DEFAULT));
        ((Spinner) findViewById(R.id.pp_custom_squads)).setSelection(
                prefs.getInt(PREFS.TYPE_CUSTOM_SQUAD_COUNT, PREFS.TYPE_CUSTOM_SQUAD_COUNT_DEFAULT) - 2);
        ((EditText) findViewById(R.id.pp_custom_hours)).setText(
                Integer.toString(prefs.getInt(PREFS.TYPE_CUSTOM_HOURSDAY, PREFS.TYPE_CUSTOM_HOURSDAY_DEFAULT)));
        ((Spinner) findViewById(R.id.pp_custom_changes)).setSelection(
                prefs.getInt(PREFS.TYPE_CUSTOM_CHANGES, PREFS.TYPE_CUSTOM_CHANGES_DEFAULT) - 2);
        ((CheckBox) findViewById(R.id.pp_custom_holoff)).setChecked(
                prefs.getBoolean(PREFS.TYPE_CUSTOM_HOLIDAY_OFF, PREFS.TYPE_CUSTOM_HOLIDAY_OFF_DEFAULT));
        ((CheckBox) findViewById(R.id.pp_custom_satsunoff)).setChecked(
                prefs.getBoolean(PREFS.TYPE_CUSTOM_SAT_SUN_OFF, PREFS.TYPE_CUSTOM_SAT_SUN_OFF_DEFAULT));

        for (int i = 0; i < SQUADS.length; i++) {
            Calendar date = Calendar.getInstance();
            // clear() zeroes the time fields, so the tag holds midnight of the stored date.
            date.clear();
            // Keys are built from the letter plus a suffix: squad B reads B_YEAR, B_MONTH and
            // B_DAY, with defaults from the matching SQUAD_DATE_DEFAULTS row.
            date.set(prefs.getInt(SQUADS[i] + "_YEAR", SQUAD_DATE_DEFAULTS[i][0]),
                    prefs.getInt(SQUADS[i] + "_MONTH", SQUAD_DATE_DEFAULTS[i][1]),
                    prefs.getInt(SQUADS[i] + "_DAY", SQUAD_DATE_DEFAULTS[i][2]));
            Button b = findViewById(DATE_IDS[i]);
            // The tag is the working copy of the date: getDateDialog changes it and done reads it
            // back.
            b.setTag(date);
            // The label uses the device's short date format.
            b.setText(DateFormat.getDateFormat(this).format(date.getTime()));
        }

        for (int i = 0; i < NAME_KEYS.length; i++)
            ((EditText) findViewById(NAME_IDS[i])).setText(prefs.getString(NAME_KEYS[i], NAME_DEFAULTS[i]));

        // Moja brygada: 0 = brak, 1-5 = A-E
        ArrayList<String> squads = new ArrayList<>();
        squads.add(getString(R.string.prefs_mysquad_none));
        // Position 0 is "none", so positions 1 to 5 map to squads A to E and MY_SQUAD stores that
        // position. The names come from the preferences, not from the edit fields, so renames show
        // here only after loadControls runs again.
        for (int i = 0; i < SQUADS.length; i++)
            squads.add(prefs.getString(NAME_KEYS[i], NAME_DEFAULTS[i]));
        ArrayAdapter<String> squadAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, squads);
        squadAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner s_mysquad = findViewById(R.id.pp_mysquad);
        s_mysquad.setAdapter(squadAdapter);
        s_mysquad.setSelection(prefs.getInt(PREFS.MY_SQUAD, PREFS.MY_SQUAD_DEFAULT));

        // Kraj: 1 Polska, 2 Czechy
        ((Spinner) findViewById(R.id.pp_country)).setSelection(
                prefs.getInt(PREFS.COUNTRY, PREFS.COUNTRY_PL) == PREFS.COUNTRY_CZ ? 1 : 0);

        LinearLayout colorsLayout = findViewById(R.id.pp_colors);
        for (int i = 0; i < COLOR_KEYS.length; i++) {
            // Colours come from the global preferences, shared by all profiles, unlike the profile
            // fields above.
            colors[i] = globalPrefs.getInt(COLOR_KEYS[i], COLOR_DEFAULTS[i]);
            showColor((Button) colorsLayout.getChildAt(i), colors[i]);
        }
        ((CheckBox) findViewById(R.id.pp_free_my)).setChecked(
                globalPrefs.getBoolean(PREFS.IS_COLOR_BACK_FREE_MY, PREFS.IS_COLOR_BACK_FREE_MY_DEFAULT));
    }

    void showColor(Button b, int color) {
        // The square's side is twice the text size, truncated first: 14.5 px text gives 14, so a
        // 28 px swatch.
        int size = (int) b.getTextSize() * 2;
        ColorDrawable d = new ColorDrawable(color);
        d.setBounds(0, 0, size, size);
        // setCompoundDrawables needs the bounds set above; the swatch appears to the left of the
        // label.
        b.setCompoundDrawables(d, null, null, null);
    }

    void getColorDialog(final Button button, final int n) {
        // The dialog starts from the pending colour in colors, not from the preferences.
        final ColorNumDialog dialog = new ColorNumDialog(this, colors[n]);
        dialog.setTitle(button.getText());
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), (d, which) -> {
            // Only OK updates the pending colour and its swatch, and cancel leaves both as they
            // were; nothing is saved before done.
            colors[n] = dialog.getColor();
            showColor(button, colors[n]);
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), (d, which) -> {
        });
        dialog.show();
    }

    /**
     * Opens the date picker preset to the tag's Calendar and, on pick, changes that Calendar and
     * the button label.
     */
    void getDateDialog(final Button button) {
        // The Calendar set as the tag by loadControls; it is changed in place, so done sees the
        // new date with no further bookkeeping.
        final Calendar date = (Calendar) button.getTag();
        CalendarDatePickerDialogFragment cal = new CalendarDatePickerDialogFragment();
        cal.setPreselectedDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        cal.setOnDateSetListener((dialog, year, monthOfYear, dayOfMonth) -> {
            // clear() before set keeps the time at midnight and drops any other fields.
            date.clear();
            date.set(year, monthOfYear, dayOfMonth);
            button.setText(DateFormat.getDateFormat(ProgramPreferences.this).format(date.getTime()));
        });
        cal.show(getSupportFragmentManager(), "DATE_PICKER_TAG_PP");
    }

    /**
     * Writes every control to the preferences and closes the screen.
     */
    void done() {
        SharedPreferences.Editor editor = ProfileManager.getActiveProfilePrefs(this).edit();
        // The spinner position is the stored type number.
        editor.putInt(PREFS.TYPE, ((Spinner) findViewById(R.id.pp_type)).getSelectedItemPosition());
        editor.putString(PREFS.TYPE_CUSTOM, ((EditText) findViewById(R.id.pp_custom)).getText().toString());
        // Spinner positions start at 2 squads: position 0 stores 2 and position 2 stores 4, and
        // loadControls subtracts 2 when reading.
        editor.putInt(PREFS.TYPE_CUSTOM_SQUAD_COUNT,
                ((Spinner) findViewById(R.id.pp_custom_squads)).getSelectedItemPosition() + 2);
        try {
            // A blank or non-numeric entry throws, so the key is left out of this edit and the
            // saved value stays.
            editor.putInt(PREFS.TYPE_CUSTOM_HOURSDAY,
                    Integer.parseInt(((EditText) findViewById(R.id.pp_custom_hours)).getText().toString()));
        } catch (NumberFormatException e) {
            // Puste pole: zostaje poprzednia wartość
        }
        // Same +2 offset as the squad count.
        editor.putInt(PREFS.TYPE_CUSTOM_CHANGES,
                ((Spinner) findViewById(R.id.pp_custom_changes)).getSelectedItemPosition() + 2);
        editor.putBoolean(PREFS.TYPE_CUSTOM_HOLIDAY_OFF, ((CheckBox) findViewById(R.id.pp_custom_holoff)).isChecked());
        editor.putBoolean(PREFS.TYPE_CUSTOM_SAT_SUN_OFF, ((CheckBox) findViewById(R.id.pp_custom_satsunoff)).isChecked());

        for (int i = 0; i < SQUADS.length; i++) {
            // Reads the tag Calendar that getDateDialog may have changed; MONTH is zero-based and
            // is stored that way.
            Calendar date = (Calendar) findViewById(DATE_IDS[i]).getTag();
            editor.putInt(SQUADS[i] + "_YEAR", date.get(Calendar.YEAR));
            editor.putInt(SQUADS[i] + "_MONTH", date.get(Calendar.MONTH));
            editor.putInt(SQUADS[i] + "_DAY", date.get(Calendar.DAY_OF_MONTH));
        }

        // Pusta nazwa wraca do domyślnej (plik ustawień nie zapisze pustej wartości)
        for (int i = 0; i < NAME_KEYS.length; i++) {
            String name = ((EditText) findViewById(NAME_IDS[i])).getText().toString();
            editor.putString(NAME_KEYS[i], name.isEmpty() ? NAME_DEFAULTS[i] : name);
        }

        // Position 0 means no own squad, and 1 to 5 mean squads A to E.
        editor.putInt(PREFS.MY_SQUAD, ((Spinner) findViewById(R.id.pp_mysquad)).getSelectedItemPosition());
        // Position 0 stores 1 and position 1 stores 2, the reverse of the mapping in loadControls.
        editor.putInt(PREFS.COUNTRY, ((Spinner) findViewById(R.id.pp_country)).getSelectedItemPosition() + 1);
        // Profile values and global colours go through separate editors, applied one after the
        // other.
        editor.apply();

        SharedPreferences.Editor globalEditor = ProfileManager.getGlobalPrefs(this).edit();
        for (int i = 0; i < COLOR_KEYS.length; i++)
            globalEditor.putInt(COLOR_KEYS[i], colors[i]);
        globalEditor.putBoolean(PREFS.IS_COLOR_BACK_FREE_MY, ((CheckBox) findViewById(R.id.pp_free_my)).isChecked());
        globalEditor.apply();

        // Widgets and alarms are refreshed from the new settings before the screen closes with the
        // result code set in onCreate.
        UpdateWidgetsAndAlarms.Update(this);
        finish();
    }

    /**
     * Reads a settings file written by Harmonogram4.shareSettings into the active profile.
     */
    void importSettings(Uri uri) {
        // Null means the picker was cancelled.
        if (uri == null)
            return;
        Map<String, String> m = Map2File.load(this, uri);
        // A file without the TYPE key is refused, and nothing is written.
        if (m == null || !m.containsKey(PREFS.TYPE)) {
            Toast.makeText(this, R.string.prefs_import_err, Toast.LENGTH_LONG).show();
            return;
        }
        SharedPreferences.Editor editor = ProfileManager.getActiveProfilePrefs(this).edit();
        try {
            // Integers are parsed first, so one bad value returns before apply and none of the
            // file's values are stored; keys missing from the file keep their current values.
            for (String key : IMPORT_INT_KEYS)
                if (m.containsKey(key))
                    editor.putInt(key, Integer.parseInt(m.get(key)));
        } catch (NumberFormatException e) {
            Toast.makeText(this, R.string.prefs_import_err, Toast.LENGTH_LONG).show();
            return;
        }
        for (String key : IMPORT_STRING_KEYS)
            if (m.containsKey(key))
                editor.putString(key, m.get(key));
        // Boolean.parseBoolean gives true only for "true", ignoring case; any other text stores
        // false.
        for (String key : IMPORT_BOOLEAN_KEYS)
            if (m.containsKey(key))
                editor.putBoolean(key, Boolean.parseBoolean(m.get(key)));
        editor.apply();

        UpdateWidgetsAndAlarms.Update(this);
        // Refills the controls with the imported values, and also resets any pending colour
        // choices to the saved global ones.
        loadControls();
        Toast.makeText(this, R.string.prefs_import_ok, Toast.LENGTH_LONG).show();
    }

    /**
     * Zips the profiles database and every profile's database into Download/HarmonogramBackup.
     */
    void backup() {
        ArrayList<String> files = new ArrayList<>();
        // The profiles database comes first, then one file per profile, each located by opening
        // that profile's Db_DataSource.
        files.add(getDatabasePath(ProfileDb_SQLiteHelper.DATABASE_NAME).getPath());
        ProfileDb_DataSource pdb = new ProfileDb_DataSource(this);
        pdb.open_R();
        ArrayList<ProfileManager.Profile> profiles = pdb.getProfiles();
        pdb.close();
        for (ProfileManager.Profile p : profiles) {
            Db_DataSource db = new Db_DataSource(this, p.getID());
            db.open_R();
            files.add(db.getFileName());
            db.close();
        }

        File zip = new File(getFilesDir(), BACKUP_NAME);
        // The archive is built in the app's files directory first; if that fails, nothing is
        // written to Download.
        if (!new CompressFiles().zip(files.toArray(new String[0]), zip.getPath())) {
            Toast.makeText(this, R.string.prefs_backup_err, Toast.LENGTH_LONG).show();
            return;
        }

        ContentResolver contentResolver = getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, BACKUP_NAME);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "application/zip");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/HarmonogramBackup");
        try {
            Uri uri = contentResolver.insert(MediaStore.Files.getContentUri("external"), values);
            // Any exception while inserting or copying lands in the catch below and shows the
            // error toast.
            copyStream(new FileInputStream(zip), contentResolver.openOutputStream(uri));
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setIcon(android.R.drawable.ic_dialog_info);
            alert.setMessage(getString(R.string.prefs_backup_ok) + "\n\nFolder:\nDownload/HarmonogramBackup");
            alert.setPositiveButton(android.R.string.ok, null);
            alert.show();
        } catch (Exception e) {
            Toast.makeText(this, R.string.prefs_backup_err, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unzips a picked backup over the app's databases.
     */
    void restore(Uri uri) {
        if (uri == null)
            return;
        // The picked content is first copied to a local file in the cache directory, because unZip
        // takes a File.
        File zip = new File(getCacheDir(), BACKUP_NAME);
        boolean ok;
        try {
            copyStream(getContentResolver().openInputStream(uri), new FileOutputStream(zip));
            ok = new CompressFiles().unZip(zip, getDatabasePath(ProfileDb_SQLiteHelper.DATABASE_NAME).getParentFile());
        } catch (Exception e) {
            ok = false;
        }
        // The temporary copy is deleted after both success and failure.
        zip.delete();
        if (ok) {
            UpdateWidgetsAndAlarms.Update(this);
            Toast.makeText(this, R.string.prefs_restore_ok, Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(this, R.string.prefs_restore_err, Toast.LENGTH_LONG).show();
    }

    static void copyStream(InputStream in, OutputStream out) throws Exception {
        // Copies in 2048-byte chunks until read returns -1, then closes both streams, so callers
        // hand over streams they no longer need.
        byte[] buf = new byte[2048];
        int len;
        while ((len = in.read(buf)) != -1)
            out.write(buf, 0, len);
        in.close();
        out.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
