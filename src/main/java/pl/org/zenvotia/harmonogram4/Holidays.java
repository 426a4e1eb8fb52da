/*
 * Shows two lists for the year in the header: the year's holidays computed by HarmonogramCalc and
 * the own holidays stored in the database. The year arrows change sel_year and rebuild both lists
 * through show_lists, which onResume also calls, so edits made in AddHolidayAddEdit appear on
 * return. A tap on the computed list ends the activity with RESULT_FROM_HOLIDAY, the year and the
 * holiday's month. A tap or the context menu on the own list opens AddHolidayAddEdit in edit mode,
 * or deletes after confirmation; the add button opens the same activity in add mode.
 */
package pl.org.zenvotia.harmonogram4;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Activity listing the public holidays of the selected year (fixed, Easter-based and own ones,
 * from HarmonogramCalc) and the own holidays kept in the database. Picking a holiday of the year
 * returns its year and month to Harmonogram4.
 */
public class Holidays extends AppCompatActivity {

    /**
     * Computed holidays for sel_year; these rows are read-only and only serve to return a month.
     */
    ListView lv_hol;
    /**
     * Own holidays from the database; only this list has a context menu.
     */
    ListView lv_own;
    /**
     * Year shown in the hol_year text view; the arrow handlers keep the field and the view equal.
     */
    int sel_year;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holidays);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        Button btn_add = findViewById(R.id.btn_add);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Holidays.this, AddHolidayAddEdit.class);
                // V_IS_EDIT false means a new holiday, so no other extras are sent.
                intent.putExtra(AddHolidayAddEdit.V_IS_EDIT, false);
                startActivity(intent);
            }
        });

        lv_hol = findViewById(R.id.hol_list);
        lv_hol.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Harmonogram4 jumps to this year and month (0-based).
                AddHoliday hol = (AddHoliday) lv_hol.getItemAtPosition(position);
                Intent data = new Intent();
                // The year comes from the screen rather than the row, because the computed rows
                // carry no year.
                data.putExtra("SEL_YEAR", sel_year);
                data.putExtra("SEL_MONTH", hol.getMonthInt());
                // Harmonogram4 receives this code together with the extras, and the activity
                // closes at once.
                setResult(Harmonogram4.RESULT_FROM_HOLIDAY, data);
                finish();
            }
        });

        lv_own = findViewById(R.id.hol_ownlist);
        lv_own.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                edit_holiday((AddHoliday) lv_own.getItemAtPosition(position));
            }
        });
        registerForContextMenu(lv_own);

        // sel_year is set here, before onResume first runs show_lists, so the first fill already
        // uses the current year.
        Calendar calendar = Calendar.getInstance();
        sel_year = calendar.get(Calendar.YEAR);
        TextView tv_year = findViewById(R.id.hol_year);
        tv_year.setText(Integer.toString(sel_year));

        Button hol_up = findViewById(R.id.hol_up);
        hol_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                TextView txt = findViewById(R.id.hol_year);
                // The new year is derived from the displayed text, e.g. 2024 becomes 2025, and
                // show_lists then recomputes both lists for it.
                int year = Integer.parseInt(txt.getText().toString()) + 1;
                txt.setText(Integer.toString(year));
                sel_year = year;
                show_lists();
            }
        });

        Button hol_down = findViewById(R.id.hol_down);
        hol_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                TextView txt = findViewById(R.id.hol_year);
                // Same as the up arrow, one year back.
                int year = Integer.parseInt(txt.getText().toString()) - 1;
                txt.setText(Integer.toString(year));
                sel_year = year;
                show_lists();
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloads on every resume so holidays saved in AddHolidayAddEdit show up.
        show_lists();
    }

    void show_lists()
    {
        // A new HarmonogramCalc reads the own holidays again; getHolidays fills the Easter-based
        // entries for the year. The list is copied before sorting, since getHolidays writes into
        // the calculator's list by index.
        HarmonogramCalc calc = new HarmonogramCalc(this);
        // Fills the calculator's list with the holidays of sel_year, which getHolidaysList then
        // returns.
        calc.getHolidays(sel_year);
        ArrayList<HarmonogramCalc.holiday> hl = new ArrayList<>(calc.getHolidaysList());
        Collections.sort(hl);
        ArrayList<AddHoliday> rows = new ArrayList<>();
        // Computed rows get ID 0 and tag 0 because they have no database row; only their month,
        // day and name are shown.
        for (HarmonogramCalc.holiday h : hl)
            rows.add(new AddHoliday(this, 0, h.h_month, h.h_day, h.h_name, 0));
        lv_hol.setAdapter(new AddHolidays_Adapter(this, R.layout.addhol_row, rows));

        Db_DataSource ds = new Db_DataSource(this);
        ds.open_R();
        // Own holidays do not depend on sel_year, yet they are reloaded on every call so they
        // follow edits and deletions.
        ArrayList<AddHoliday> own = ds.getAddHolidays();
        lv_own.setAdapter(new AddHolidays_Adapter(this, R.layout.addhol_row, own));
        ds.close();
    }

    void edit_holiday(AddHoliday hol)
    {
        Intent intent = new Intent(this, AddHolidayAddEdit.class);
        // Edit mode: the current name, month, day, tag and database ID are sent along so the edit
        // screen can pre-fill its fields and update the same row.
        intent.putExtra(AddHolidayAddEdit.V_IS_EDIT, true);
        intent.putExtra(AddHolidayAddEdit.V_NAME, hol.getNameStr());
        intent.putExtra(AddHolidayAddEdit.V_MONTH, hol.getMonthInt());
        intent.putExtra(AddHolidayAddEdit.V_DAY, hol.getDayInt());
        intent.putExtra(AddHolidayAddEdit.V_TAG, hol.getTagInt());
        intent.putExtra(AddHolidayAddEdit.V_ID, hol.getId());
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        getMenuInflater().inflate(R.menu.holidays_context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The context menu is registered only for lv_own, so the position indexes that list.
        final AddHoliday hol = (AddHoliday) lv_own.getItemAtPosition(info.position);

        if (item.getItemId() == R.id.holidays_context_item_edit) {
            edit_holiday(hol);
        } else if (item.getItemId() == R.id.holidays_context_item_del) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.universal_delete_title);
            builder.setMessage(R.string.holidays_delete_message);
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Db_DataSource ds = new Db_DataSource(Holidays.this);
                    ds.open_RW();
                    // Deletes by database ID after confirmation, and show_lists then rebuilds both
                    // lists.
                    ds.deleteAddHoliday(hol.getId());
                    ds.close();
                    show_lists();
                    Toast.makeText(Holidays.this, R.string.universal_context_del_done, Toast.LENGTH_SHORT).show();
                }
            });
            builder.setNegativeButton(android.R.string.no, null);
            builder.show();
        }
        // Returns true for any item, including unmatched ones.
        return true;
    }
}
