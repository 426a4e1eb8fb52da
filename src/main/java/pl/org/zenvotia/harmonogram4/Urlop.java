/*
 * Screen for viewing and editing leave days per year and squad. Choosing a year or a squad loads
 * the stored row through Db_DataSource.jakaIloscUrlopu into two editable fields, whose text
 * watchers keep the total label current and enable the save button. Saving writes both numbers
 * through ustawIloscUrlopu. The fields last_id, sel_year and sel_squad are shared between the
 * spinner listeners and the save handler, so the listeners keep them matching what is shown.
 */
package pl.org.zenvotia.harmonogram4;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Urlop extends AppCompatActivity {
    /**
     * Row id returned by the last load and passed to the save call, which returns the id to keep
     * using.
     */
    private long last_id=0;
    private int sel_year;
    /**
     * Squad number counted from 1, equal to the squad spinner position plus one.
     */
    private int sel_squad;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_urlop);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        final Spinner rok = findViewById(R.id.id_urlop_rok);
        ArrayAdapter<String> adapter = null;
        final EditText urlop_zalegly = findViewById(R.id.id_urlop_zalegly);
        final EditText urlop_nalezny = findViewById(R.id.id_urlop_nalezny);
        final TextView urlop_razem = findViewById(R.id.id_urlop_razem);
        final Button b_save = findViewById(R.id.id_urlop_b_zapisz);
        // listener dla urlop_zalegly
        urlop_zalegly.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text that is empty or not a number counts as 0, e.g. blank and "12" give a total
                // of 12; the save handler rejects such text instead.
                int razem = 0;
                int zal = 0;
                try {
                    zal = Integer.parseInt(s.toString());
                } catch (Exception err) {}
                int nal = 0;
                try {
                    nal = Integer.parseInt(urlop_nalezny.getText().toString());
                } catch (Exception err) {}
                razem = zal + nal;
                urlop_razem.setText(Integer.toString(razem));
                // Any change, including a programmatic setText from a load, enables saving, which
                // is why the load listeners disable it afterwards.
                b_save.setEnabled(true);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // listener dla urlop_nalezny
        urlop_nalezny.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirror of the other watcher with the roles swapped, so the total stays right
                // whichever field changes.
                int razem = 0;
                int nal = 0;
                try {
                    nal = Integer.parseInt(s.toString());
                } catch (Exception err) {}
                int zal = 0;
                try {
                    zal = Integer.parseInt(urlop_zalegly.getText().toString());
                } catch (Exception err) {}
                razem = nal + zal;
                urlop_razem.setText(Integer.toString(razem));
                b_save.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // lista lat
        List<String> list = new ArrayList<String>();
        // Years run from 2018 to the current year in order; when the clock reads 2018 or earlier,
        // the list holds only 2018.
        list.add(Integer.toString(2018)); // pierwszy rok
        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        if (currentYear > 2018) {
            for (int year = 2019; year <= currentYear; year++) {
                list.add(Integer.toString(year));
            }
        }
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rok.setAdapter(adapter);
        rok.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Loads with the year just picked and the squad currently stored, then records the
                // row id the save must update.
                sel_year = Integer.parseInt(adapterView.getItemAtPosition(i).toString());
                Db_DataSource db = new Db_DataSource(getApplicationContext());
                db.open_R();
                long[] values = db.jakaIloscUrlopu(sel_year, sel_squad);
                // values holds the row id, the due days and the carried-over days, in that order.
                last_id = values[0];
                urlop_nalezny.setText(Long.toString(values[1]));
                urlop_zalegly.setText(Long.toString(values[2]));
                db.close();
                // setText above fired the watchers and enabled the button, so it is disabled
                // again: freshly loaded values need no saving.
                b_save.setEnabled(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The last entry is the newest year; sel_year is also set directly because the spinner
        // reports the selection only after layout.
        rok.setSelection(list.size() - 1);
        sel_year = Integer.parseInt(rok.getSelectedItem().toString());
        // brygady
        // ustawiam moja brygade z preferencji jako domyślną
        SharedPreferences profile_default_prefs = ProfileManager.getActiveProfilePrefs(this);
        int type = profile_default_prefs.getInt("TYPE", PREFS.TYPE_DEFAULT);
        int NUMBER_OF_SQUAD;
        // Type 7 takes its squad count from the profile, type 8 has five squads, and every other
        // type has four.
        if (type == 7)
            NUMBER_OF_SQUAD = profile_default_prefs.getInt("TYPE_CUSTOM_SQUAD_COUNT", PREFS.TYPE_CUSTOM_SQUAD_COUNT_DEFAULT);
        else {
            if (type == 8)
                NUMBER_OF_SQUAD = 5;
            else
                NUMBER_OF_SQUAD = 4;
        }
        final Spinner brygada = findViewById(R.id.id_urlop_brygada);
        // Spinner Click Listener
        brygada.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // wyświetl urlop
                // następnie wyświetl nalezny
                Db_DataSource db = new Db_DataSource(getApplicationContext());
                db.open_R();
                // The squad is position plus one, read before sel_squad is updated, with the year
                // from the last year selection.
                long[] values = db.jakaIloscUrlopu(sel_year, i + 1);
                last_id = values[0];
                urlop_nalezny.setText(Long.toString(values[1]));
                urlop_zalegly.setText(Long.toString(values[2]));
                sel_squad = i + 1;
                db.close();
                b_save.setEnabled(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // A and B are always listed; C, D and E are added for counts above 2, 3 and 4, so at most
        // five names appear even if the custom count is higher.
        List<String> list2 = new ArrayList<String>();
        list2.add(profile_default_prefs.getString("NAME_A", "A"));
        list2.add(profile_default_prefs.getString("NAME_B", "B"));
        if (NUMBER_OF_SQUAD > 2)
            list2.add(profile_default_prefs.getString("NAME_C", "C"));
        if (NUMBER_OF_SQUAD > 3)
            list2.add(profile_default_prefs.getString("NAME_D", "D"));
        if (NUMBER_OF_SQUAD > 4)
            list2.add(profile_default_prefs.getString("NAME_E", "E"));
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list2);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        brygada.setAdapter(adapter2);
        // ustawiam moja brygade z preferencji jako domyślną
        sel_squad = profile_default_prefs.getInt("MY_SQUAD", PREFS.MY_SQUAD_DEFAULT);
        // 0 stands for no squad chosen and falls back to the first squad.
        if (sel_squad == 0) // default
            sel_squad = 1;
        // The position is the squad number minus one; the listener then loads that squad's data.
        brygada.setSelection(sel_squad - 1);
        // Nothing has been edited yet, so saving starts disabled.
        b_save.setEnabled(false);
        b_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the watchers, saving parses strictly: a blank or non-numeric field shows
                // an error, takes focus and aborts before the database is touched.
                int nal = 0, zal = 0;
                try {
                    nal = Integer.parseInt(urlop_nalezny.getText().toString());
                } catch (NumberFormatException ene) {
                    Toast.makeText(getApplicationContext(), R.string.urlop_error, Toast.LENGTH_LONG).show();
                    urlop_nalezny.requestFocus();
                    return;
                }
                try {
                    zal = Integer.parseInt(urlop_zalegly.getText().toString());
                } catch (NumberFormatException ene) {
                    Toast.makeText(getApplicationContext(), R.string.urlop_error, Toast.LENGTH_LONG).show();
                    urlop_zalegly.requestFocus();
                    return;
                }
                Db_DataSource db = new Db_DataSource(getApplicationContext());
                db.open_R();
                // The returned id replaces last_id, so a second save in a row targets the same
                // row.
                last_id = db.ustawIloscUrlopu(last_id, sel_year, sel_squad, nal, zal);
                db.close();
                b_save.setEnabled(false);
                Toast.makeText(getApplicationContext(), R.string.urlop_saved, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
