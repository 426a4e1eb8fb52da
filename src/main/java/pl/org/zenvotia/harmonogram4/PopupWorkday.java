/*
 * Shows an editing panel for the work-shift entry of one date, given as year, 1-based month and
 * day arguments. onViewCreated builds squad and shift spinners from the active profile's
 * preferences and wires the buttons. It then loads the entry for the user's own squad into the
 * workday field. Changing squad reloads that field. Save inserts a new entry when the field is
 * null and updates it otherwise; delete, shown only when an entry exists, removes it. Save and
 * delete then refresh the host schedule, remove the panel and update widgets and alarms.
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

public class PopupWorkday extends Fragment {

    public PopupWorkday() {
    }

    /**
     * Argument keys; onViewCreated reads all three from getArguments(), so the bundle must be set
     * before the view is created.
     */
    final static String V_YEAR = "V_YEAR";
    final static String V_MONTH = "V_MONTH";
    final static String V_DAY = "V_DAY";

    /**
     * Lets the anonymous listeners name the fragment to remove, since this inside them is the
     * listener.
     */
    final Fragment  thisFragment    = this;


    /**
     * Entry for the shown date and selected squad, or null. The listeners read it only when
     * clicked, so it can be loaded after they are set up.
     */
    WorkDay workday = null;

    /**
     * month is 1-based: it is shown as is, and 1 is subtracted for the Calendar month and the
     * database lookups.
     */
    int year;
    int month;
    int day;

    Context context;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.workday_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView tv_date = view.findViewById(R.id.wd_popup_date);
        Button   b_del   = view.findViewById(R.id.wd_popup_del);
        Button   b_save  = view.findViewById(R.id.wd_popup_save);
        Button   b_close = view.findViewById(R.id.wd_popup_close);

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
        // Shift count, only consulted when the type is 7.
        int co_changes = sp.getInt("TYPE_CUSTOM_CHANGES", PREFS.TYPE_CUSTOM_CHANGES_DEFAULT);

        Spinner s_squad = view.findViewById(R.id.wd_popup_squad);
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

        // Squads are numbered from 1 and positions from 0, so squad 1 is position 0; a stored 0 is
        // treated as squad 1.
        int my_squad = sp.getInt("MY_SQUAD", PREFS.MY_SQUAD_DEFAULT);
        if ( my_squad == 0 ) {
            my_squad = 1;
        }

        s_squad.setSelection(my_squad-1);

        Spinner s_zmiana = view.findViewById(R.id.wd_popup_zmiana);

        // Every type except 7 gets three shift names. For type 7 the list follows the custom
        // change count: 3 gives three names, 4 gives four, and any other count leaves two.
        List<String> list_zmiany = new ArrayList<>();
        list_zmiany.add(sp.getString("NAME_1", "1"));
        list_zmiany.add(sp.getString("NAME_2", "2"));
        if (co_type != 7)
            list_zmiany.add(sp.getString("NAME_3", "3"));
        else {
            if (co_changes == 3)
                list_zmiany.add(sp.getString("NAME_3", "3"));
            if (co_changes == 4) {
                list_zmiany.add(sp.getString("NAME_3", "3"));
                list_zmiany.add(sp.getString("NAME_4", "4"));
            }
        }
        ArrayAdapter<String> dataAdapterZmiany = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, list_zmiany);
        dataAdapterZmiany.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
        s_zmiana.setAdapter(dataAdapterZmiany);


        b_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Db_DataSource datasource = new Db_DataSource(context);
                datasource.open_RW();

                // Clearing the GMT calendar zeroes the time fields, so the stored moment is
                // midnight GMT of the chosen date, not the current time of day.
                TimeZone tz = TimeZone.getTimeZone("GMT");
                Calendar date = Calendar.getInstance(tz);
                date.clear();
                date.set(Calendar.YEAR, year);
                date.set(Calendar.MONTH, month-1);
                date.set(Calendar.DAY_OF_MONTH, day);

                // Squad and shift are stored as spinner position + 1, so the first shift is stored
                // as 1.
                if (workday == null) {
                    datasource.insertWorkDay(s_squad.getSelectedItemPosition() + 1,
                            s_zmiana.getSelectedItemPosition() + 1, date);
                } else {
                    datasource.updateWorkDay(workday.getId(), s_squad.getSelectedItemPosition() + 1,
                            s_zmiana.getSelectedItemPosition() + 1, date);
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
                if (workday != null) {
                    Db_DataSource datasource = new Db_DataSource(context);
                    datasource.open_RW();
                    datasource.deleteWorkDay(workday.getId());
                    datasource.close();
                }
                ((Harmonogram4) getActivity()).show_schedule();
                getActivity().getSupportFragmentManager().beginTransaction().remove(thisFragment).commit();
                UpdateWidgetsAndAlarms.Update(getActivity());
            }
        });

        Db_DataSource datasource = new Db_DataSource(context);
        datasource.open_R();
        workday = datasource.getWorkDay(year, month-1, day, my_squad);
        datasource.close();

        // Shift numbers are 1-based, so an entry with shift 2 selects position 1. With no entry
        // the first shift is shown.
        int zmiana = 1;
        if (workday != null) {
            zmiana = workday.getChangeInt();
            b_del.setVisibility(View.VISIBLE);
        } else
            b_del.setVisibility(View.GONE);

        s_zmiana.setSelection(zmiana-1);

        // Reloads the entry for the newly chosen squad, so save and delete act on that squad's
        // record. When it has none, the shift spinner keeps its previous choice.
        s_squad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Db_DataSource datasource = new Db_DataSource(context);
                datasource.open_R();
                workday = datasource.getWorkDay(year, month-1, day, position + 1);
                datasource.close();

                int zmiana;
                if (workday != null) {
                    zmiana = workday.getChangeInt();
                    b_del.setVisibility(View.VISIBLE);
                    s_zmiana.setSelection(zmiana-1);
                } else {
                    b_del.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
