/*
 * Shows an editing panel for the day-off entry of one date, given as year, 1-based month and day
 * arguments. onViewCreated fills a squad spinner from the active profile's preferences and a type
 * spinner from the database's day-off type list. It then looks up any existing entry for that date
 * and the user's own squad. The dayoff field holds that entry and is reloaded whenever the squad
 * selection changes. Save updates that entry, or inserts one when there is none; delete, shown
 * only when the entry exists, removes it. Both then refresh the host schedule, remove the panel
 * and update widgets and alarms.
 */
package pl.org.zenvotia.harmonogram4;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class PopupDayoff extends Fragment {

    public PopupDayoff() {
    }

    /**
     * Argument keys; onViewCreated reads all three from getArguments(), so the arguments bundle
     * must be set before the view is created.
     */
    final static String V_YEAR = "V_YEAR";
    final static String V_MONTH = "V_MONTH";
    final static String V_DAY = "V_DAY";

    /**
     * Kept so the anonymous listeners can name the fragment to remove, since inside them this
     * refers to the listener.
     */
    final Fragment  thisFragment    = this;

    /**
     * Loaded once in onViewCreated in the same order as the type spinner, so a spinner position
     * indexes straight into it to get a type ID.
     */
    ArrayList<DayOFFtype> dayOFFtypeList;

    /**
     * Entry for the shown date and the currently selected squad, or null when there is none; null
     * makes save insert instead of update and hides the delete button.
     */
    DayOFF dayoff = null;

    /**
     * month is 1-based: it is shown as is in the title, and 1 is subtracted wherever it goes to a
     * Calendar month or a database lookup.
     */
    int year;
    int month;
    int day;

    Context context;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dayoff_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView tv_date= view.findViewById(R.id.do_popup_date);
        Button b_del    = view.findViewById(R.id.do_popup_del);
        Button b_save   = view.findViewById(R.id.do_popup_save);
        Button b_close  = view.findViewById(R.id.do_popup_close);

        year    = getArguments().getInt(V_YEAR);
        month   = getArguments().getInt(V_MONTH);
        day     = getArguments().getInt(V_DAY);

        tv_date.setText(String.format("%04d-%02d-%02d:", year, month, day));

        context = getContext();

        SharedPreferences sp = ProfileManager.getActiveProfilePrefs(context);

        // Squad count follows the schedule type: type 7 reads the custom count, type 8 uses five,
        // every other type four.
        int co_type = sp.getInt("TYPE", PREFS.TYPE_DEFAULT);
        int co_squad = 4;
        if (co_type == 7) {
            co_squad = sp.getInt("TYPE_CUSTOM_SQUAD_COUNT", PREFS.TYPE_CUSTOM_SQUAD_COUNT_DEFAULT);
        } else if (co_type == 8) {
            co_squad = 5;
        }

        Spinner s_squad = view.findViewById(R.id.do_popup_squad);
        // There are always at least two squads, and names fall back to the letters A to E; a
        // custom count of 3 gives A, B, C.
        List<String> list_squad = new ArrayList<>();
        list_squad.add(sp.getString("NAME_A", "A"));
        list_squad.add(sp.getString("NAME_B", "B"));
        if (co_squad > 2) {
            list_squad.add(sp.getString("NAME_C", "C"));
        }
        if (co_squad > 3) {
            list_squad.add(sp.getString("NAME_D", "D"));
        }
        if (co_squad > 4) {
            list_squad.add(sp.getString("NAME_E", "E"));
        }

        ArrayAdapter<String> dataAdapterSquad = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, list_squad);
        dataAdapterSquad.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
        s_squad.setAdapter(dataAdapterSquad);

        // Squads are numbered from 1 while spinner positions start at 0, so squad 1 is position 0;
        // a stored 0 is treated as squad 1.
        int my_squad = sp.getInt("MY_SQUAD", PREFS.MY_SQUAD_DEFAULT);
        if ( my_squad == 0 ) {
            my_squad = 1;
        }

        s_squad.setSelection(my_squad-1);


        Spinner s_rodzaj = view.findViewById(R.id.do_popup_rodzaj);
        // A separate read-only connection, closed as soon as the type list is read.
        Db_DataSource datasource_r = new Db_DataSource(context);
        datasource_r.open_R();
        dayOFFtypeList = datasource_r.getDayOFFtypeList();
        datasource_r.close();
        List<String> list_rodzaj = new ArrayList<>();
        for (final DayOFFtype row: dayOFFtypeList) {
            list_rodzaj.add(row.getNameLong());
        }
        ArrayAdapter<String> dataAdapterRodzaj = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, list_rodzaj);
        dataAdapterRodzaj.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
        s_rodzaj.setAdapter(dataAdapterRodzaj);



        Db_DataSource datasource = new Db_DataSource(context);
        datasource.open_R();
        // The lookup takes a 0-based month, hence month-1.
        dayoff = datasource.getDayOFF(year, month-1, day, my_squad);
        datasource.close();

        // Falls back to the first type when there is no entry, or when the entry's type ID is not
        // in the list.
        int rodzaj = 0;

        if (dayoff == null) {
            b_del.setVisibility(View.GONE);
        } else {
            b_del.setVisibility(View.VISIBLE);
            rodzaj = getDayOffTypeIndex(dayoff.getTypeID());
        }


        s_rodzaj.setSelection(rodzaj);

        b_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Db_DataSource datasource = new Db_DataSource(context);
                datasource.open_RW();

                // Clearing the GMT calendar zeroes every time field, so the stored moment is
                // midnight GMT of the chosen date instead of carrying the current time of day.
                TimeZone tz = TimeZone.getTimeZone("GMT");
                Calendar date = Calendar.getInstance(tz);
                date.clear();
                date.set(Calendar.YEAR, year);
                date.set(Calendar.MONTH, month-1);
                date.set(Calendar.DAY_OF_MONTH, day);

                // The squad is stored as spinner position + 1, and the type ID is taken from
                // dayOFFtypeList at the type spinner's position.
                if (dayoff == null) {
                    datasource.insertDayOFF(s_squad.getSelectedItemPosition() + 1,
                            dayOFFtypeList.get(s_rodzaj.getSelectedItemPosition()).getID(), date, 0);
                } else {
                    datasource.updateDayOFF(dayoff.getId(), s_squad.getSelectedItemPosition() + 1,
                            dayOFFtypeList.get(s_rodzaj.getSelectedItemPosition()).getID(), date, 0);
                }
                datasource.close();
                ((Harmonogram4) getActivity()).show_schedule();
                // Order here: the schedule is refreshed, then this panel is removed, then widgets
                // and alarms are updated.
                getActivity().getSupportFragmentManager().beginTransaction().remove(thisFragment).commit();
                UpdateWidgetsAndAlarms.Update(getActivity());
            }
        });

        b_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(thisFragment).commit();
            }
        });

        b_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no entry, delete writes nothing but still refreshes the schedule and closes
                // the panel.
                if (dayoff != null) {
                    Db_DataSource datasource = new Db_DataSource(context);
                    datasource.open_RW();
                    datasource.deleteDayOFF(dayoff.getId());
                    datasource.close();
                }
                ((Harmonogram4) getActivity()).show_schedule();
                getActivity().getSupportFragmentManager().beginTransaction().remove(thisFragment).commit();
                UpdateWidgetsAndAlarms.Update(getActivity());
            }
        });

        // Re-runs the lookup for the newly chosen squad, so save and delete act on that squad's
        // entry. When the squad has no entry, the type spinner keeps its previous choice.
        s_squad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Db_DataSource datasource = new Db_DataSource(context);
                datasource.open_R();
                dayoff = datasource.getDayOFF(year, month-1, day, position + 1);
                datasource.close();

                int rodzaj = 0;

                if (dayoff != null) {
                    b_del.setVisibility(View.VISIBLE);
                    rodzaj = getDayOffTypeIndex(dayoff.getTypeID());
                    s_rodzaj.setSelection(rodzaj);
                } else {
                    b_del.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Linear search returning the list position of the type with the given ID, or 0 when none
     * matches. With type IDs 3, 7, 9, ID 7 gives 1 and ID 5 gives 0.
     */
    int getDayOffTypeIndex(long id) {
        int i = 0;

        for (DayOFFtype te : dayOFFtypeList) {
            if ( te.getID() == id )
                return i;
            i++;
        }
        return 0;
    }
}
