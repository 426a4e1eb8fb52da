/*
 * Activity that creates or edits a holiday that recurs on a month and day, with a name. The caller
 * passes V_IS_EDIT in the extras and, when it is true, also the row's name, month, day, tag and
 * id. The date button's tag holds a Calendar that is the only record of the chosen date. The
 * picker changes that Calendar in place, and done() reads the month and day from it, inserts or
 * updates the row, and closes the activity.
 */
package pl.org.zenvotia.harmonogram4;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;

import java.util.Calendar;

public class AddHolidayAddEdit extends AppCompatActivity {
    static final String V_IS_EDIT = "V_IS_EDIT", V_MONTH = "V_MONTH", V_DAY = "V_DAY", V_NAME = "V_NAME", V_TAG = "V_TAG", V_ID = "V_ID";
    boolean isEdit;
    int v_month, v_day;
    long v_tag;
    String v_name;
    long v_id;
    Db_DataSource db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addholidaysaddedit);
        Bundle extras = getIntent().getExtras();
        // The extras must be present. A missing V_IS_EDIT reads as false, so the activity opens in
        // add mode.
        isEdit = extras.getBoolean(V_IS_EDIT);
        if (isEdit) {
            v_name = extras.getString(V_NAME);
            v_month = extras.getInt(V_MONTH);
            v_day = extras.getInt(V_DAY);
            v_tag = extras.getInt(V_TAG);
            v_id = extras.getLong(V_ID);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        Button b;
        b = findViewById(R.id.btn_save);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });

        b = findViewById(R.id.b_addholidays_ae_date);
        // The Calendar starts at the current moment. In edit mode only the month and day are
        // replaced, so the year stays the current one, and it is never saved.
        final Calendar date = Calendar.getInstance();
        if (isEdit) {
            date.set(Calendar.MONTH, v_month);
            date.set(Calendar.DAY_OF_MONTH, v_day);
        }
        final Button button = b;
        // The button's tag is state shared by getDateDialog() and done(), which both read this
        // same Calendar back.
        button.setTag(date);
        button.setText(DateFormat.getDateFormat(this).format(date.getTime()));
        button.setOnClickListener(view -> getDateDialog(button));

        if (isEdit) {
            EditText e;
            e = findViewById(R.id.e_addholidays_ae_name);
            e.setText(v_name);
        }
    }

    void getDateDialog(final Button button) {
        // The picker changes this same object, so done() sees the new date without any extra
        // field.
        final Calendar date = (Calendar) button.getTag();
        CalendarDatePickerDialogFragment cdp;
        cdp = new CalendarDatePickerDialogFragment();
        cdp.setPreselectedDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        cdp.setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
            @Override
            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                // clear() resets every field, including the time of day, before the picked year,
                // month and day are set, so no time is carried over from the old value.
                date.clear();
                date.set(Calendar.YEAR, year);
                date.set(Calendar.MONTH, monthOfYear);
                date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                button.setText(DateFormat.getDateFormat(AddHolidayAddEdit.this).format(date.getTime()));
            }
        });
        // The tag string names the fragment in the fragment manager.
        cdp.show(getSupportFragmentManager(), "DATE_PICKER_TAG_NT");
    }

    private void done() {
        EditText ae_name;
        Calendar ae_date;

        ae_name = findViewById(R.id.e_addholidays_ae_name);
        ae_date = (Calendar) findViewById(R.id.b_addholidays_ae_date).getTag();

        int month, day;
        month = ae_date.get(Calendar.MONTH);
        day = ae_date.get(Calendar.DAY_OF_MONTH);

        String name = ae_name.getText().toString();

        // An empty name shows a toast and keeps the activity open. The check is only on length, so
        // a name made of spaces is accepted.
        if (name.length() > 0) {
            if (isEdit) {
                Db_DataSource db = new Db_DataSource(this);
                db.open_RW();
                // The tag is written as the constant 0 in both the update and insert branches.
                db.updateAddHoliday(v_id, month, day, name, 0);
                db.close();
            } else {
                Db_DataSource db = new Db_DataSource(this);
                db.open_RW();
                db.insertAddHoliday(month, day, name, 0);
                db.close();
            }
            // The activity closes only after a successful save path.
            finish();
        } else {
            Toast.makeText(this, R.string.addholiday_noname, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the activity without saving.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
