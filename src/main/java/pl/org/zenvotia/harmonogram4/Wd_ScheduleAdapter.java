/*
 * ArrayAdapter that fills each list row with a WorkDay's date, squad and shift texts. getView
 * inflates the row layout only when no recycled view is offered. It caches the row's three
 * TextViews in a ViewHolder stored as the view's tag, so reused rows skip the lookups.
 */
package pl.org.zenvotia.harmonogram4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class Wd_ScheduleAdapter extends ArrayAdapter<WorkDay> {

    private LayoutInflater mInflater;
    private ArrayList<WorkDay> rows;
    private int layoutResource;


    public Wd_ScheduleAdapter(Context context, int layoutResource, ArrayList<WorkDay> data) {
        super(context, layoutResource, data);
        // Keeps a reference to the list passed in, which getView reads by position.
        this.rows=data;
        this.mInflater = LayoutInflater.from(context);
        this.layoutResource=layoutResource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With a null parent, the inflated root's layout params from the row layout are not
            // applied.
            convertView = mInflater.inflate(layoutResource, null);
            holder = new ViewHolder();
            holder.t_date = convertView.findViewById(R.id.wd_r_date);
            holder.t_squad=convertView.findViewById(R.id.wd_r_squad);
            holder.t_change=convertView.findViewById(R.id.wd_r_change);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WorkDay row = rows.get(position);
        // A null entry leaves the holder's texts unchanged, so the row keeps whatever it last
        // showed.
        if (row != null) {
            holder.t_date.setText(row.getDateStr());
            holder.t_date.setVisibility(View.VISIBLE);
            holder.t_squad.setText(row.getSquadStr());
            holder.t_squad.setVisibility(View.VISIBLE);
            holder.t_change.setText(row.getChangeStr());
            holder.t_change.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView t_date;
        TextView t_squad;
        TextView t_change;
    }
}
