/*
 * Lists the active profile's days off, filtered by year, month and squad, and lets the user add,
 * edit or delete them. The three static selection fields hold the current filter. The year buttons
 * and both spinners write to these fields and then call show_dw_list, which reloads the rows from
 * the database. The delete-all dialog reads the same fields to decide what to remove. onResume
 * also reloads, so changes made in DayOFFAddEdit appear when the user comes back, and every
 * deletion refreshes the list before updating widgets and alarms.
 */
package pl.org.zenvotia.harmonogram4;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ListDW extends AppCompatActivity {

    ListView lv;
    /**
     * Static, so the delete-all dialog's listener reads them as ListDW.sel_year and so on; they
     * hold whatever value was last written by any instance.
     */
    public static int sel_year;
    /**
     * Zero-based like Calendar.MONTH, or -1 when the month spinner's first entry is chosen.
     */
    public static int sel_month;
    /**
     * Equals the squad spinner position: 0 is the R.string.wszystkie entry, 1 is the squad named
     * by NAME_A, 2 by NAME_B, and so on; its start value from MY_SQUAD is used as a spinner
     * position as it stands.
     */
    public static int sel_squad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_dw);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // Opens the editor in add mode, with V_IS_EDIT false and no other extras.
        Button btn_add = findViewById(R.id.btn_add);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ListDW.this, DayOFFAddEdit.class);
                intent.putExtra(DayOFFAddEdit.V_IS_EDIT, false);
                startActivity(intent);
            }
        });

        // Active profile's preferences, read below for the schedule type, squad names and
        // MY_SQUAD.
        SharedPreferences p = ProfileManager.getActiveProfilePrefs(this);
        lv = findViewById(R.id.dwlist);

        LayoutInflater inflater = getLayoutInflater();
        ViewGroup header = findViewById(R.id.dw_listHeader);
        View headerView = inflater.inflate(R.layout.dw_list_header, header);
        // isSelectable false keeps the header from being picked as a row, but it still takes list
        // position 0, so each row's list position is one higher than its index in the loaded list.
        lv.addHeaderView(headerView, null, false);

        // A long press on a row opens dwwdlist_context_menu, and the choice is handled in
        // onContextItemSelected.
        registerForContextMenu(lv);

        Calendar calendar = Calendar.getInstance();
        // The year filter starts at the current year and is shown in dw_year, which the up and
        // down buttons later read back.
        sel_year = calendar.get(Calendar.YEAR);
        TextView tv_year = findViewById(R.id.dw_year);
        tv_year.setText(Integer.toString(sel_year));

        sel_month = calendar.get(Calendar.MONTH);

        Spinner spinner = findViewById(R.id.dw_months);
        String[] items_all = getResources().getStringArray(R.array.months);
        List<String> list = new ArrayList<>();
        // The extra first entry makes spinner position equal to month index plus one.
        list.add(getResources().getString(R.string.wszystkie));
        for (String s : items_all)
            list.add(s);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // For example, Calendar.MONTH 0 selects position 1 (the first month), while position 0
        // would give sel_month -1.
        spinner.setSelection(sel_month + 1);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int selectedItemPosition, long arg3) {
                // position 0 is "all months", so month index is shifted by one
                sel_month = selectedItemPosition - 1;
                show_dw_list();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {  }
        });

        Button dw_up = findViewById(R.id.dw_up);
        dw_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                TextView txt = findViewById(R.id.dw_year);
                // The year is read back from the TextView, which is only ever set here from an
                // int, so parseInt gets a valid number; the text and sel_year are updated together
                // so they stay equal.
                int year = Integer.parseInt(txt.getText().toString()) + 1;
                txt.setText(Integer.toString(year));
                sel_year = year;
                show_dw_list();
            }
        });

        Button dw_down = findViewById(R.id.dw_down);
        dw_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                TextView txt = findViewById(R.id.dw_year);
                // Same as dw_up, but steps one year back.
                int year = Integer.parseInt(txt.getText().toString()) - 1;
                txt.setText(Integer.toString(year));
                sel_year = year;
                show_dw_list();
            }
        });

        // Squad count depends on the schedule type: type 7 takes a stored custom count, type 8 has
        // five squads, and every other type has four.
        int schType = p.getInt("TYPE", PREFS.TYPE_DEFAULT);
        int squSize;
        if (schType == 7) {
            squSize = p.getInt("TYPE_CUSTOM_SQUAD_COUNT", PREFS.TYPE_CUSTOM_SQUAD_COUNT_DEFAULT);
        } else {
            if (schType == 8) {
                squSize = 5;
            } else {
                squSize = 4;
            }
        }

        sel_squad = p.getInt("MY_SQUAD", PREFS.MY_SQUAD_DEFAULT);
        Spinner spinner_squad = findViewById(R.id.dw_s_squad);
        List<String> list_squad = new ArrayList<>();

        // A, B and C are always added, D only when squSize is above 3 and E only above 4, so a
        // custom count below 3 still lists three squads and one above 5 lists five; for example,
        // type 8 gives six entries, the first being R.string.wszystkie.
        list_squad.add(getResources().getString(R.string.wszystkie));
        list_squad.add(p.getString("NAME_A", "A"));
        list_squad.add(p.getString("NAME_B", "B"));
        list_squad.add(p.getString("NAME_C", "C"));
        if (squSize > 3)
            list_squad.add(p.getString("NAME_D", "D"));
        if (squSize > 4)
            list_squad.add(p.getString("NAME_E", "E"));

        ArrayAdapter<String> squadAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list_squad);
        squadAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_squad.setAdapter(squadAdapter);
        // sel_squad is used directly as the position, matching the numbering of list_squad.
        spinner_squad.setSelection(sel_squad);
        spinner_squad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                sel_squad = position;
                show_dw_list();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {  }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        show_dw_list();
    }

    void show_dw_list()
    {
        // Each reload opens the database read-only, loads the matching days off into a list and
        // replaces the adapter rather than changing it, so the rows reflect the current filter and
        // the VIEW_REV_DATE setting.
        Db_DataSource ds = new Db_DataSource(this);
        ds.open_R();
        ArrayList<DayOFF> dayOffs = ds.getDayOFFs(sel_year, sel_month, sel_squad);
        Dw_ScheduleAdapter adapter = new Dw_ScheduleAdapter(this, R.layout.dw_list_row, dayOffs);
        lv.setAdapter(adapter);
        // Closed only after the adapter is set; the rows are already in the ArrayList by then.
        ds.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.listdwmenu, menu);
        SharedPreferences p = ProfileManager.getActiveProfilePrefs(this);
        // The checkbox item starts from the stored VIEW_REV_DATE flag, which defaults to false.
        boolean revDate = p.getBoolean("VIEW_REV_DATE", false);
        MenuItem mi = menu.findItem(R.id.item_set_rev_date);
        mi.setChecked(revDate);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home:
                // The toolbar's up arrow closes this screen.
                finish();
                return true;

            case R.id.item_dw_delall:
                // Only the positive button deletes; the negative button has no listener and just
                // dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.universal_delete_title);
                builder.setMessage(R.string.universal_delete_message);
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Db_DataSource ds = new Db_DataSource(ListDW.this);
                        ds.open_RW();
                        // Uses the same year, month and squad values that show_dw_list passes to
                        // getDayOFFs.
                        ds.deleteDayOFFs(ListDW.sel_year,ListDW.sel_month, ListDW.sel_squad);
                        ds.close();
                        show_dw_list();
                        // Alarms + widget
                        UpdateWidgetsAndAlarms.Update(ListDW.this);
                    }
                });
                builder.setNegativeButton(android.R.string.no, null);
                builder.show();
                return true;

            case R.id.item_dw_edittype:
                Intent i1 = new Intent(this, DayOFFtypeList.class);
                startActivity(i1);
                return true;

            case R.id.item_dw_urlop:
                Intent i2 = new Intent(this, Urlop.class);
                startActivity(i2);
                return true;

            case R.id.item_set_rev_date:
                // Checkable menu items don't toggle themselves, so the state is flipped by hand;
                // apply() updates the in-memory preferences at once, so the reload below already
                // sees the new value.
                item.setChecked(!item.isChecked());
                SharedPreferences p = ProfileManager.getActiveProfilePrefs(this);
                SharedPreferences.Editor e = p.edit();
                e.putBoolean("VIEW_REV_DATE", item.isChecked());
                e.apply();
                show_dw_list();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.dwwdlist_context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // info.position counts the header row, and lv.getItemAtPosition resolves it through the
        // ListView's header-aware wrapper to the DayOFF at that row.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        DayOFF dw = (DayOFF) lv.getItemAtPosition(info.position);

        switch(item.getItemId()) {
            case R.id.dwwd_context_item_edit: {
                Intent intent = new Intent(this, DayOFFAddEdit.class);
                // Every field of the chosen day off goes to the editor, including its database id
                // in V_ID.
                intent.putExtra(DayOFFAddEdit.V_IS_EDIT, true);
                intent.putExtra(DayOFFAddEdit.V_TYPE_ID, dw.getTypeID());
                intent.putExtra(DayOFFAddEdit.V_SQUAD, dw.getSquadInt());
                intent.putExtra(DayOFFAddEdit.V_YEAR, dw.getYear());
                intent.putExtra(DayOFFAddEdit.V_MONTH, dw.getMonth());
                intent.putExtra(DayOFFAddEdit.V_DAY, dw.getDay());
                intent.putExtra(DayOFFAddEdit.V_ID, dw.getId());
                intent.putExtra(DayOFFAddEdit.V_TAG, dw.getTagInt());
                startActivity(intent);
                break;
            }
            case R.id.dwwd_context_item_del: {
                Db_DataSource ds = new Db_DataSource(this);
                ds.open_RW();
                // Deletes by database id only, whatever the current filter.
                ds.deleteDayOFF(dw.getId());
                ds.close();
                show_dw_list();
                Toast.makeText(this, R.string.universal_context_del_done, Toast.LENGTH_SHORT).show();
                // Alarms + widget
                UpdateWidgetsAndAlarms.Update(this);
                break;
            }
        }
        // Reports the event as handled for every item, including ids not matched above.
        return true;
    }
}
