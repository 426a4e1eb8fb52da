/*
 * Edits the global alarm settings. onCreate copies each stored value into the widgets. The four
 * shift times and the ringtone URI are kept in fields, because their buttons only display them.
 * Picking another profile rebuilds the squad spinner and the shift labels from that profile's
 * preferences through show_profile. The save button runs done, which writes every value back
 * through one editor and then broadcasts the update action. When the alarm is on and the platform
 * is Android 12 or newer, done then checks the exact-alarm permission.
 */
package pl.org.zenvotia.harmonogram4;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Ustawienia budzika: zapisuje klucze GLOBAL_ALARM_* czytane przez SetAlarmClockCreate i wysyła
 * UPDATE_ALARM do SetAlarmClockSchedule.
 */
public class SetAlarm extends AppCompatActivity {
    // Zmiany 1-4: indeks i odpowiada zmianie i+1
    static final String[] TIME_KEYS = {PREFS.GLOBAL_ALARM_TIME1, PREFS.GLOBAL_ALARM_TIME2, PREFS.GLOBAL_ALARM_TIME3, PREFS.GLOBAL_ALARM_TIME4};
    /**
     * Every array here runs parallel to TIME_KEYS: one index names the same shift in preference
     * keys, defaults and view ids. This lets the loops in onCreate, show_profile and done treat
     * the four shifts alike.
     */
    static final int[] TIME_DEFAULTS = {PREFS.GLOBAL_ALARM_TIME1_DEFAULT, PREFS.GLOBAL_ALARM_TIME2_DEFAULT, PREFS.GLOBAL_ALARM_TIME3_DEFAULT, PREFS.GLOBAL_ALARM_TIME4_DEFAULT};
    static final String[] CH_KEYS = {PREFS.GLOBAL_ALARM_CH1, PREFS.GLOBAL_ALARM_CH2, PREFS.GLOBAL_ALARM_CH3, PREFS.GLOBAL_ALARM_CH4};
    static final boolean[] CH_DEFAULTS = {PREFS.GLOBAL_ALARM_CH1_DEFAULT, PREFS.GLOBAL_ALARM_CH2_DEFAULT, PREFS.GLOBAL_ALARM_CH3_DEFAULT, PREFS.GLOBAL_ALARM_CH4_DEFAULT};
    static final String[] NAME_KEYS = {PREFS.NAME_1, PREFS.NAME_2, PREFS.NAME_3, PREFS.NAME_4};
    static final String[] NAME_DEFAULTS = {PREFS.NAME_1_DEFAULT, PREFS.NAME_2_DEFAULT, PREFS.NAME_3_DEFAULT, PREFS.NAME_4_DEFAULT};
    static final int[] CH_IDS = {R.id.setalarm_ch1, R.id.setalarm_ch2, R.id.setalarm_ch3, R.id.setalarm_ch4};
    static final int[] TIME_IDS = {R.id.setalarm_time1, R.id.setalarm_time2, R.id.setalarm_time3, R.id.setalarm_time4};

