/*
 * Shows Overtime objects in the overtime list, one ot_list_row per item, filled with the entry's
 * date, squad and time text.
 */
package pl.org.zenvotia.harmonogram4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

// Adapter listy nadgodzin: data, brygada, czas
public class Ot_ScheduleAdapter extends ArrayAdapter<Overtime> {

    public Ot_ScheduleAdapter(Context context, ArrayList<Overtime> data) {
        super(context, R.layout.ot_list_row, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; its three text views are looked up again on every
        // call and overwritten.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.ot_list_row, null);
        Overtime row = getItem(position);
        ((TextView) convertView.findViewById(R.id.ot_r_date)).setText(row.getDateStr());
        ((TextView) convertView.findViewById(R.id.ot_r_squad)).setText(row.getSquadStr());
        ((TextView) convertView.findViewById(R.id.ot_r_time)).setText(row.getTimeStr());
        return convertView;
    }
}
