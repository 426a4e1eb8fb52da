/*
 * Shows a modal dialog that adds a new overtime entry or edits an existing one for the active
 * profile. The constructor does all the work: it reads the squad setup from the profile's
 * preferences, fills the squad spinner, preloads the date and time fields when an entry is given,
 * and shows the dialog. On OK it writes the row through Db_DataSource and then calls back into the
 * context, which must be an OvertimesList.
 */
package pl.org.zenvotia.harmonogram4;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class AddEdit_Overtime {

    // ot: the row to edit, null to add a new one
    public AddEdit_Overtime(final Context context, final Overtime ot) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.act_overtimeaddedit_title);

        //view dialog
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = factory.inflate(R.layout.addedit_overtime, null);

        //profile preferences
        SharedPreferences prefs = ProfileManager.getActiveProfilePrefs(context);
        int my_squad = prefs.getInt("MY_SQUAD", PREFS.MY_SQUAD_DEFAULT);
        int type = prefs.getInt("TYPE", PREFS.TYPE_DEFAULT);
        // The squad count comes from the profile type: type 7 reads a custom count, type 8 always
        // gives 5, and every other type gives 4.
        int squadcount;
        if (type == 7) {
            squadcount = prefs.getInt("TYPE_CUSTOM_SQUAD_COUNT", PREFS.TYPE_CUSTOM_SQUAD_COUNT_DEFAULT);
        } else {
            if (type == 8)
                squadcount = 5;
            else
                squadcount = 4;
        }

        DatePicker dp = dialogView.findViewById(R.id.datePicker);
        EditText ae_ot_hours = dialogView.findViewById(R.id.ae_ot_hours);
        EditText ae_ot_mins = dialogView.findViewById(R.id.ae_ot_mins);
        Spinner ae_ot_squad = dialogView.findViewById(R.id.ae_ot_squad);

        // Position 0 is the "all squads" entry, so spinner position n stands for squad n and is
        // saved unchanged at the OK step. With 4 squads the list holds 5 items: all, A, B, C, D.
        List<String> spinnerArray = new ArrayList<>();
        spinnerArray.add(context.getResources().getString(R.string.wszystkie));
        spinnerArray.add(prefs.getString("NAME_A", "A"));
        spinnerArray.add(prefs.getString("NAME_B", "B"));
        spinnerArray.add(prefs.getString("NAME_C", "C"));
        // A, B and C are always listed, so a custom count of 3 or less still shows three squads,
        // and any count above 5 still stops at E.
        if (squadcount > 3)
            spinnerArray.add(prefs.getString("NAME_D", "D"));
        if (squadcount > 4)
            spinnerArray.add(prefs.getString("NAME_E", "E"));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                context, android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ae_ot_squad.setAdapter(adapter);
        // The profile's own squad is the default choice; when editing, the stored squad replaces
        // it a few lines below.
        ae_ot_squad.setSelection(my_squad);
        if (ot != null) {
            // DatePicker months are zero-based and the saved month comes from dp.getMonth(), so
            // months stay zero-based through this edit round trip.
            dp.updateDate(ot.getYear(), ot.getMonth(), ot.getDay());
            ae_ot_hours.setText(Integer.toString(ot.getHours()));
            ae_ot_mins.setText(Integer.toString(ot.getMins()));
            ae_ot_squad.setSelection(ot.getSquadInt());
        }

        //build dialog
        builder.setView(dialogView);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // puste pole to 0
                Db_DataSource ds = new Db_DataSource(context);
                ds.open_RW();
                // Id 0 is passed when adding. Prefixing "0" lets an empty field parse as zero: ""
                // becomes "0" and gives 0, and "7" becomes "07" and gives 7.
                ds.saveOvertime(ot == null ? 0 : ot.getId(), ae_ot_squad.getSelectedItemPosition(), dp.getYear(), dp.getMonth(), dp.getDayOfMonth(),
                        Integer.parseInt("0" + ae_ot_hours.getText()), Integer.parseInt("0" + ae_ot_mins.getText()));
                // The data source is closed before the list is told to redraw.
                ds.close();
                ((OvertimesList) context).show_ot_list();
            }
        });
        // Cancel does nothing beyond the default dismissal, so nothing is written.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        builder.show();
    }

}
