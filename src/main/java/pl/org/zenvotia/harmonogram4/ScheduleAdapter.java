/*
 * Fills one list row per RowSchedule with the day number, the weekday and either every squad's
 * entry or only the user's squad (optionally with a note), coloured by the kind of day. The
 * constructor reads all colours from the global preferences once. getView inflates a row, or
 * reuses one through the ViewHolder stored in its tag, then sets the texts and calls setColor for
 * each visible cell. setColor picks text and background colours from the weekday string, the
 * holiday flag, whether the cell belongs to the user's squad, and whether the row is today.
 */
package pl.org.zenvotia.harmonogram4;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

public class ScheduleAdapter extends ArrayAdapter<RowSchedule>  {
	
	private LayoutInflater mInflater;
	private ArrayList<RowSchedule> rows;
	private int layoutResource;
	/**
	 * Decides whether the C, D and E columns are looked up and filled; it must agree with the
	 * columns present in layoutResource.
	 */
	private final int squadCount;
	/**
	 * Selects which view ids are bound in getView, so it must match the layout that layoutResource
	 * inflates.
	 */
	private final int activeView;
	int color_back_day, color_text_day;
	int color_back_sat, color_text_sat;
	int color_back_hol, color_text_hol;
	int color_back_act;

	/**
	 * The _my colours are used only for the cell whose position equals the row's getMySquad, and
	 * only when setColor is called with hmy true.
	 */
	int color_back_day_my, color_text_day_my;
	int color_back_sat_my, color_text_sat_my;
	int color_back_hol_my, color_text_hol_my;
	int color_back_act_my;

	/**
	 * Used as the user's cell background only when is_color_back_free_my is true and the row marks
	 * a free day for the user's squad; it then wins over every other background, including
	 * today's.
	 */
	int color_back_free_my;
	boolean is_color_back_free_my;
	
	Context _context;

    public ScheduleAdapter(Context mContext, int layoutResource, ArrayList<RowSchedule> rows, int squadCount, int activeView) {
		super(mContext, layoutResource, rows);
		this.rows = rows;
		mInflater = LayoutInflater.from(mContext);
		this.layoutResource = layoutResource;
		this.squadCount = squadCount;
		this.activeView = activeView;

		// The colours are read once here, so preference changes show only in an adapter created
		// afterwards.
		SharedPreferences prefs = ProfileManager.getGlobalPrefs(mContext);
		
		color_back_day = prefs.getInt("COLOR_BACK_DAY", PREFS.COLOR_BACK_DAY_DEFAULT);
		color_text_day = prefs.getInt("COLOR_TEXT_DAY", PREFS.COLOR_TEXT_DAY_DEFAULT);
		
		color_back_sat = prefs.getInt("COLOR_BACK_SAT", PREFS.COLOR_BACK_SAT_DEFAULT);
		color_text_sat = prefs.getInt("COLOR_TEXT_SAT", PREFS.COLOR_TEXT_SAT_DEFAULT);

		color_back_hol = prefs.getInt("COLOR_BACK_HOL", PREFS.COLOR_BACK_HOL_DEFAULT);
		color_text_hol = prefs.getInt("COLOR_TEXT_HOL", PREFS.COLOR_TEXT_HOL_DEFAULT);
	
		color_back_act = prefs.getInt("COLOR_BACK_ACT", PREFS.COLOR_BACK_ACT_DEFAULT);

		color_back_day_my = prefs.getInt("COLOR_BACK_DAY_MY", PREFS.COLOR_BACK_DAY_MY_DEFAULT);
		color_text_day_my = prefs.getInt("COLOR_TEXT_DAY_MY", PREFS.COLOR_TEXT_DAY_MY_DEFAULT);
		
		color_back_sat_my = prefs.getInt("COLOR_BACK_SAT_MY", PREFS.COLOR_BACK_SAT_MY_DEFAULT);
		color_text_sat_my = prefs.getInt("COLOR_TEXT_SAT_MY", PREFS.COLOR_TEXT_SAT_MY_DEFAULT);

		color_back_hol_my = prefs.getInt("COLOR_BACK_HOL_MY", PREFS.COLOR_BACK_HOL_MY_DEFAULT);
		color_text_hol_my = prefs.getInt("COLOR_TEXT_HOL_MY", PREFS.COLOR_TEXT_HOL_MY_DEFAULT);

		color_back_act_my = prefs.getInt("COLOR_BACK_ACT_MY", PREFS.COLOR_BACK_ACT_MY_DEFAULT);

		color_back_free_my = prefs.getInt("COLOR_BACK_FREE_MY", PREFS.COLOR_BACK_FREE_MY_DEFAULT);
		is_color_back_free_my = prefs.getBoolean("IS_COLOR_BACK_FREE_MY", false);
		
		_context = mContext;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(layoutResource, null);          
            holder = new ViewHolder();
            holder.t_day = convertView.findViewById(R.id.r_day);
            holder.t_wday = convertView.findViewById(R.id.r_wday);

            // Holder fields for columns beyond squadCount stay null, so the fill code below must
            // test squadCount in the same way before touching them.
            if (activeView == PREFS.VIEW_MULTISQUAD) {
	            holder.t_A = convertView.findViewById(R.id.r_A);
	            holder.t_B = convertView.findViewById(R.id.r_B);  
	            if (squadCount > 2){
	            	 holder.t_C = convertView.findViewById(R.id.r_C);             	
	            }
	            if (squadCount > 3){
	            	 holder.t_D = convertView.findViewById(R.id.r_D);             	
	            }
	            if (squadCount > 4){
	            	 holder.t_E = convertView.findViewById(R.id.r_E);             	
	            }
            } else if (activeView == PREFS.VIEW_SINGLESQUAD) {
				holder.t_A = convertView.findViewById(R.id.r_squad);
            } else if (activeView == PREFS.VIEW_SINGLESQUADNOTES) {
				// In the notes view t_B holds the note, not squad B.
				holder.t_A = convertView.findViewById(R.id.r_squad);
				holder.t_B = convertView.findViewById(R.id.r_note);
            }
            
            // A recycled view keeps its holder, so the lookups above run only once per inflated
            // row; this relies on activeView and squadCount being final.
            convertView.setTag(holder);
        } else { 
            holder = (ViewHolder) convertView.getTag();
        }