    /**
     * The list is loaded once in onCreate and wrapped directly by the profile spinner's adapter,
     * so a spinner position is also an index into this list.
     */
    ArrayList<ProfileManager.Profile> profiles;
    // Czas spakowany jak w SetAlarmClockCreate: godzina*100+minuta
    int[] alarmTimes = new int[4];
    /**
     * The ringtone is held as a URI string. It is not empty after onCreate, because an empty
     * stored value is replaced by the system default alarm URI. The picker result updates it, and
     * done saves it unchanged.
     */
    String alarmUri;
    /**
     * This launcher is registered in onCreate, before the activity is started, as the
     * activity-result API requires. getRingtoneDialog launches it.
     */
    ActivityResultLauncher<Intent> pickRingtone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setalarm);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.setalarm_title);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        pickRingtone = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // If the picker is cancelled or returns no URI, alarmUri and the button label
                    // stay as they were.
                    if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                        Uri uri = result.getData().getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                        if (uri != null) {
                            alarmUri = uri.toString();
                            showRingtone();
                        }
                    }
                });

        // All alarm settings live in the global preferences. Only the squad names and shift names
        // are read from the selected profile.
        SharedPreferences globalPrefs = ProfileManager.getGlobalPrefs(this);

        ((CheckBox) findViewById(R.id.setalarm_on)).setChecked(globalPrefs.getBoolean(PREFS.GLOBAL_ALARM_ON, PREFS.GLOBAL_ALARM_ON_DEFAULT));

        // n is a final copy of i, so each button's lambda opens the dialog for its own shift.
        for (int i = 0; i < 4; i++) {
            final int n = i;
            alarmTimes[i] = globalPrefs.getInt(TIME_KEYS[i], TIME_DEFAULTS[i]);
            ((CheckBox) findViewById(CH_IDS[i])).setChecked(globalPrefs.getBoolean(CH_KEYS[i], CH_DEFAULTS[i]));
            Button b = findViewById(TIME_IDS[i]);
            b.setText(timeText(alarmTimes[i]));
            b.setOnClickListener(view -> getTimeDialog(n));
        }

        // Bez zapisanego dźwięku: domyślny dźwięk alarmu systemu
        alarmUri = globalPrefs.getString(PREFS.GLOBAL_ALARM_URI, "");
        if (alarmUri.length() == 0)
            alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString();
        showRingtone();
        findViewById(R.id.setalarm_uri).setOnClickListener(view -> getRingtoneDialog());

        ((CheckBox) findViewById(R.id.setalarm_snooze)).setChecked(globalPrefs.getBoolean(PREFS.GLOBAL_ALARM_SNOOZE_ON, PREFS.GLOBAL_ALARM_SNOOZE_ON_DEFAULT));
        ((EditText) findViewById(R.id.setalarm_snooze_min)).setText(Integer.toString(globalPrefs.getInt(PREFS.GLOBAL_ALARM_SNOOZE_MIN, PREFS.GLOBAL_ALARM_SNOOZE_MIN_DEFAULT)));
        ((CheckBox) findViewById(R.id.setalarm_shake)).setChecked(globalPrefs.getBoolean(PREFS.GLOBAL_ALARM_SHAKE_ALARM_OFF, false));

        // Profile
        ProfileDb_DataSource dbds = new ProfileDb_DataSource(this);
        // The profiles are read through a read-only open, and the data source is closed right
        // after the list is fetched.
        dbds.open_R();
        profiles = dbds.getProfiles();
        dbds.close();
        // If no profile has the stored id, sel_profile stays 0 and the first profile is shown. If
        // several profiles match, the last one wins.
        long alarm_profile = globalPrefs.getLong(PREFS.GLOBAL_ALARM_PROFILE, PREFS.GLOBAL_ALARM_PROFILE_DEFAULT);
        int sel_profile = 0;
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).getID() == alarm_profile) sel_profile = i;
        }
        final Spinner s_profile = findViewById(R.id.setalarm_profile);
        ArrayAdapter<ProfileManager.Profile> profileAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, profiles);
        profileAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s_profile.setAdapter(profileAdapter);
        s_profile.setSelection(sel_profile);

        // GLOBAL_ALARM_SQUAD: 1 = A ... 5 = E, pozycja na liście = numer - 1
        show_profile(profiles.get(sel_profile).getID(), globalPrefs.getInt(PREFS.GLOBAL_ALARM_SQUAD, PREFS.GLOBAL_ALARM_SQUAD_DEFAULT) - 1);

        // Switching profiles keeps the squad position the user had. show_profile clamps it when
        // the new profile has fewer squads.
        s_profile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Spinner s_squad = findViewById(R.id.setalarm_squad);
                show_profile(profiles.get(position).getID(), s_squad.getSelectedItemPosition());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Settings are written only here. Leaving through the Up button finishes the activity
        // without saving.
        findViewById(R.id.setalarm_save).setOnClickListener(view -> done());
    }

    /**
     * Brygady i nazwy zmian wybranego profilu.
     */
    void show_profile(long profile_id, int sel_squad) {
        // The squad count depends on the profile's schedule type: type 7 reads a custom count,
        // type 8 uses five, and any other type uses four.
        SharedPreferences sp = ProfileManager.getProfilePrefs(this, profile_id);
        int co_type = sp.getInt(PREFS.TYPE, PREFS.TYPE_DEFAULT);
        int co_squad = 4;
        if (co_type == 7) {
            co_squad = sp.getInt(PREFS.TYPE_CUSTOM_SQUAD_COUNT, PREFS.TYPE_CUSTOM_SQUAD_COUNT_DEFAULT);
        } else if (co_type == 8) {
            co_squad = 5;
        }
        // Names A and B are always listed. C, D and E are added only when the count exceeds 2, 3
        // and 4. So a custom count of 1 still gives two entries, and any count above 5 gives five.
        List<String> list_squad = new ArrayList<>();
        list_squad.add(sp.getString(PREFS.NAME_A, PREFS.NAME_A_DEFAULT));
        list_squad.add(sp.getString(PREFS.NAME_B, PREFS.NAME_B_DEFAULT));
        if (co_squad > 2) list_squad.add(sp.getString(PREFS.NAME_C, PREFS.NAME_C_DEFAULT));
        if (co_squad > 3) list_squad.add(sp.getString(PREFS.NAME_D, PREFS.NAME_D_DEFAULT));
        if (co_squad > 4) list_squad.add(sp.getString(PREFS.NAME_E, PREFS.NAME_E_DEFAULT));

        Spinner s_squad = findViewById(R.id.setalarm_squad);
        ArrayAdapter<String> dataAdapterSquad = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list_squad);
        dataAdapterSquad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s_squad.setAdapter(dataAdapterSquad);
        // The wanted position is clamped into the list. For example, a stored E (position 4) with
        // three squads becomes 2, and a negative position becomes 0.
        s_squad.setSelection(Math.max(0, Math.min(sel_squad, list_squad.size() - 1)));

        // The shift checkbox labels take the profile's shift names, while their checked states
        // keep the values loaded from the global preferences.
        for (int i = 0; i < 4; i++) {
            ((CheckBox) findViewById(CH_IDS[i])).setText(getString(R.string.setalarm_shift) + " " + sp.getString(NAME_KEYS[i], NAME_DEFAULTS[i]));
        }
    }

    /**
     * Unpacks hour*100+minute, for example 1405 becomes "14:05" and 730 becomes "07:30".
     */
    String timeText(int packtime) {
        return String.format(Locale.getDefault(), "%02d:%02d", packtime / 100, packtime % 100);
    }

    /**
     * The dialog opens on the shift's current time and follows the system 12/24-hour setting.
     * Picking 6:45 stores 645 and relabels that shift's button. Cancelling changes nothing.
     */
    void getTimeDialog(final int n) {
        TimePickerDialog tpd = new TimePickerDialog(this, (view, hourOfDay, minute) -> {
            alarmTimes[n] = hourOfDay * 100 + minute;
            ((Button) findViewById(TIME_IDS[n])).setText(timeText(alarmTimes[n]));
        }, alarmTimes[n] / 100, alarmTimes[n] % 100, DateFormat.is24HourFormat(this));
        tpd.show();
    }

    /**
     * Asks the system picker for alarm sounds, with a default entry but no silent one, and marks
     * the current alarmUri as selected. The result arrives in pickRingtone's callback.
     */
    void getRingtoneDialog() {
        Intent i = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        i.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
        i.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        i.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        i.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        i.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(alarmUri));
        pickRingtone.launch(i);
    }

    /**
     * Shows the ringtone's title when RingtoneManager resolves the URI, and otherwise the raw URI
     * string.
     */
    void showRingtone() {
        Button b = findViewById(R.id.setalarm_uri);
        Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(alarmUri));
        if (ringtone != null)
            b.setText(ringtone.getTitle(this));
        else
            b.setText(alarmUri);
    }

    /**
     * Checkbox states are read from the widgets at save time. Times and the ringtone come from the
     * fields the dialogs updated.
     */
    private void done() {
        boolean alarm_on = ((CheckBox) findViewById(R.id.setalarm_on)).isChecked();
        Spinner s_profile = findViewById(R.id.setalarm_profile);
        Spinner s_squad = findViewById(R.id.setalarm_squad);
        String snooze_min = ((EditText) findViewById(R.id.setalarm_snooze_min)).getText().toString();

        SharedPreferences.Editor editor = ProfileManager.getGlobalPrefs(this).edit();
        editor.putBoolean(PREFS.GLOBAL_ALARM_ON, alarm_on);
        for (int i = 0; i < 4; i++) {
            editor.putInt(TIME_KEYS[i], alarmTimes[i]);
            editor.putBoolean(CH_KEYS[i], ((CheckBox) findViewById(CH_IDS[i])).isChecked());
        }
        editor.putLong(PREFS.GLOBAL_ALARM_PROFILE, profiles.get(s_profile.getSelectedItemPosition()).getID());
        // The squad is stored 1-based, matching the minus one applied when it is loaded in
        // onCreate.
        editor.putInt(PREFS.GLOBAL_ALARM_SQUAD, s_squad.getSelectedItemPosition() + 1);
        editor.putString(PREFS.GLOBAL_ALARM_URI, alarmUri);
        editor.putBoolean(PREFS.GLOBAL_ALARM_SNOOZE_ON, ((CheckBox) findViewById(R.id.setalarm_snooze)).isChecked());
        // An empty snooze field is saved as 0 minutes.
        editor.putInt(PREFS.GLOBAL_ALARM_SNOOZE_MIN, snooze_min.length() > 0 ? Integer.parseInt(snooze_min) : 0);
        editor.putBoolean(PREFS.GLOBAL_ALARM_SHAKE_ALARM_OFF, ((CheckBox) findViewById(R.id.setalarm_shake)).isChecked());
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background. The broadcast below is sent only after the new values are in place.
        editor.apply();

        // aktualizuje alarm clock
        Intent updateAlarmIntent = new Intent(this, SetAlarmClockSchedule.class);
        // An explicit intent to SetAlarmClockSchedule, carrying the update action as its action
        // string.
        updateAlarmIntent.setAction(PREFS.UPDATE_ALARM_NAME);
        sendBroadcast(updateAlarmIntent);

        Toast.makeText(this, R.string.setalarm_saved, Toast.LENGTH_SHORT).show();

        // Sprawdzenie uprawnień, czy aplikacja ma uprawnienia aby ustawić budzik.
        if (alarm_on && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            TestAlarmPermissions.TestAndShowDialog(this, true, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow arrives as android.R.id.home.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
