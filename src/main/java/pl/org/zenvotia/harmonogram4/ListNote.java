/*
 * Shows notes filtered by year and month, opens NoteAddEdit to add or edit a note, and deletes a
 * single note or all notes matching the filter. The two static fields hold the filter. The year
 * buttons and the month spinner change them and call show_note_list, which reloads the rows from
 * the database. onResume reloads as well, so edits made in NoteAddEdit appear on return. The
 * delete-all dialog passes the same static fields to deleteNotes.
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

public class ListNote extends AppCompatActivity {

    ListView lv;
    /**
     * Static, so the dialog's listener reads them as ListNote.sel_year and ListNote.sel_month.
     */
    public static int sel_year;
    /**
     * Zero-based like Calendar.MONTH, or -1 when the spinner's first entry is picked.
     */
    public static int sel_month;

    enum ListNoteImportExport {
        NOTE_IMPORT,
        NOTE_EXPORT
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_note);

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
            public void onClick(View view)  {
                // An id of 0 selects add mode; the other arguments are then ignored.
                add_edit_note(0,0,0,0, null);
            }
        });

        lv = findViewById(R.id.notelist);

        LayoutInflater inflater = getLayoutInflater();
        ViewGroup header = findViewById(R.id.note_listHeader);
        View headerView = inflater.inflate(R.layout.notelist_header, header);
        // The header is not selectable but takes list position 0, shifting every note row down by
        // one.
        lv.addHeaderView(headerView, null, false);

        registerForContextMenu(lv);

        Calendar calendar = Calendar.getInstance();
        sel_year = calendar.get(Calendar.YEAR);
        TextView tv_year = findViewById(R.id.noteL_year);
        tv_year.setText(Integer.toString(sel_year));

        sel_month = calendar.get(Calendar.MONTH);

        Spinner spinner = findViewById(R.id.noteL_months);
        String[] items_all = getResources().getStringArray(R.array.months);
        List<String> list = new ArrayList<>();
        // The extra first entry makes spinner position equal to month index plus one.
        list.add(getResources().getString(R.string.wszystkie));
        for (String s : items_all)
            list.add(s);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // For example, Calendar.MONTH 4 selects position 5.
        spinner.setSelection(sel_month + 1);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int selectedItemPosition, long arg3) {
                // position 0 is "all months", so month index is shifted by one
                sel_month = selectedItemPosition - 1;
                show_note_list();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {  }
        });

        Button noteL_up = findViewById(R.id.noteL_up);
        noteL_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                TextView txt = findViewById(R.id.noteL_year);
                // Reads the shown year back as the source of truth, then keeps the text and
                // sel_year equal.
                int year = Integer.parseInt(txt.getText().toString()) + 1;
                txt.setText(Integer.toString(year));
                sel_year = year;
                show_note_list();
            }
        });

        Button noteL_down = findViewById(R.id.noteL_down);
        noteL_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                TextView txt = findViewById(R.id.noteL_year);
                // Same as noteL_up, but steps one year back.
                int year = Integer.parseInt(txt.getText().toString()) - 1;
                txt.setText(Integer.toString(year));
                sel_year = year;
                show_note_list();
            }
        });

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        show_note_list();
    }

    void show_note_list()
    {
        Db_DataSource ds = new Db_DataSource(this);
        ds.open_R();
        // A new adapter is built on each reload; Note.getDateStr reads VIEW_REV_DATE on every
        // call, so rebuilt rows pick up a changed date order.
        ArrayList<Note> notes = ds.getNotes(sel_year, sel_month);
        Note_ScheduleAdapter adapter = new Note_ScheduleAdapter(this, R.layout.note_list_row, notes);
        lv.setAdapter(adapter);
        // The notes are already loaded into the list before the database is closed.
        ds.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.listnotemenu, menu);
        SharedPreferences p = ProfileManager.getActiveProfilePrefs(this);
        // The menu checkbox starts from the stored VIEW_REV_DATE flag, which defaults to false.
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
                finish();
                return true;

            case R.id.item_note_delall:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.note_delete_title);
                builder.setMessage(R.string.universal_delete_message);
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Db_DataSource ds = new Db_DataSource(ListNote.this);
                        ds.open_RW();
                        // Removes notes matching the current year and month filter, the same
                        // values show_note_list uses.
                        ds.deleteNotes(ListNote.sel_year, ListNote.sel_month);
                        ds.close();
                        show_note_list();
                    }
                });
                builder.setNegativeButton(android.R.string.no, null);
                builder.show();
                return true;

            case R.id.item_set_rev_date:
                // The check state is flipped by hand; apply() updates the in-memory preferences at
                // once, so the reload below sees the new order.
                item.setChecked(!item.isChecked());
                SharedPreferences p = ProfileManager.getActiveProfilePrefs(this);
                SharedPreferences.Editor e = p.edit();
                e.putBoolean("VIEW_REV_DATE", item.isChecked());
                e.apply();
                show_note_list();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.notelist_context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // info.position includes the header row; lv.getItemAtPosition maps it through the header
        // wrapper to the Note.
        Note mItem = (Note) lv.getItemAtPosition(info.position);

        switch(item.getItemId()) {
            case R.id.note_context_item_edit: {
                // The stored zero-based month is passed through unchanged.
                add_edit_note(mItem.getId(), mItem.getYearInt(), mItem.getMonthInt(),
                        mItem.getDayInt(),mItem.getTextStr());
                break;
            }
            case R.id.note_context_item_del: {
                Db_DataSource ds = new Db_DataSource(this);
                ds.open_RW();
                // Deletes by database id only, whatever the current filter.
                ds.deleteNote(mItem.getId());
                ds.close();
                show_note_list();
                Toast.makeText(this, R.string.note_context_del_done, Toast.LENGTH_SHORT).show();
                break;
            }
        }
        return true;
    }

    // dbID <= 0 opens the editor for a new note
    void add_edit_note(long dbID, int y, int m, int d, String text)
    {
        Intent i = new Intent(this, NoteAddEdit.class);
        // In edit mode the note's text, date parts and id all travel as extras; add mode sends
        // only the flag.
        if (dbID > 0L) {
            i.putExtra(NoteAddEdit.V_IS_EDIT, true);
            i.putExtra(NoteAddEdit.V_NOTE, text);
            i.putExtra(NoteAddEdit.V_YEAR, y);
            i.putExtra(NoteAddEdit.V_MONTH, m);
            i.putExtra(NoteAddEdit.V_DAY, d);
            i.putExtra(NoteAddEdit.V_ID, dbID);
        } else {
            i.putExtra(NoteAddEdit.V_IS_EDIT, false);
        }
        startActivity(i);
    }

}
