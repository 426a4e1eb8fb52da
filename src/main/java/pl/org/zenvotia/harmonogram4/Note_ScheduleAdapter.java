/*
 * Fills list rows with a note's date and text, using a ViewHolder kept in each row's tag. A
 * recycled row skips both the inflate and the findViewById lookups.
 */
package pl.org.zenvotia.harmonogram4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

// Adapter dla znajdz notatki

public class Note_ScheduleAdapter extends ArrayAdapter<Note> {

    private ArrayList<Note> rows;
    private LayoutInflater mInflater;
    private int layoutResource;

    /**
     * The same list passed to the superclass is kept in rows, so getView reads positions from the
     * list the adapter counts.
     */
    public Note_ScheduleAdapter(Context context, int resource, ArrayList<Note> objects) {
        super(context, resource, objects);
        rows = objects;
        mInflater = LayoutInflater.from(context);
        layoutResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A new row is inflated without a parent, and its two TextViews are cached in the holder.
        // A recycled row gets its holder back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(layoutResource, null);

            holder = new ViewHolder();
            holder.t_date = convertView.findViewById(R.id.noteL_r_date);
            holder.t_text = convertView.findViewById(R.id.noteL_r_text);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        Note row = rows.get(position);


        // A null entry writes nothing, so a recycled row keeps whatever text it showed before.
        if (row != null) {

            holder.t_date.setText(row.getDateStr());
            holder.t_date.setVisibility(View.VISIBLE);

            holder.t_text.setText(row.getTextStr());
            holder.t_text.setVisibility(View.VISIBLE);

        }

        return convertView;
    }

    private static class ViewHolder {
        TextView t_date;
        TextView t_text;
    }

}