        RowSchedule row = rows.get(position);

        if (row != null) {
			// The row is today only if the selected year and month equal the current ones and the
			// row's day equals today; Calendar.MONTH is zero-based, so sel_month must use the same
			// numbering.
			Calendar cal = Calendar.getInstance();
			int c_year = cal.get(Calendar.YEAR);
			int c_month = cal.get(Calendar.MONTH);
			int c_day = cal.get(Calendar.DAY_OF_MONTH);
			
        	int sel_month = Harmonogram4.sel_month;
        	int sel_year = Harmonogram4.sel_year;
        	
        	String day_of_week = row.getWDay();
			String day_no_str = row.getDay();
			// Throws NumberFormatException if the row's day string is not a plain integer.
			int day_no = Integer.parseInt(day_no_str);
			
			boolean is_active = false;
			if ((c_year == sel_year) && (c_month == sel_month) && (c_day == day_no)) {
				is_active = true;
			}
			
			holder.t_day.setText(day_no_str);

			// Position -1 marks the day and weekday cells, so they count as the user's cell only
			// if getMySquad also returns -1.
			setColor(holder.t_day, day_of_week, is_active, row, -1, true);
			holder.t_day.setVisibility(View.VISIBLE);

			holder.t_wday.setText(day_of_week);
			setColor(holder.t_wday, day_of_week, is_active, row, -1, true);
			holder.t_wday.setVisibility(View.VISIBLE);

			if (activeView == PREFS.VIEW_MULTISQUAD) {
				holder.t_A.setText(row.getA());
				// Positions 1 to 5 stand for columns A to E and are compared with getMySquad in
				// setColor.
				setColor(holder.t_A, day_of_week, is_active, row, 1, true);
				holder.t_A.setVisibility(View.VISIBLE);

				holder.t_B.setText(row.getB());
				setColor(holder.t_B, day_of_week, is_active, row, 2, true);
				holder.t_B.setVisibility(View.VISIBLE);

				if (squadCount > 2){
					holder.t_C.setText(row.getC());
					setColor(holder.t_C, day_of_week, is_active, row, 3, true);
					holder.t_C.setVisibility(View.VISIBLE);
				}

				if (squadCount > 3){
					holder.t_D.setText(row.getD());
					setColor(holder.t_D, day_of_week, is_active, row, 4, true);
					holder.t_D.setVisibility(View.VISIBLE);
				}

				if (squadCount > 4){
					holder.t_E.setText(row.getE());
					setColor(holder.t_E, day_of_week, is_active, row, 5, true);
					holder.t_E.setVisibility(View.VISIBLE);
				}

			} else if ((activeView == PREFS.VIEW_SINGLESQUAD) || (activeView == PREFS.VIEW_SINGLESQUADNOTES)) {
				int ms = row.getMySquad();
				// A squad number of 0 shows column A, the same as 1.
				if (ms == 0 || ms == 1) {
					holder.t_A.setText(row.getA());
				} else if (ms == 2) {
					holder.t_A.setText(row.getB());
				} else if (ms == 3) {
					holder.t_A.setText(row.getC());
				} else if (ms == 4) {
					holder.t_A.setText(row.getD());
				} else if (ms == 5) {
					holder.t_A.setText(row.getE());
				}

				// Passing getMySquad as the position always makes the cell the user's, but hmy
				// false keeps the plain text colours and plain or free-day backgrounds instead of
				// the _my ones.
				setColor(holder.t_A, day_of_week, is_active, row, row.getMySquad(), false);
				holder.t_A.setVisibility(View.VISIBLE);
			}
			
			if (activeView == PREFS.VIEW_SINGLESQUADNOTES) {
				holder.t_B.setText(row.getNoteStr());
				setColor(holder.t_B, day_of_week, is_active, row, row.getMySquad(), false);
	
		    	if (!row.isNote()) {
					holder.t_B.setVisibility(View.GONE);
		    	} else {
			    	// The note is sized in pixels at 70% of the squad text, for example 40 px
			    	// becomes 28 px.
			    	float new_text_size = holder.t_A.getTextSize();
					new_text_size = new_text_size * 0.7f;
					holder.t_B.setTextSize(TypedValue.COMPLEX_UNIT_PX, new_text_size);
					holder.t_B.setVisibility(View.VISIBLE);
		    	}
			}
			
			// Outside the notes view a note is shown only by a yellow day cell, which replaces the
			// background setColor set above.
			if (row.isNote() && activeView != PREFS.VIEW_SINGLESQUADNOTES) {
				holder.t_day.setBackgroundColor(Color.YELLOW);
			}
		}
        
