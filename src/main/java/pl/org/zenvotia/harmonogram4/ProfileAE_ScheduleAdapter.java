/*
 * Fills the profile list: each row shows a profile's name and a marker that is visible only for
 * the active profile. Rows are reused through a ViewHolder kept in the row's tag, so the two text
 * views are looked up once for each inflated row.
 */
package pl.org.zenvotia.harmonogram4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

// Adapter listy profili: nazwa i oznaczenie profilu aktywnego
public class ProfileAE_ScheduleAdapter extends ArrayAdapter<ProfileManager.Profile> {
    /**
     * The same list handed to the ArrayAdapter; getView reads its items directly by position.
     */
    private final ArrayList<ProfileManager.Profile> rows;
    private final LayoutInflater mInflater;
    private final int layoutResource;

    public ProfileAE_ScheduleAdapter(Context context, int layoutResource, ArrayList<ProfileManager.Profile> rows) {
        super(context, layoutResource, rows);
        this.rows = rows;
        this.mInflater = LayoutInflater.from(context);
        this.layoutResource = layoutResource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(layoutResource, null);
            holder = new ViewHolder();
            holder.t_name = convertView.findViewById(R.id.profileae_r_name);
            holder.t_active = convertView.findViewById(R.id.profileae_r_active);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ProfileManager.Profile row = rows.get(position);
        if (row != null) {
            holder.t_name.setText(row.getName());
            // INVISIBLE rather than GONE keeps the marker's space, so active and inactive rows
            // keep the same layout.
            holder.t_active.setVisibility(row.isActive() ? View.VISIBLE : View.INVISIBLE);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView t_name, t_active;
    }
}
