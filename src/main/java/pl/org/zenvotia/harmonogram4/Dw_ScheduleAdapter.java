/*
 * ArrayAdapter that renders day-off records as rows showing date, squad and short type name. It
 * uses the view-holder pattern, so recycled rows keep their three TextView references in the view
 * tag. The list passed to the constructor is kept as rows and read by position in getView.
 */
package pl.org.zenvotia.harmonogram4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class Dw_ScheduleAdapter extends ArrayAdapter<DayOFF> {
    private final ArrayList<DayOFF> rows;
    private final LayoutInflater mInflater;
    private final int layoutResource;
    
    public Dw_ScheduleAdapter(Context context, int layoutResource, ArrayList<DayOFF> rows) {
        super(context, layoutResource, rows);
        
        this.rows = rows;
        this.mInflater = LayoutInflater.from(context);
        this.layoutResource = layoutResource;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        final ViewHolder holder;

        // A row is inflated only when no recycled view is offered; the three lookups are stored
        // once in the holder, so reused rows skip findViewById.
        if (convertView == null) {
            view = mInflater.inflate(layoutResource, null);
            holder = new ViewHolder();
            holder.t_date = view.findViewById(R.id.dw_r_date);
            holder.t_squad = view.findViewById(R.id.dw_r_squad);
            holder.t_type = view.findViewById(R.id.dw_r_type);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        final DayOFF row = rows.get(position);

        if(row != null) {
            holder.t_date.setText(row.getDateStr());
            holder.t_date.setVisibility(View.VISIBLE);

            holder.t_squad.setText(row.getSquadStr());
            holder.t_squad.setVisibility(View.VISIBLE);

            // Leave (TYPE_ID_U) with tag 1 gets the marker letter "Ż" added after its short name.
            if ((row.getTypeID() == DayOFFtype.TYPE_ID_U) && (row.getTagInt() == 1))
                holder.t_type.setText(row.getTypeNameShort() + "Ż");
            else
                holder.t_type.setText(row.getTypeNameShort());
            // Visibility is set again on every bind, so a recycled row always shows the type
            // field.
            holder.t_type.setVisibility(View.VISIBLE);
        }
        
        return view;
    }

    private static class ViewHolder {
        TextView t_date;
        TextView t_squad;
        TextView t_type;
    }
}
