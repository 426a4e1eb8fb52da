package pl.org.zenvotia.harmonogram4;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.YEAR;

public class WorkDayAddEdit extends AppCompatActivity {
    // statyczne stringi uzywane do przekazaywania parametrow do aktywnosci
    // ze strony "rodzica"
    final static String V_IS_EDIT = "V_IS_EDIT";
    final static String V_CHANGE = "V_CHANGE";
    final static String V_SQUAD = "V_SQUAD";
    final static String V_YEAR = "V_YEAR";
    final static String V_MONTH = "V_MONTH";
    final static String V_DAY = "V_DAY";
    final static String V_ID = "V_ID";

    // przekazane parametry
    // V_IS_EDIT - "true" - edytujemy zmiane, "false" - dodajemy nowa
    boolean isEdit;
    // V_CHANGE - Nr ChANGE (1|2|3...4)
    int v_change;
    // V_SQUAD - Nr eKipy (A:1|B:2|C:3|D:4|E:5)
    int v_squad;
    // V_YEAR - Rok
    int v_year;
    // V_MONTH - Miesiąc
    int v_month;
    // V_DAY - Dzień
    int v_day;
    // V_ID - ID przekazanego wpisu
    long v_id;

    // baza danych
    Db_DataSource db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workdayaddedit);

        // odczytaj wartosci
        Bundle de = getIntent().getExtras();

        // 1. czy edytujemy, zeby skąd czytać dane
        isEdit = de.getBoolean(V_IS_EDIT);
        // jesli edytujemy to od razu pobierz inne parametry
        if (isEdit) {
            v_change = de.getInt(V_CHANGE);
            v_squad = de.getInt(V_SQUAD);
            v_year = de.getInt(V_YEAR);
            v_month = de.getInt(V_MONTH);
            v_day = de.getInt(V_DAY);
            v_id = de.getLong(V_ID);
        }

        // ustawiamy toolbar
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // wyswietlamy strzalke wstecz
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // powiaz przycisk
        Button btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });

        // pobieramy z preferencji liczbe elementow ALFABETU
        SharedPreferences pref = ProfileManager.getActiveProfilePrefs(this);
        // TYPE 7 takes the squad count from the profile, TYPE 8 always has 5 squads, every other
        // type has 4.
        int trybPrac = pref.getInt("TYPE", PREFS.TYPE_DEFAULT);
        int ile;
        if (trybPrac == 7) ile = pref.getInt("TYPE_CUSTOM_SQUAD_COUNT", PREFS.TYPE_CUSTOM_SQUAD_COUNT_DEFAULT);
        else if (trybPrac == 8) ile = 5;
        else ile = 4;

        // pobieramy ile CHANGE
        int ile_ch = pref.getInt("TYPE_CUSTOM_CHANGES", PREFS.TYPE_CUSTOM_CHANGES_DEFAULT);


        // spinner kolejnych zmian/brygad/ekip
        Spinner spin = findViewById(R.id.wd_a_s_squad);
        List<String> squadsnames = new ArrayList<String>();
        squadsnames.add(pref.getString("NAME_A", "A"));
        squadsnames.add(pref.getString("NAME_B", "B"));
        // Spinner position p holds squad p+1, so the list must stay in A..E order for the +1 in
        // done() to match.
        if (ile > 2) squadsnames.add(pref.getString("NAME_C", "C"));
        if (ile > 3) squadsnames.add(pref.getString("NAME_D", "D"));
        if (ile > 4) squadsnames.add(pref.getString("NAME_E", "E"));

        ArrayAdapter<String> squadsarray = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, squadsnames);
        squadsarray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(squadsarray);
        // domyslnie: pobierz informacje o moim SQUAD - z prefs, albo z parametrow (jesli EDIT)
        int initSel = isEdit ? v_squad : pref.getInt("MY_SQUAD", PREFS.MY_SQUAD_DEFAULT);
        // MY_SQUAD of 0 means no squad chosen; without this, setSelection(-1) would be requested.
        if (initSel == 0) initSel = 1; // jesli SQUAD nie ustawione, bierzemy A (1)
        spin.setSelection(initSel - 1); // dostosujmy pozycję (od 0)

        // spinner change
        Spinner spinChange = findViewById(R.id.wd_a_s_change);
        List<String> changenames = new ArrayList<String>();
        changenames.add(pref.getString("NAME_1", "1"));
        changenames.add(pref.getString("NAME_2", "2"));
        // Only TYPE 7 can have a different change count; a count other than 3 or 4 leaves just the
        // first two entries.
        if (trybPrac == 7) { // custom
            if (ile_ch == 3) changenames.add(pref.getString("NAME_3", "3")); // 3change
            if (ile_ch == 4) { // 4 change
                changenames.add(pref.getString("NAME_3", "3"));
                changenames.add(pref.getString("NAME_4", "4"));
            }
        } else {
            changenames.add(pref.getString("NAME_3", "3")); // zawsze 3 change
        }

        ArrayAdapter<String> changearray = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, changenames);
        changearray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinChange.setAdapter(changearray);
        // inicjalizacja: jesli EDIT to aktualna zmiana, inaczej pierwsza
        // (pozycje w spinnerze sa 0-based, a zmiany w bazie sa jako 1,2,3,4...)
        initSel = isEdit ? v_change : 1;
        spinChange.setSelection(initSel - 1);

        // DATA
        Button b_date = findViewById(R.id.b_wd_a_date);

        // -> inicjujemy z biezacej daty przy dodawaniu, albo z parametrow przy edycji
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Calendar cL = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.clear();
        if (isEdit) {
            c.set(YEAR, v_year);
            c.set(MONTH, v_month);
            c.set(DAY_OF_MONTH, v_day);
        } else {
            c.set(YEAR, cL.get(YEAR));
            c.set(MONTH, cL.get(MONTH));
            c.set(DAY_OF_MONTH, cL.get(DAY_OF_MONTH));
        }
        // The Calendar is kept in the button tag; the date picker edits this same object and
        // done() reads it back.
        b_date.setTag(c);
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(this);
        // The dates are GMT midnights, so they are shown in GMT too.
        dateFormat.setTimeZone(c.getTimeZone());
        b_date.setText(dateFormat.format(c.getTime()));
        b_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDateDialog(b_date);
            }
        });

        // DATA-koniec
        // JESLI jest dodawanie, a nie edycja, to jest dodatkowa data koncowa
        final CheckBox ch_duration = findViewById(R.id.wd_a_ch_range);
        final TextView t_date = findViewById(R.id.wd_a_t_date);
        final TextView t_dateend = findViewById(R.id.wd_a_t_date_end);
        final Button b_dateend = findViewById(R.id.b_wd_a_dateend);

        // The end date always starts at tomorrow, even in edit mode, where it stays hidden and
        // unused.
        Calendar dateend = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        dateend.clear();
        dateend.set(YEAR, cL.get(YEAR));
        dateend.set(MONTH, cL.get(MONTH));
        dateend.set(DAY_OF_MONTH, cL.get(DAY_OF_MONTH));
        // dodajmy inicjalizacyjne + 1 dzien
        dateend.add(Calendar.DATE, 1);

        b_dateend.setTag(dateend);
        b_dateend.setText(dateFormat.format(dateend.getTime()));

        b_dateend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDateDialog(b_dateend);
            }
        });


        if (isEdit) {
            ch_duration.setVisibility(View.GONE);
        } else {
            // The range checkbox exists only when adding; in edit mode it stays hidden and
            // unchecked, so done() uses a single date.
            ch_duration.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isChecked()) {
                        // jesli podwojna data
                        t_date.setText(getResources().getString(R.string.dw_a_date_start));
                        // ustaw widocznosc dla pozostalych pol
                        t_dateend.setVisibility(View.VISIBLE);
                        b_dateend.setVisibility(View.VISIBLE);
                    } else {
                        t_date.setText(getResources().getString(R.string.dw_a_date));
                        // ustaw widocznosc dla pozostalych pol
                        t_dateend.setVisibility(View.GONE);
                        b_dateend.setVisibility(View.GONE);
                    }
                }
            });
        }

    }

    void getDateDialog(final Button dateButton) {
        // The picker writes straight into the tagged Calendar, so no separate result needs
        // storing.
        final Calendar date = (Calendar) dateButton.getTag();

        final CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment();
        cdp.setPreselectedDate(date.get(YEAR),date.get(MONTH), date.get(DAY_OF_MONTH));
        cdp.setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
            @Override
            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year,int monthOfYear, int dayOfMonth) {
                // clear() drops any time fields before setting the date, keeping the comparison in
                // done() purely by day.
                date.clear();
                date.set(YEAR, year);
                date.set(MONTH, monthOfYear);
                date.set(DAY_OF_MONTH, dayOfMonth);

                java.text.DateFormat dateFormat = DateFormat.getDateFormat(
                        WorkDayAddEdit.this);
                dateFormat.setTimeZone(date.getTimeZone());
                dateButton.setText(dateFormat.format(date.getTime()));
            }});
        cdp.show(getSupportFragmentManager(), "DATE_PICKER_TAG_WD");
    }

    private void done () {
        // Zbiera wartości z pól wyboru
        Spinner spinChange = findViewById(R.id.wd_a_s_change);
        Spinner spin = findViewById(R.id.wd_a_s_squad);
        Button b_date = findViewById(R.id.b_wd_a_date);
        CheckBox ch_duration = findViewById(R.id.wd_a_ch_range);
        Button b_dateend = findViewById(R.id.b_wd_a_dateend);

        // This is a 0-based position; 1 is added when saving because changes are stored as 1..4.
        int v_change = spinChange.getSelectedItemPosition();
        int v_squad = spin.getSelectedItemPosition() + 1;
        Calendar date = (Calendar) b_date.getTag();

        Calendar dateend;
        // jesli jest zaznaczony range, wezmiemy ograniczenie, jesli nie to data koncowa=poczatkowa
        if (ch_duration.isChecked()) {
            dateend = (Calendar) b_dateend.getTag();
        } else {
            // A clone is needed because the insert loop advances date; sharing one object would
            // make the loop never end.
            dateend = (Calendar) date.clone();
        }

        // jesli data poczatkowa jest pozniejsza niz koncowa
        if(dateend.compareTo(date) < 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.infobox_error);
            builder.setMessage(R.string.dw_a_err_date);
            builder.show();
            return;
        }


        // podlaczamy sie do bazy
        db = new Db_DataSource(this);
        db.open_RW();

        // jesli edycja...
        if (isEdit) {
            db.updateWorkDay(v_id, v_squad, v_change + 1, date);
        } else {
            // dodawanie - petla po kolejnych dniach
            do {
                db.insertWorkDay(v_squad, v_change + 1, date);
                // dodaj 1 dzien
                date.add(Calendar.DATE, 1);
            } while (!dateend.before(date));
        }

        db.close();

        // rzuć update widgetom i alarmom
        UpdateWidgetsAndAlarms.Update(this);

        // zakoncz aktywnosc i idz do tyłu (bo zapisalismy)
        finish();

    }

    // obsluga strzalki wstecz
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
