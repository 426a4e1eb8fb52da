/*
 * ArrayAdapter that shows each day-off type's long name in one TextView of the given row layout.
 * It reuses recycled rows through a ViewHolder stored in the view tag.
 */
package pl.org.zenvotia.harmonogram4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class Dotl_ScheduleAdapter extends ArrayAdapter<DayOFFtype> {
    private final ArrayList<DayOFFtype> rows;
    private final LayoutInflater mInflater;
    private final int layoutResource;
    
    public Dotl_ScheduleAdapter(Context context, int layoutResource, ArrayList<DayOFFtype> rows) {
        super(context, layoutResource, rows);
        
        this.rows = rows;
        this.mInflater = LayoutInflater.from(context);
        this.layoutResource = layoutResource;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        final ViewHolder holder;

        // A row is inflated only when no recycled view is offered; its TextView is cached in the
        // tag, so recycled rows skip findViewById.
        if (convertView == null) {
            view = mInflater.inflate(layoutResource, null);
            holder = new ViewHolder();
            holder.t_name = view.findViewById(R.id.dotl_name);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        final DayOFFtype row = rows.get(position);

        if(row != null) {
            holder.t_name.setText(row.getNameLong());
            holder.t_name.setVisibility(View.VISIBLE);
        }
        
        return view;
    }

    private static class ViewHolder {
        TextView t_name;
    }
}
