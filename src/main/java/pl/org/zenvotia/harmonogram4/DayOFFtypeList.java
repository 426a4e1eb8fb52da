/*
 * Lets the user manage day-off types. onCreate wires the add button, list taps and the context
 * menu, and show_types fills the list from the database. Taps and the edit menu item go to
 * add_edit, which inserts when given null and renames otherwise; the delete item asks first and
 * then removes the type. After each database write the list is rebuilt and
 * UpdateWidgetsAndAlarms.Update refreshes the other views of the schedule. Built-in types are
 * turned away with a toast both in add_edit and in the delete branch, so neither path can change
 * them.
 */
package pl.org.zenvotia.harmonogram4;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Screen listing the day-off types, with add, rename and delete. The three built-in types
 * (DayOFFtype.TYPE_ID_DW, TYPE_ID_U, TYPE_ID_CH) are compared against elsewhere, so they are
 * neither renamed nor deleted here.
 */
public class DayOFFtypeList extends AppCompatActivity
{
    /**
     * Its items are the DayOFFtype objects supplied by show_types, which the click and
     * context-menu handlers read back by position.
     */
    ListView lv;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dayofftypelist);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        // Passing null makes add_edit open an empty dialog and insert a new type.
        findViewById(R.id.btn_add).setOnClickListener(v -> add_edit(null));
        lv = findViewById(R.id.dotl_list);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                add_edit((DayOFFtype) lv.getItemAtPosition(position));
            }
        });
        // A long press on a row opens dotl_context_menu, and the pressed row reaches
        // onContextItemSelected through AdapterContextMenuInfo.
        registerForContextMenu(lv);
        // First fill of the list; after this it is refilled only after each change made on this
        // screen.
        show_types();
    }

    /**
     * Rebuilds the adapter from the database after every change.
     */
    void show_types()
    {
        // Read-only connection, opened just for this query and closed once the adapter holds the
        // list.
        Db_DataSource ds = new Db_DataSource(this);
        ds.open_R();
        ArrayList<DayOFFtype> types = ds.getDayOFFtypeList();
        Dotl_ScheduleAdapter adapter = new Dotl_ScheduleAdapter(this, R.layout.dotl_row, types);
        lv.setAdapter(adapter);
        ds.close();
    }

    /**
     * Static and keyed by ID alone, so it works on any DayOFFtype, including one just read back
     * from the list.
     */
    static boolean isBuiltIn(long typeId)
    {
        return typeId == DayOFFtype.TYPE_ID_DW || typeId == DayOFFtype.TYPE_ID_U || typeId == DayOFFtype.TYPE_ID_CH;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.dotl_context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The menu is registered only for lv, so info.position indexes this list.
        final DayOFFtype type = (DayOFFtype) lv.getItemAtPosition(info.position);
        switch (item.getItemId())
        {
            case R.id.dotl_context_item_edit:
                add_edit(type);
                break;
            case R.id.dotl_context_item_del:
                // Built-in types stop here, before any dialog is shown.
                if (isBuiltIn(type.getID()))
                {
                    Toast.makeText(this, R.string.dotl_builtin, Toast.LENGTH_SHORT).show();
                    break;
                }
                // ask: the type's days off are deleted with it
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(R.string.universal_delete_title);
                dialog.setMessage(R.string.dotl_context_qdel);
                dialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Db_DataSource ds = new Db_DataSource(DayOFFtypeList.this);
                        ds.open_RW();
                        // Runs only after the user confirms; show_types then reloads the list so
                        // the removed row disappears.
                        ds.deleteDayOFFtype(type.getID());
                        ds.close();
                        show_types();
                        Toast.makeText(DayOFFtypeList.this, R.string.universal_context_del_done, Toast.LENGTH_SHORT).show();
                        // Alarms + widget
                        UpdateWidgetsAndAlarms.Update(DayOFFtypeList.this);
                    }
                });
                dialog.setNegativeButton(android.R.string.no, null);
                dialog.show();
                break;
        }
        // Returns true for every item, marking the selection as handled here.
        return true;
    }

    /**
     * Shows the name dialog; a null type means add, otherwise rename that type.
     */
    void add_edit(final DayOFFtype type)
    {
        // Blocks renaming a built-in type whether the dialog was reached by a tap or by the
        // context menu's edit item.
        if (type != null && isBuiltIn(type.getID()))
        {
            Toast.makeText(this, R.string.dotl_builtin, Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.dotl_edit_title);
        View layout = getLayoutInflater().inflate(R.layout.dotl_edit, null);
        dialog.setView(layout);
        final EditText name = layout.findViewById(R.id.dotl_edit_name);
        final EditText nameShort = layout.findViewById(R.id.dotl_edit_short);
        // Editing pre-fills both fields with the current names, while adding leaves them empty.
        if (type != null)
        {
            name.setText(type.getName());
            nameShort.setText(type.getShort());
        }
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Both values are trimmed, so input made only of spaces counts as empty and gets
                // the error toast; the dialog closes in either case.
                String s_name = name.getText().toString().trim();
                String s_short = nameShort.getText().toString().trim();
                // Both names are needed: the short one is what the month grid shows.
                if (s_name.length() > 0 && s_short.length() > 0)
                {
                    Db_DataSource ds = new Db_DataSource(DayOFFtypeList.this);
                    ds.open_RW();
                    // The captured type decides the write: null inserts a new row, otherwise the
                    // row with that ID gets both new names.
                    if (type == null)
                        ds.insertDayType(s_name, s_short);
                    else
                        ds.updateDayType(type.getID(), s_name, s_short);
                    ds.close();
                    show_types();
                    // Alarms + widget
                    UpdateWidgetsAndAlarms.Update(DayOFFtypeList.this);
                }
                else // error
                {
                    Toast.makeText(DayOFFtypeList.this, R.string.dotl_edit_err, Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, null);
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
