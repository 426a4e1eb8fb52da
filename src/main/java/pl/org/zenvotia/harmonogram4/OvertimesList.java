/*
 * Shows the overtime records in a ListView filtered by year, month and squad, with actions to open
 * AddEdit_Overtime, delete one row or delete everything matching the filter. onCreate builds the
 * filter controls, a year label with up and down buttons and two spinners. Each control writes
 * into the static fields sel_year, sel_month or sel_squad and then calls show_ot_list, which
 * queries Db_DataSource with those three values and swaps in a fresh Ot_ScheduleAdapter. The same
 * three fields drive the bulk delete in the options menu, while the context menu acts on the
 * single Overtime row that was long-pressed.
 */
package pl.org.zenvotia.harmonogram4;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OvertimesList extends AppCompatActivity
{
    ListView lv;
    /**
     * Current filter, shared by the spinners, the year buttons, show_ot_list and the delete-all
     * action. sel_month is 0-based like Calendar.MONTH, with -1 meaning the first, all-months
     * spinner entry. sel_squad is the squad spinner position, so 0 is its all-squads entry and 1
     * onwards are squads A, B and so on.
     */
    static public int sel_squad,sel_month, sel_year;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_overtimes);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null)
        {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        // Btn_Add
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The context menu's edit action calls the same constructor with the chosen
                // Overtime; here null is passed because no row is involved.
                new AddEdit_Overtime(OvertimesList.this, null);
            }
        });

        SharedPreferences settings = ProfileManager.getActiveProfilePrefs(this);
        lv = findViewById(R.id.overtimeslist);

        // Podpięcie headera do ListView
        View header = getLayoutInflater().inflate(R.layout.ot_list_header, findViewById(R.id.ot_listHeader));
        // isSelectable false stops the header from being clicked as a row, but it still takes list
        // position 0. Positions reported by the list therefore include it, which is why rows are
        // later fetched through lv.getItemAtPosition rather than by indexing the query result.
        lv.addHeaderView(header, null, false);

        // Menu kontekstowe dla ListView
        registerForContextMenu(lv);

        // Rok
        Calendar c = Calendar.getInstance();
        // Both year and month start at today's date, and the month is read from the same Calendar
        // a few steps later.
        sel_year = c.get(Calendar.YEAR);
        TextView tw = findViewById(R.id.ot_year);
        tw.setText(Integer.toString(sel_year));

        // Miesiąc
        sel_month = c.get(Calendar.MONTH);
        Spinner month = findViewById(R.id.ot_months);
        String[] months = getResources().getStringArray(R.array.months);
        List<String> list = new ArrayList<String>();
        // The extra entry goes first, which shifts every month one position down the list relative
        // to Calendar.MONTH.
        list.add(getResources().getString(R.string.wszystkie));
        for (String i : months)
        {
            list.add(i);
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        month.setAdapter(dataAdapter);
        // Adding one converts the 0-based Calendar month to its spinner position, e.g. March is
        // Calendar month 2 and spinner position 3.
        month.setSelection(sel_month + 1);

        month.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
            {
                // This reverses the shift above: position 3 gives month 2, and the first entry
                // gives -1, the all-months value passed on to the query.
                sel_month = position - 1;
                show_ot_list();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg1)
            {
            }
        });

        // Rok: góra
        findViewById(R.id.ot_up).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Zmien rok
                TextView tw = findViewById(R.id.ot_year);
                // The year is read back from the label rather than from sel_year, so the label and
                // the field are both set here to stay in step.
                int year = Integer.parseInt(tw.getText().toString());
                year++;
                tw.setText(Integer.toString(year));
                sel_year = year;
                show_ot_list();
            }
        });

        // Rok: dół
        findViewById(R.id.ot_down).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Zmien rok
                TextView tw = findViewById(R.id.ot_year);
                int year = Integer.parseInt(tw.getText().toString());
                year--;
                tw.setText(Integer.toString(year));
                sel_year = year;
                show_ot_list();
            }
        });

        int squadCount;
        int sys = settings.getInt(PREFS.TYPE,0);
        // The squad count depends on the profile's TYPE setting: 7 takes the count stored under
        // TYPE_CUSTOM_SQUAD_COUNT (4 if unset), 8 always gives 5, and every other value gives 4.
        if (sys == 7) squadCount = settings.getInt(PREFS.TYPE_CUSTOM_SQUAD_COUNT,4);
        else if (sys == 8)  squadCount = 5;
        else squadCount = 4;

        // The saved squad is used directly as a spinner position, so it must lie within 0 to the
        // number of entries built below. With the default of 0 the list opens on all squads.
        sel_squad = settings.getInt(PREFS.MY_SQUAD,0);
        Spinner squad = findViewById(R.id.ot_s_squad);
        list = new ArrayList<String>();
        list.add(getResources().getString(R.string.wszystkie));
        list.add(settings.getString(PREFS.NAME_A, "A"));
        list.add(settings.getString(PREFS.NAME_B, "B"));
        list.add(settings.getString(PREFS.NAME_C, "C"));
        // Names A to C are always listed, D only for four or more squads and E only for five or
        // more. A custom count of 3 therefore yields four entries, and any count above 5 still
        // stops at E.
        if (squadCount > 3) list.add(settings.getString(PREFS.NAME_D, "D"));
        if (squadCount > 4) list.add(settings.getString(PREFS.NAME_E, "E"));

        dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        squad.setAdapter(dataAdapter);
        squad.setSelection(sel_squad);

        squad.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
            {
                // The position maps straight to sel_squad with no shift, because the all-squads
                // entry at index 0 matches sel_squad 0.
                sel_squad = position;
                show_ot_list();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg1)
            {
            }
        });

    }

    public void noCalendar(DatePicker dp)
    {
        try
        {
            // The method is looked up by name at run time, and any exception from the lookup or
            // the call is swallowed, so a DatePicker lacking it just keeps its default look.
            Method calendarView = dp.getClass().getMethod("setCalendarViewShown", boolean.class);
            calendarView.invoke(dp, false);
        }
        catch (Exception e)
        {

        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // This runs after onCreate and again on each return to the activity, so the list is
        // rebuilt from the database whenever the activity comes back to the front.
        show_ot_list();
    }

    /**
     * Reloads the list for the selected year, month and squad.
     */
    void show_ot_list()
    {

        // A new data source is opened for each reload and closed right after the query; the old
        // adapter is replaced, not updated.
        Db_DataSource ds = new Db_DataSource(this);

        ds.open_R();
        lv.setAdapter(new Ot_ScheduleAdapter(this, ds.getOvertimes(sel_year, sel_month, sel_squad)));
        ds.close();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.listotmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Powrót
            case android.R.id.home:
                finish();
                return true;

            // Skasuj wszystko
            case R.id.item_ot_delall:
                AlertDialog.Builder al = new AlertDialog.Builder(this);
                al.setTitle(R.string.universal_delete_title);
                al.setMessage(R.string.universal_delete_message);
                al.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        Db_DataSource ds = new Db_DataSource(OvertimesList.this);
                        ds.open_RW();
                        // The filter fields are read when Yes is pressed, so the delete uses the
                        // year, month and squad the list shows at that moment, including the -1
                        // and 0 all-values.
                        ds.deleteOvertimes(sel_year, sel_month, sel_squad);
                        ds.close();

                        show_ot_list();
                    }
                });
                // A null listener means No only dismisses the dialog.
                al.setNegativeButton(android.R.string.no, null);
                al.show();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
    {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.otlist_context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The clicked overtime row; edit opens AddEdit_Overtime filled with it.
        Overtime ot = (Overtime) lv.getItemAtPosition(info.position);

        switch (item.getItemId())
        {
            // Edycja
            case R.id.ot_context_item_edit:
                new AddEdit_Overtime(this, ot);
                return true;

            // Usunięcie
            case R.id.ot_context_item_del:
                Db_DataSource ds = new Db_DataSource(this);
                ds.open_RW();
                // Only the row's id is passed; the list is then rebuilt and a short toast confirms
                // the delete.
                ds.deleteOvertime(ot.getId());
                ds.close();

                show_ot_list();
                Toast.makeText(this, R.string.universal_context_del_done, Toast.LENGTH_SHORT).show();
                return true;

            default:
                // Unknown items are reported as handled rather than passed to the superclass.
                return true;
        }
    }

    void show_error(String name, Exception e)
    {
        AlertDialog.Builder al = new AlertDialog.Builder(this);
        al.setTitle(android.R.string.dialog_alert_title);
        al.setIcon(android.R.drawable.ic_dialog_alert);
        // The name is joined to the exception message with no separator, so callers must supply
        // any spacing; a null message appears as the text null.
        al.setMessage(name + e.getMessage());
        al.setPositiveButton(android.R.string.ok, null);
        al.show();

    }

}
