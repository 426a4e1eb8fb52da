/*
 * Edits an existing note or adds a new one, picked by the V_IS_EDIT extra, and writes it to the
 * database when Save is pressed. onCreate reads the extras, fills the date button and text field,
 * and stores a Calendar as the date button's tag. getDateDialog changes that same Calendar when
 * the user picks a date, and done() reads it back to build the "yyyy-MM-dd" string. done() then
 * updates or inserts the row and closes the activity. The toolbar's back arrow closes it without
 * saving.
 */
package pl.org.zenvotia.harmonogram4;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;

import java.util.Calendar;

// Dodawanie/edycja notatki

public class NoteAddEdit extends AppCompatActivity {
    // Parametry przesylane do aktywnosci
    static final String V_IS_EDIT = "V_IS_EDIT";
    /**
     * These are intent extra keys. When V_IS_EDIT is false, none of the other keys are read and
     * the note is later inserted as a new row.
     */
    static final String V_NOTE = "V_NOTE";
    static final String V_YEAR = "V_YEAR";
    static final String V_MONTH = "V_MONTH";
    static final String V_DAY = "V_DAY";
    static final String V_ID = "V_ID";

    /**
     * These are filled only in edit mode. v_month goes straight into Calendar.MONTH, so the caller
     * must pass it zero-based (0 = January).
     */
    int v_year, v_month, v_day;
    long v_id;
    String v_note;
    boolean isEdit;
    Db_DataSource db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_noteaddedit);

        // Czytaj parametry
        Bundle extras = getIntent().getExtras();

        // Tryb edycji?
        isEdit = extras.getBoolean(V_IS_EDIT);
        // In edit mode, v_id picks the row that done() updates.
        if(isEdit) {
            v_note = extras.getString(V_NOTE);
            v_year = extras.getInt(V_YEAR);
            v_month = extras.getInt(V_MONTH);
            v_day = extras.getInt(V_DAY);
            v_id = extras.getLong(V_ID);
        }

        // Ustaw tytul
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Aktywuj strzalke Wstecz
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
        }

        // Button Zapisz
        Button b_save = findViewById(R.id.btn_save);
        b_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });


        // Button Data: ustaw wartosci poczatkowe
        final Button b_date = findViewById(R.id.b_note_ae_date);
        // In add mode the button starts at the current date and time; only the date fields are
        // used later.
        final Calendar date = Calendar.getInstance();
        if(isEdit) {
            // clear() zeroes every field, including the time, so the Calendar holds just the
            // passed year, month and day.
            date.clear();
            date.set(Calendar.YEAR, v_year);
            date.set(Calendar.MONTH, v_month);
            date.set(Calendar.DAY_OF_MONTH, v_day);
        }
        // The tag holds the only copy of the chosen date that getDateDialog and done() share; the
        // button text is just a localized display of it.
        b_date.setTag(date);
        b_date.setText(DateFormat.getDateFormat(NoteAddEdit.this).format(date.getTime()));

        // Button: wybierz Data
        b_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDateDialog(b_date);
            }
        });

        // Tryb edycji: tekst notatki
        if(isEdit) {
            final EditText note_et = findViewById(R.id.b_note_ae_note);
            note_et.setText(v_note);
        }
    }

    /**
     * Opens the picker preset to the Calendar in the button's tag. On confirmation it writes the
     * new date into that same Calendar object, so there is no need to call setTag again.
     */
    void getDateDialog(final Button button) {

        Calendar date =(Calendar)button.getTag();

        CalendarDatePickerDialogFragment cal = new CalendarDatePickerDialogFragment();
        cal.setPreselectedDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        cal.setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
            @Override
            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                // clear() before setting the fields keeps leftover time fields out of the stored
                // date.
                date.clear();
                date.set(Calendar.YEAR,year);
                date.set(Calendar.MONTH,monthOfYear);
                date.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                // The label is refreshed here, but done() reads the tag, not this text.
                button.setText(DateFormat.getDateFormat(NoteAddEdit.this).format(date.getTime()));
            }
        });
        cal.show(getSupportFragmentManager(), "DATE_PICKER_TAG_NT");
    }

    private void done() {
        EditText note_et = findViewById(R.id.b_note_ae_note);
        Button b_date = findViewById(R.id.b_note_ae_date);
        final Calendar date =(Calendar)b_date.getTag();
        // Calendar.MONTH is zero-based, so 1 is added. For example, MONTH 2 with day 5 gives
        // "-03-05", and %04d pads the year to four digits.
        final String date_s = String.format("%04d-%02d-%02d", date.get(Calendar.YEAR),date.get(Calendar.MONTH)+1,date.get(Calendar.DAY_OF_MONTH));

        // Both branches open the database read-write, write the row and close it before the
        // activity ends. An edit keeps v_id; an add creates a new row.
        if (isEdit) {
            // Modyfikuj biezace dane
            Db_DataSource db = new Db_DataSource(this);
            db.open_RW();
            db.updateNote(v_id , date_s, note_et.getText().toString());
            db.close();


        } else {
            Db_DataSource db = new Db_DataSource(this);
            db.open_RW();
            db.insertNote(date_s, note_et.getText().toString());
            db.close();
        }
        // The activity finishes only after the write has returned.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without calling done(), so any unsaved text or date is
        // discarded.
        if (item.getItemId() == android.R.id.home) {
            //  Przycisk Wstecz
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