        return convertView;
    }
	
	private static class ViewHolder {
        TextView t_day;
        TextView t_wday;

        TextView t_A;
        TextView t_B;
        TextView t_C;
        TextView t_D;
        TextView t_E;
    }

	/**
	 * First chooses a colour set by day type: the first entry of R.array.weekdays or a holiday,
	 * then the entry at index 6 with the sat colours, otherwise the day colours. Text takes the
	 * _my colour only when the cell is the user's and hmy is true. For the user's cell the
	 * background is the free-day colour if enabled and the day is free, else the _my colour when
	 * hmy, else the plain colour. Today's row then replaces only the background by the same rule.
	 */
	private void setColor(TextView tvc, String day_of_week, boolean is_active, RowSchedule row, int view_pos, boolean hmy) {
		boolean my = false;
		
		if (row.getMySquad() == view_pos) {
			my = true;
		}
		
		// Weekday names are matched by exact string equality against the resource array, so the
		// rows must use the same strings as R.array.weekdays.
		if ((day_of_week.compareTo(_context.getResources().getStringArray(R.array.weekdays)[0])) == 0 || 
				(row.isHoliday())) {
			if (my && hmy) {
				tvc.setTextColor(color_text_hol_my);
			} else {
				tvc.setTextColor(color_text_hol);
			}
			if (my) {
				if (row.get_mySquadFreeDay() && is_color_back_free_my) {
					tvc.setBackgroundColor(color_back_free_my);					
				} else if (hmy) {
					tvc.setBackgroundColor(color_back_hol_my);
				} else {
					tvc.setBackgroundColor(color_back_hol);
				}
			} else {
				tvc.setBackgroundColor(color_back_hol);
			}
			
		} else if (day_of_week.compareTo(_context.getResources().getStringArray(R.array.weekdays)[6]) == 0) {
			if (my && hmy) {
				tvc.setTextColor(color_text_sat_my);
			} else {
				tvc.setTextColor(color_text_sat);
			}
			if (my) {
				if (row.get_mySquadFreeDay() && is_color_back_free_my) {
					tvc.setBackgroundColor(color_back_free_my);					
				} else if (hmy) {
					tvc.setBackgroundColor(color_back_sat_my);
				} else {
					tvc.setBackgroundColor(color_back_sat);
				}
			} else {
				tvc.setBackgroundColor(color_back_sat);
			}
		} else {
			if (my && hmy) {
				tvc.setTextColor(color_text_day_my);
			} else {
				tvc.setTextColor(color_text_day);
			}
			if (my) {
				if (row.get_mySquadFreeDay() && is_color_back_free_my) {
					tvc.setBackgroundColor(color_back_free_my);					
				} else if (hmy) {
					tvc.setBackgroundColor(color_back_day_my);
				} else {
					tvc.setBackgroundColor(color_back_day);
				}
			} else {
				tvc.setBackgroundColor(color_back_day);
			}
		}
		
		// Example: today on a holiday, with the user's cell, hmy true and no free day, keeps
		// color_text_hol_my but changes its background from color_back_hol_my to
		// color_back_act_my.
		if (is_active) {
			if (my) {
				if (row.get_mySquadFreeDay() && is_color_back_free_my) {
					tvc.setBackgroundColor(color_back_free_my);					
				} else if (hmy) {
					tvc.setBackgroundColor(color_back_act_my);
				} else {
					tvc.setBackgroundColor(color_back_act);
				}
			} else {
				tvc.setBackgroundColor(color_back_act);
			}
		}
	}
	
}
