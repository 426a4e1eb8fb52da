/*
 * Lists the work shifts stored in the database for a chosen year, month and squad, and lets the
 * user add, edit or delete them. The three static filter fields start from the current date and
 * the profile's own squad in onCreate. The month spinner, the year buttons and the squad spinner
 * each update one filter and call show_wd_list, which opens the database read-only and replaces
 * the list adapter. Adding and editing open WorkDayAddEdit. Deletions write through Db_DataSource,
 * reload the list and call UpdateWidgetsAndAlarms so that widgets and alarms follow the changed
 * data.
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WorkDaysList extends AppCompatActivity {
    ListView lv;

    /**
     * These filters are static, so every instance of this screen shares them. sel_squad is a
     * spinner position: 0 means all, and 1 and up mean A, B and so on. sel_month is 0..11, or -1
     * for all.
     */
    public static int sel_squad;
    public static int sel_year;
    public static int sel_month;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_workdays);

        // TOOLBAR
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // dodawanie zmiany-dnia
        Button b_add_wd = findViewById(R.id.btn_add);
        b_add_wd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent in = new Intent(WorkDaysList.this, WorkDayAddEdit.class);
                in.putExtra(WorkDayAddEdit.V_IS_EDIT, false);
                startActivity(in);
            }
        });

        SharedPreferences pref = ProfileManager.getActiveProfilePrefs(this);
        // LISTVIEW
        lv = findViewById(R.id.workdayslist);
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup header = findViewById(R.id.wd_listHeader);
        View headerv = inflater.inflate(R.layout.wd_list_header, header);
        // The header is added as not selectable and takes list position 0, which the context menu
        // handler has to allow for.
        lv.addHeaderView(headerv, null, false);

        // context menu
        registerForContextMenu(lv);

        // pola wypelnienia zdefiniowane w pliku: wd_year, wd_month, wd_s_squad

        // roczek domyslnie ustawiony jest na ten biezacy
        final Calendar c = Calendar.getInstance();
        // The year TextView and sel_year must stay equal, because the up and down buttons read the
        // year back from the TextView text.
        sel_year = c.get(Calendar.YEAR);
        TextView yx = findViewById(R.id.wd_year);
        yx.setText(Integer.toString(sel_year));
        // miesiac domyslnie ustawiony jest na ten biezacy
        sel_month = c.get(Calendar.MONTH);

        // ustawienie months - spinner
        Spinner spin_months = findViewById(R.id.wd_months);
        String[] months = getResources().getStringArray(R.array.months);
        // dodajemy jako pierwszego - wszystkie
        List<String> arr = new ArrayList<String>();
        arr.add(getResources().getString(R.string.wszystkie));

        for (String element : months) {
            arr.add(element);
        }
        ArrayAdapter<String> months_Array = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, arr);
        months_Array.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin_months.setAdapter(months_Array);
        // domyslnie: pozycja zerowa to wszystkie, wiec biezacy miesiac + 1
        spin_months.setSelection(1 + sel_month);

        spin_months.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // jak sie zmieni pozycja - to przeladuj
                sel_month = pos - 1; // w tym miejscu uzywamy "explicite" ta zmienna jako przełącznik
                show_wd_list();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // rób nic
            }
        });
        // teraz buttonki, ktore zmieniaja roczek - i wywoluja przeladowanie widoku
        Button b_up = findViewById(R.id.wd_up);
        b_up.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // zdobadz obecnie wartosc
                TextView ty = findViewById(R.id.wd_year);
                // Starting from the year shown, a press shows year + 1 and stores it in sel_year
                // before reloading.
                int year = Integer.parseInt(ty.getText().toString());
                // zwieksz
                year++;
                // zmien tekst
                ty.setText(Integer.toString(year));
                // zmien w zmiennej statycznej
                sel_year = year;
                // done. przeladuj
                show_wd_list();
            }
        });

        Button b_down = findViewById(R.id.wd_down);
        b_down.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // zdobadz obecnie wartosc
                TextView ty = findViewById(R.id.wd_year);
                int year = Integer.parseInt(ty.getText().toString());
                // zmniejsz
                year--;
                // zmien tekst
                ty.setText(Integer.toString(year));
                // zmien w zmiennej statycznej
                sel_year = year;
                // done. przeladuj
                show_wd_list();
            }
        });

        int ile;
        int trybPrac = pref.getInt("TYPE", PREFS.TYPE_DEFAULT);
        // Squad count: profile type 7 uses the custom count, type 8 uses five, and any other type
        // uses four. Only the D and E entries below depend on it.
        if (trybPrac == 7) ile = pref.getInt("TYPE_CUSTOM_SQUAD_COUNT", PREFS.TYPE_CUSTOM_SQUAD_COUNT_DEFAULT);
        else if (trybPrac == 8) ile = 5;
        else ile = 4;

        // teraz lista, możemy wybrać jaką zmianę pokazać.
        // domyslnie moja brygada z profilu
        sel_squad = pref.getInt("MY_SQUAD", PREFS.MY_SQUAD_DEFAULT);
        // spinner kolejnych zmian/brygad/ekip
        Spinner spin_s = findViewById(R.id.wd_s_squad);
        // dodajemy jako pierwszego - wszystkie
        List<String> squadsnames = new ArrayList<String>();
        squadsnames.add(getResources().getString(R.string.wszystkie));
        // teraz wypelnimy nazwy zmian z profilu
        squadsnames.add(pref.getString("NAME_A", "A"));
        squadsnames.add(pref.getString("NAME_B", "B"));
        // A, B and C are always listed; D needs ile > 3 and E needs ile > 4.
        squadsnames.add(pref.getString("NAME_C", "C"));
        if (ile > 3) squadsnames.add(pref.getString("NAME_D", "D"));
        if (ile > 4) squadsnames.add(pref.getString("NAME_E", "E"));
        ArrayAdapter<String> squads_Array = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, squadsnames);
        squads_Array.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin_s.setAdapter(squads_Array);
        // domyslnie: moja brygada (pozycja zerowa to wszystkie)
        spin_s.setSelection(sel_squad);

        spin_s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // jak sie zmieni pozycja - to przeladuj
                sel_squad = pos; // w tym miejscu uzywamy "explicite" ta zmienna jako przełącznik
                show_wd_list();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // rob nic
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Aktywnosc zakonczona
                finish();
                return true;
            case R.id.item_set_rev_date:
                // Flips the check mark, saves it as VIEW_REV_DATE, then rebuilds the rows so that
                // WorkDay.getDateStr reads the new order.
                item.setChecked(!item.isChecked());
                SharedPreferences pref = ProfileManager.getActiveProfilePrefs(this);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("VIEW_REV_DATE", item.isChecked());
                editor.apply();
                show_wd_list();
                return true;
            case R.id.item_wd_delall:
                // usun cala liste
                // potwierdzenie
                AlertDialog.Builder alcr = new AlertDialog.Builder(this);
                alcr.setTitle(R.string.universal_delete_title);
                alcr.setMessage(R.string.universal_delete_message);
                alcr.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Db_DataSource dbc;
                        dbc = new Db_DataSource(WorkDaysList.this);
                        dbc.open_RW();
                        // Gets the same year, month and squad filters that show_wd_list uses to
                        // fetch the rows on screen.
                        dbc.deleteWorkDays(sel_year, sel_month, sel_squad);
                        // shutdown
                        dbc.close();
                        show_wd_list();
                        // The list is reloaded first, then widgets and alarms are updated to match
                        // the database after the delete.
                        UpdateWidgetsAndAlarms.Update(WorkDaysList.this);
                    }
                });

                alcr.setNegativeButton(android.R.string.no, null);
                alcr.show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // widok zawsze trzeba przeladowac
        super.onResume();
        // onResume also runs after onCreate, so this is the first load too. It also picks up
        // changes saved in WorkDayAddEdit, which is started with startActivity and returns no
        // result.
        show_wd_list();
    }

    void show_wd_list() {
        Db_DataSource db;
        db = new Db_DataSource(this);
        db.open_R(); // read-only

        // A new adapter is built from the fetched list on every reload; the database is closed
        // only after the rows are in memory.
        ArrayList<WorkDay> events = db.getWorkDays(sel_year, sel_month, sel_squad);

        Wd_ScheduleAdapter adapter = new Wd_ScheduleAdapter(this, R.layout.wd_list_row, events);
        // assigning
        lv.setAdapter(adapter);

        db.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.listwdmenu, menu);

        SharedPreferences prefs = ProfileManager.getActiveProfilePrefs(this);
        boolean rev_date = prefs.getBoolean("VIEW_REV_DATE", false);
        // The check mark shows the stored date-order flag each time the menu is created.
        menu.findItem(R.id.item_set_rev_date).setChecked(rev_date);

        return true;
    }

    // kontekstowe menu dla pozycji
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getMenuInflater().inflate(R.menu.dwwdlist_context_menu, menu);
    }

    // obsluga - co ma sie wykonac po kliknieciu
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

        // pobieramy obiekt klikniety
        WorkDay wd = (WorkDay)lv.getItemAtPosition(info.position);

        switch (item.getItemId()) {
            case R.id.dwwd_context_item_del:
                // usuwamy przez baze
                Db_DataSource db;
                db = new Db_DataSource(this);
                db.open_RW(); // read-write
                // The row is removed by its database id, and the list is then reloaded.
                db.deleteWorkDay(wd.getId());
                db.close();
                show_wd_list();
                // info o usunieciu
                Toast.makeText(this, R.string.universal_context_del_done, Toast.LENGTH_SHORT).show();

                // przeładuj zegary i widgets
                UpdateWidgetsAndAlarms.Update(this);

                break;

            case R.id.dwwd_context_item_edit:
                // przejscie do strony ADD/EDIT
                Intent in = new Intent(this, WorkDayAddEdit.class);
                in.putExtra(WorkDayAddEdit.V_IS_EDIT, true);
                // Passes the raw numbers. The month is the 0-based Calendar.MONTH value, which
                // WorkDayAddEdit sets back into a Calendar unchanged; V_ID tells it which row to
                // update.
                in.putExtra(WorkDayAddEdit.V_CHANGE, wd.getChangeInt());
                in.putExtra(WorkDayAddEdit.V_SQUAD, wd.getSquadInt());
                in.putExtra(WorkDayAddEdit.V_YEAR, wd.getYear());
                in.putExtra(WorkDayAddEdit.V_MONTH, wd.getMonth());
                in.putExtra(WorkDayAddEdit.V_DAY, wd.getDay());
                in.putExtra(WorkDayAddEdit.V_ID, wd.getId());
                startActivity(in);
                break;
        }

        return true;
    }

    public void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the stream,
        // writing only the len bytes actually read.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.flush();  out.close();
    }


    void show_error(String msg, Exception ex) {
        AlertDialog.Builder alcr = new AlertDialog.Builder(this);
        alcr.setTitle(android.R.string.dialog_alert_title);
        alcr.setIcon(android.R.drawable.ic_dialog_alert);
        // The exception text is appended directly after msg with no separator, so any spacing has
        // to be part of msg.
        alcr.setMessage(msg + ex.getMessage());
        alcr.setPositiveButton(android.R.string.ok, null);
        alcr.show();
    }

} // end of class
