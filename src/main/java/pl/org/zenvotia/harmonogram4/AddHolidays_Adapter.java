/*
 * ArrayAdapter that shows each AddHoliday as a date and a name in a row layout. It keeps a view
 * holder in each row view's tag, so recycled rows skip the view lookups.
 */
package pl.org.zenvotia.harmonogram4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AddHolidays_Adapter extends ArrayAdapter<AddHoliday> {
    private LayoutInflater mInflater;
    private ArrayList<AddHoliday> rows;
    private int layoutResource;

    AddHolidays_Adapter(Context context, int layoutResource, ArrayList<AddHoliday> rows) {
        super(context, layoutResource, rows);
        this.rows = rows;
        mInflater = LayoutInflater.from(context);
        this.layoutResource = layoutResource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row view is inflated, and its two TextViews are looked up, only when the list has no
        // recycled view to reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(layoutResource, null);
            holder = new ViewHolder();
            holder.t_date = convertView.findViewById(R.id.addhol_r_date);
            holder.t_name = convertView.findViewById(R.id.addhol_r_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows are read from the list given to the constructor, the same list the base adapter
        // counts.
        AddHoliday row = rows.get(position);
        if (row != null) {
            // The date is shown as "MM-DD" from getDateStr().
            holder.t_date.setText(row.getDateStr());
            holder.t_date.setVisibility(View.VISIBLE);
            holder.t_name.setText(row.getNameStr());
            holder.t_name.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView t_date, t_name;
    }
}
