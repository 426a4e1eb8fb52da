/*
 * Shows per-squad statistics of a shift schedule for a chosen month, a whole year or a free date
 * range, counted either in days or in hours. onCreate reads the active profile's preferences to
 * get the squad count. It builds one extra row for each database day-off type, hides unused
 * columns and wires the year buttons, month spinner, swipe gesture, range spinner and date
 * buttons. Every one of these inputs ends in show_info, which zeroes the shared counter fields and
 * runs one of the two DayStats overloads. DayStats walks the dates and calls policz once per day;
 * show_info then writes the counters and the working-time norm into the layout. The hourly flag is
 * stored as INFO_HOURLY in the profile preferences and switches each increment from 1 to the
 * hours-per-day value.
 */
package pl.org.zenvotia.harmonogram4;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The int fields below are shared state: show_info resets them, policz increments them for every
 * date visited, and show_info then reads them back into the matching TextViews.
 */
public class Information extends AppCompatActivity {

    /**
     * Holds one row for each day-off type whose ID is above 3, in database order. policz looks
     * rows up here by OFF ID, so an ID with no row adds nothing to these per-type counts.
     */
    private ArrayList<DayOFFrow> dayOFFrows;

    /**
     * In each counter family the final letter A–E stands for squads 1–5, matching the squad
     * argument passed to HarmonogramCalc. A value grows by 1 per day, or by hpd per day in hourly
     * mode.
     */
    private int dayA = 0; // dyżur w przydziale A
    private int dayB = 0; // dyżur d
    private int dayC = 0;
    private int dayD = 0;
    private int dayE = 0;
    private int dayIA = 0; // dyżur w 1 zmianie
    private int dayIB = 0;
    private int dayIC = 0;
    private int dayID = 0;
    private int dayIE = 0;
    private int dayIIA = 0; // dyżur w 2 zmianie
    private int dayIIB = 0;
    private int dayIIC = 0;
    private int dayIID = 0;
    private int dayIIE = 0;
    private int dayIIIA = 0; // dyżur w 3 zmianie
    private int dayIIIB = 0;
    private int dayIIIC = 0;
    private int dayIIID = 0;
    private int dayIIIE = 0;
    private int dayIVA = 0; // dyżur w 4 zmianie
    private int dayIVB = 0;
    private int dayIVC = 0;
    private int dayIVD = 0;
    private int dayIVE = 0;
    /**
     * Counts every day the squad does not work: each day carrying any OFF ID, and each day whose
     * shift number is 0.
     */
    private int dayWA = 0; // dzień wolny w przydziale A
    private int dayWB = 0; // dzień wolny d
    private int dayWC = 0;
    private int dayWD = 0;
    private int dayWE = 0;
    /**
     * Incremented for OFF ID 2 and for OFF ID -2. The UZ counters below grow only for -2, so for
     * each squad UZ never exceeds U.
     */
    private int dayUA = 0; // dzień wolny/dzień U przydziału A
    private int dayUB = 0; // dzień wolny d
    private int dayUC = 0;
    private int dayUD = 0;
    private int dayUE = 0;
    private int dayUZA = 0; // dzień wolny/ to samo ale zaokrąglony do dnia
    private int dayUZB = 0; // dzień wolny d
    private int dayUZC = 0;
    private int dayUZD = 0;
    private int dayUZE = 0;
    /**
     * Incremented only for OFF ID 3.
     */
    private int dayCHA = 0; // dzień CH
    private int dayCHB = 0;
    private int dayCHC = 0;
    private int dayCHD = 0;
    private int dayCHE = 0;
    /**
     * Net count of working days for the norm line. It starts at 0 on every show_info call and can
     * go negative when a period holds only holiday Saturdays.
     */
    private int norma = 0; // norma godzin/dni

    /**
     * Created in onCreate and fed every touch by dispatchTouchEvent, so swipes are seen even over
     * child views.
     */
    private GestureDetector gDetector;

    /**
     * sel_month follows Calendar numbering (0 = January … 11 = December), or is -1 when the
     * "<wszystkie>" spinner entry asks for the whole year.
     */
    private int sel_year, sel_month;

    TextView t_year;
    Spinner s_months;

    AdView adView = null;
    /**
     * Last mode passed to show_info. onFling ignores swipes while it is true, and the hourly menu
     * toggle reuses it to recompute in the same mode.
     */
    boolean isDateRange = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        GestureDetector.OnGestureListener gl = new GestureDetector.OnGestureListener() {
            // The three swipe limits are in raw pixels and velocity units as reported by
            // MotionEvent and GestureDetector, so they are not scaled by screen density.
            private static final int SWIPE_MIN_DISTANCE = 120;
            private static final int SWIPE_MAX_OFF_PATH = 250;
            private static final int SWIPE_THRESHOLD_VELOCITY = 200;

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1,
                                   MotionEvent e2,
                                   float velocityX,
                                   float velocityY)
            {

                // A fling that drifts more than 250 px vertically, or one over the free date range,
                // is not taken as a month swipe.
                if (isDateRange || Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // Steps to the next month and wraps the year, e.g. December (11) becomes
                    // January (0) of sel_year + 1. From the whole-year state (-1) a left swipe
                    // lands on January of the same year.
                    if ( sel_month < Calendar.DECEMBER) {sel_month++;} else { sel_month = Calendar.JANUARY; sel_year++;}
                    t_year.setText(Integer.toString(sel_year));

                    // Spinner position is month + 1 because position 0 is the whole-year entry.
                    // The selection change fires the month listener, and that listener
                    // recalculates the statistics.
                    s_months.setSelection(sel_month + 1);

                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // Mirror of the left swipe: January (0) wraps to December (11) of sel_year -
                    // 1. From the whole-year state (-1) the first test fails, so this also lands
                    // on December of the previous year.
                    if ( sel_month > Calendar.JANUARY) {sel_month--;} else { sel_month = Calendar.DECEMBER; sel_year--;}
                    t_year.setText(Integer.toString(sel_year));
                    s_months.setSelection(sel_month + 1);
                }
                // Returning false keeps the fling from being consumed, so dispatchTouchEvent still
                // passes the event on to the normal view handling.
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onScroll(MotionEvent e1,
                                    MotionEvent e2,
                                    float distanceX,
                                    float distanceY) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }
        };

        // The detector needs the listener above, so it must be built before any touch can reach
        // dispatchTouchEvent or onTouchEvent.
        gDetector = new GestureDetector(this, gl);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }


        // Every setting on this screen comes from the active profile's preferences, so switching
        // profiles changes both the squad count and the labels.
        SharedPreferences prefs = ProfileManager.getActiveProfilePrefs(this);

        // Type 7 takes its squad count from the custom setting, type 8 always has 5 squads and
        // every other type has 4. show_info and both DayStats overloads repeat this same rule.
        int type = prefs.getInt("TYPE",PREFS.TYPE_DEFAULT);
        int squad_count;
        if (type == 7) squad_count = prefs.getInt("TYPE_CUSTOM_SQUAD_COUNT",PREFS.TYPE_CUSTOM_SQUAD_COUNT_DEFAULT); else
            if (type == 8) squad_count = 5; else squad_count = 4;

        // Collects the views of the C, D and E columns so the squad_count checks below can show or
        // hide each column as a whole.
        TextView t_c = findViewById (R.id.dayC);
        TextView t_ic = findViewById (R.id.dayIC);
        TextView t_iic = findViewById (R.id.dayIIC);
        TextView t_iiic = findViewById (R.id.dayIIIC);
        TextView t_ivc = findViewById (R.id.dayIVC);
        TextView t_wc = findViewById (R.id.dayWC);
        TextView t_uc = findViewById (R.id.dayUC);
        TextView t_chc = findViewById (R.id.dayCHC);
        TextView t_header_c = findViewById (R.id.i_header_c);
        TextView t_d = findViewById (R.id.dayD);
        TextView t_id = findViewById (R.id.dayID);
        TextView t_iid = findViewById (R.id.dayIID);
        TextView t_iiid = findViewById (R.id.dayIIID);
        TextView t_ivd = findViewById (R.id.dayIVD);
        TextView t_wd = findViewById (R.id.dayWD);
        TextView t_ud = findViewById (R.id.dayUD);
        TextView t_chd = findViewById (R.id.dayCHD);
        TextView t_header_d = findViewById (R.id.i_header_d);
        TextView t_e = findViewById (R.id.dayE);
        TextView t_ie = findViewById (R.id.dayIE);
        TextView t_iie = findViewById (R.id.dayIIE);
        TextView t_iiie = findViewById (R.id.dayIIIE);
        TextView t_ive = findViewById (R.id.dayIVE);
        TextView t_we = findViewById (R.id.dayWE);
        TextView t_ue = findViewById (R.id.dayUE);
        TextView t_che = findViewById (R.id.dayCHE);
        TextView t_header_e = findViewById (R.id.i_header_e);

        final LinearLayout group_month = findViewById(R.id.group_month);
        final LinearLayout group_free = findViewById(R.id.group_free);


        Spinner s_range = findViewById(R.id.info_s_range);

        // Position 0 shows the month/year controls and computes month or year statistics; any
        // other position shows the date buttons and computes over their range.
        s_range.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (position == 0) {
                    group_month.setVisibility(View.VISIBLE);
                    group_free.setVisibility(View.GONE);
                    show_info(false);
                } else {
                    group_month.setVisibility(View.GONE);
                    group_free.setVisibility(View.VISIBLE);
                    show_info(true);


                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) { // Nothing
            }

        });


        // wypełnij o dni wolne do dayOFFrow
        final LinearLayout layout = findViewById(R.id.info_layout);
        // Rows are rebuilt from the database on each onCreate, so day-off types added elsewhere
        // appear the next time this screen opens.
        dayOFFrows = new ArrayList<>();
        Db_DataSource datasource;
        datasource = new Db_DataSource(this);
        // The data source is opened for reading only for the length of this loop and closed right
        // after it.
        datasource.open_R();
        List<DayOFFtype> off_types = datasource.getDayOFFtypeList();
        LayoutInflater inflater = null;
        View row_off;
        TextView t_name_off;

        for (DayOFFtype dt : off_types) {
            // IDs up to 3 get no row of their own. policz counts IDs 2 and 3 in the fixed U and CH
            // counters instead.
            if (dt.getID() > 3) { // TODO: hardcode

                inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent and attached to info_layout once its cells are set, so
                // rows appear in the order the types were returned.
                row_off = inflater.inflate(R.layout.info_row,null);
                t_name_off = row_off.findViewById(R.id.info_row);
                t_name_off.setText(dt.getName() + ":");
                TextView t_off_a = row_off.findViewById(R.id.info_A);
                TextView t_off_b = row_off.findViewById(R.id.info_B);
                TextView t_off_c = row_off.findViewById(R.id.info_C);
                TextView t_off_d = row_off.findViewById(R.id.info_D);
                TextView t_off_e = row_off.findViewById(R.id.info_E);
                // Column cells are passed in squad order A–E, which matches the 1–5 indices used
                // by add1 and getTextView.
                DayOFFrow dor = new DayOFFrow(dt.getID(),t_off_a,t_off_b,t_off_c,t_off_d,t_off_e);
                // Hides the cells for squads the profile does not have, e.g. 3 squads hides
                // indices 4 and 5 (D and E). With 5 squads nothing is hidden.
                if (squad_count == 2) {
                    dor.getTextView(3).setVisibility(View.GONE);
                    dor.getTextView(4).setVisibility(View.GONE);
                    dor.getTextView(5).setVisibility(View.GONE);
                }
                if (squad_count == 3) {
                    dor.getTextView(4).setVisibility(View.GONE);
                    dor.getTextView(5).setVisibility(View.GONE);
                }
                if (squad_count == 4) {
                    dor.getTextView(5).setVisibility(View.GONE);
                }

                dayOFFrows.add(dor);

                layout.addView(row_off);
            }
        }
        datasource.close();

        // The A and B columns are always shown. C needs more than 2 squads, D more than 3 and E
        // more than 4.
        if (squad_count > 2) { // set visibility for groups C,D,E
            t_c.setVisibility(View.VISIBLE);
            t_ic.setVisibility(View.VISIBLE);
            t_iic.setVisibility(View.VISIBLE);
            t_iiic.setVisibility(View.VISIBLE);
            t_ivc.setVisibility(View.VISIBLE);
            t_wc.setVisibility(View.VISIBLE);
            t_uc.setVisibility(View.VISIBLE);
            t_chc.setVisibility(View.VISIBLE);
            t_header_c.setVisibility(View.VISIBLE);
        } else {
            t_c.setVisibility(View.GONE);
            t_ic.setVisibility(View.GONE);
            t_iic.setVisibility(View.GONE);
            t_iiic.setVisibility(View.GONE);
            t_ivc.setVisibility(View.GONE);
            t_wc.setVisibility(View.GONE);
            t_uc.setVisibility(View.GONE);
            t_chc.setVisibility(View.GONE);
            t_header_c.setVisibility(View.GONE);
        }
        if (squad_count > 3) {
            t_d.setVisibility(View.VISIBLE);
            t_id.setVisibility(View.VISIBLE);
            t_iid.setVisibility(View.VISIBLE);
            t_iiid.setVisibility(View.VISIBLE);
            t_ivd.setVisibility(View.VISIBLE);
            t_wd.setVisibility(View.VISIBLE);
            t_ud.setVisibility(View.VISIBLE);
            t_chd.setVisibility(View.VISIBLE);
            t_header_d.setVisibility(View.VISIBLE);
        } else {
            t_d.setVisibility(View.GONE);
            t_id.setVisibility(View.GONE);
            t_iid.setVisibility(View.GONE);
            t_iiid.setVisibility(View.GONE);
            t_ivd.setVisibility(View.GONE);
            t_wd.setVisibility(View.GONE);
            t_ud.setVisibility(View.GONE);
            t_chd.setVisibility(View.GONE);
            t_header_d.setVisibility(View.GONE);
        }

        if (squad_count > 4) {
            t_e.setVisibility(View.VISIBLE);
            t_ie.setVisibility(View.VISIBLE);
            t_iie.setVisibility(View.VISIBLE);
            t_iiie.setVisibility(View.VISIBLE);
            t_ive.setVisibility(View.VISIBLE);
            t_we.setVisibility(View.VISIBLE);
            t_ue.setVisibility(View.VISIBLE);
            t_che.setVisibility(View.VISIBLE);
            t_header_e.setVisibility(View.VISIBLE);
        } else {
            t_e.setVisibility(View.GONE);
            t_ie.setVisibility(View.GONE);
            t_iie.setVisibility(View.GONE);
            t_iiie.setVisibility(View.GONE);
            t_ive.setVisibility(View.GONE);
            t_we.setVisibility(View.GONE);
            t_ue.setVisibility(View.GONE);
            t_che.setVisibility(View.GONE);
            t_header_e.setVisibility(View.GONE);
        }

        // The screen opens on the current month of the current year, in the device's default time
        // zone.
        Calendar myCalendar = Calendar.getInstance();
        sel_year = myCalendar.get(Calendar.YEAR);
        t_year = findViewById(R.id.info_year);
        t_year.setText(Integer.toString(sel_year));

        sel_month = myCalendar.get(Calendar.MONTH);
        s_months = findViewById(R.id.info_month);
        String[] months_arr = getResources().getStringArray(R.array.months);
        List<String> months_list = new ArrayList<>();
        // Extra first entry: picking it gives sel_month = position - 1 = -1, which DayStats treats
        // as the whole year.
        months_list.add("<wszystkie>");
        for (String months_el : months_arr) months_list.add(months_el);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, months_list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s_months.setAdapter(dataAdapter);

        s_months.setOnItemSelectedListener(
            new AdapterView.OnItemSelectedListener() {
                 public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                     // Maps spinner position to Calendar month, e.g. position 1 gives 0 (January)
                     // and position 0 gives -1 (whole year). The view is then recomputed in month
                     // mode.
                     sel_month = position - 1;
                     show_info(false);
                 }

                 public void onNothingSelected(AdapterView<?> parentView) { /* do nothing */ }
            }
        );

        // Preselects today's month and applies the same +1 offset used for the whole-year entry.
        s_months.setSelection(sel_month + 1);

        Button b_next = findViewById(R.id.info_next);
        b_next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The year is read back from the label, which every handler keeps equal to
                // sel_year. Changing the year always recomputes in month mode.
                int y = Integer.parseInt(t_year.getText().toString());
                y++;
                t_year.setText(Integer.toString(y));
                sel_year = y;
                show_info(false);
            }
        });

        Button b_prev = findViewById(R.id.info_prev);
        b_prev.setOnClickListener(view -> {
            int y = Integer.parseInt(t_year.getText().toString());
            y--;
            t_year.setText(Integer.toString(y));
            sel_year = y;
            show_info(false);
        });




        // start with beginning and end of selected month
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time fields, so the start date sits at midnight. The default free
        // range is the first through the last day of the current month.
        c.clear();
        c.set(Calendar.YEAR,sel_year);
        c.set(Calendar.MONTH, sel_month);
        c.set(Calendar.DAY_OF_MONTH,1);

        final Button b_from = findViewById(R.id.b_date_from);


        // The Calendar is kept in the button's tag. getDateDialog edits that same object, and
        // show_info reads it as the range start.
        b_from.setTag(c);
        b_from.setText(DateFormat.getDateFormat(this).format(c.getTime()));

        b_from.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getDateDialog((Button) v, getResources().getString(R.string.info_from_str));
            }
        });


        Calendar c2 = Calendar.getInstance();

        c2.clear();
        c2.set(Calendar.YEAR,sel_year);
        c2.set(Calendar.MONTH, sel_month);
        c2.set(Calendar.DAY_OF_MONTH,1);
        // Goes to the first day of the next month, then back one day, giving the last day of the
        // selected month, e.g. 1 March 2024 minus one day is 29 February 2024.
        c2.add(Calendar.MONTH,1);
        c2.add(Calendar.DAY_OF_MONTH,-1);

        Button b_to = findViewById(R.id.b_date_to);


        b_to.setTag(c2);
        b_to.setText(DateFormat.getDateFormat(this).format(c2.getTime()));


        b_to.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                getDateDialog((Button) v,getResources().getString(R.string.info_to_str));
            }
        });



        //---------------------------------------
        TextView t_a = findViewById (R.id.i_header_a);
        // Column headers use the per-squad names from preferences, falling back to the letters
        // A–E.
        t_a.setText(prefs.getString("NAME_A","A"));
        TextView t_b = findViewById (R.id.i_header_b);
        t_b.setText(prefs.getString("NAME_B","B"));
        if (squad_count > 2) t_header_c.setText(prefs.getString("NAME_C","C"));
        if (squad_count > 3) t_header_d.setText(prefs.getString("NAME_D","D"));
        if (squad_count > 4) t_header_e.setText(prefs.getString("NAME_E","E"));

        LinearLayout ll_zmiana_III = findViewById (R.id.ll_zmiana_III);
        LinearLayout ll_zmiana_IV = findViewById (R.id.ll_zmiana_IV);
        TextView t_stat_zmiana_III = findViewById (R.id.stat_zmiana_III);
        TextView t_stat_zmiana_IV = findViewById (R.id.stat_zmiana_IV);

        // Sets the row labels to their day or hour wording before any counts are shown.
        replaceDaysHours(prefs,prefs.getBoolean("INFO_HOURLY", false));

        // Shift IV is hidden by default. Only a custom type 7 schedule with 4 changes shows it,
        // and one with 2 changes hides shift III instead.
        ll_zmiana_IV.setVisibility(View.GONE);
        t_stat_zmiana_IV.setVisibility(View.GONE);


        if (prefs.getInt("TYPE",PREFS.TYPE_DEFAULT) == 7) {
            int changes = prefs.getInt("TYPE_CUSTOM_CHANGES",PREFS.TYPE_CUSTOM_CHANGES_DEFAULT);
            if (changes == 2) { // jednozmianowy, nie wyświetlaj zmiany III
                ll_zmiana_III.setVisibility(View.GONE);
                t_stat_zmiana_III.setVisibility(View.GONE);
            } else if (changes == 4) {
                ll_zmiana_IV.setVisibility(View.VISIBLE);
                t_stat_zmiana_IV.setVisibility(View.VISIBLE);
            }
        }

        LinearLayout lv_dw = findViewById(R.id.list_dw);

        // The banner is created only when CheckSN rejects the serial. Otherwise adView stays null
        // and nothing is added.
        CheckSN csn = new CheckSN();
        if (!csn.isCorrectSN(this)) {
            // Create an ad.
            adView = new AdView(this);
            // Converts 20 dp to pixels for the top and bottom margin, e.g. 40 px at density 2.0.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adView.setLayoutParams(lp);
            // The margins are set after setLayoutParams on the same params object the view already
            // holds, so they still take effect.
            lp.setMargins(0, padding, 0, padding);
            // Any exception while configuring, requesting or adding the ad is swallowed. The
            // screen then simply has no banner.
            try {
                adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                adView.setAdSize(getAdSize());

                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);

                // Index 0 puts the banner above the existing children of list_dw.
                lv_dw.addView(adView,0);

            } catch (Exception e) {
                // just avoid crash
            }
        }
  }


/**
 * Builds an anchored adaptive banner size from the screen width in dp, e.g. 1080 px at density
 * 2.625 gives (int) 411.4 = 411 dp.
 */
private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
  @Override
  public boolean onTouchEvent(MotionEvent event) {
      // Touches that no child view consumed also go through the swipe detector.
      return gDetector.onTouchEvent(event);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {

      //Swipe or Normal Touch
      if (gDetector != null)
          if (gDetector.onTouchEvent(event))
              return true;
      return super.dispatchTouchEvent(event);
  }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();

        // The up arrow closes this screen and returns to the previous activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.info_item_hourly) {
            // The checkable item is flipped by hand, saved to the profile, then applied to the
            // labels and the numbers. Recalculating with isDateRange keeps the current month or
            // range mode.
            item.setChecked(!item.isChecked());

            SharedPreferences prefs = ProfileManager.getActiveProfilePrefs(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("INFO_HOURLY",item.isChecked());
            editor.apply();

            replaceDaysHours(prefs,item.isChecked());

            show_info(isDateRange);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Recomputes everything for one mode: zero all counters, count through DayStats, then write
     * the results and the norm. Any code that changes the period or the hourly flag must end by
     * calling this.
     */
    private void show_info(boolean isRange) {
        isDateRange = isRange;

        dayA = 0; // dyżur w przydziale A
        dayB = 0;
        dayC = 0;
        dayD = 0;
        dayE = 0;
        dayIA = 0; // dyżur w 1 zmianie
        dayIB = 0;
        dayIC = 0;
        dayID = 0;
        dayIE = 0;
        dayIIA = 0; // dyżur w 2 zmianie
        dayIIB = 0;
        dayIIC = 0;
        dayIID = 0;
        dayIIE = 0;
        dayIIIA = 0; // dyżur w 3 zmianie
        dayIIIB = 0;
        dayIIIC = 0;
        dayIIID = 0;
        dayIIIE = 0;
        dayIVA = 0; // dyżur w 4 zmianie
        dayIVB = 0;
        dayIVC = 0;
        dayIVD = 0;
        dayIVE = 0;
        dayWA = 0; // dzień wolny w przydziale A
        dayWB = 0;
        dayWC = 0;
        dayWD = 0;
        dayWE = 0;
        dayUA = 0; // dzień wolny/dzień U przydziału A
        dayUB = 0;
        dayUC = 0;
        dayUD = 0;
        dayUE = 0;
        dayUZA = 0; // dzień wolny/dzień U przydziału A
        dayUZB = 0;
        dayUZC = 0;
        dayUZD = 0;
        dayUZE = 0;
        dayCHA = 0; // dzień CH
        dayCHB = 0;
        dayCHC = 0;
        dayCHD = 0;
        dayCHE = 0;
        norma = 0; // norma godzin/dni

        // wyzerowanie countów dayOfFrow
        for (DayOFFrow dayOFFrow : dayOFFrows) dayOFFrow.setCountZero();

        // In range mode the bounds come from the Calendars stored in the date buttons' tags, not
        // from sel_year and sel_month.
        if (isRange) {
            Button b_from = findViewById(R.id.b_date_from);
            Button b_to = findViewById(R.id.b_date_to);
            Calendar c_from = (Calendar) b_from.getTag();
            Calendar c_to = (Calendar) b_to.getTag();
            DayStats(c_from.get(Calendar.YEAR), c_from.get(Calendar.MONTH), c_from.get(Calendar.DAY_OF_MONTH), c_to.get(Calendar.YEAR), c_to.get(Calendar.MONTH), c_to.get(Calendar.DAY_OF_MONTH));
        } else {
            DayStats(sel_year, sel_month);
        }

        ((TextView) findViewById(R.id.dayA)).setText(Integer.toString(dayA));
        ((TextView) findViewById(R.id.dayB)).setText(Integer.toString(dayB));
        ((TextView) findViewById(R.id.dayC)).setText(Integer.toString(dayC));
        ((TextView) findViewById(R.id.dayD)).setText(Integer.toString(dayD));
        ((TextView) findViewById(R.id.dayIA)).setText(Integer.toString(dayIA));
        ((TextView) findViewById(R.id.dayIB)).setText(Integer.toString(dayIB));
        ((TextView) findViewById(R.id.dayIC)).setText(Integer.toString(dayIC));
        ((TextView) findViewById(R.id.dayID)).setText(Integer.toString(dayID));
        ((TextView) findViewById(R.id.dayIIA)).setText(Integer.toString(dayIIA));
        ((TextView) findViewById(R.id.dayIIB)).setText(Integer.toString(dayIIB));
        ((TextView) findViewById(R.id.dayIIC)).setText(Integer.toString(dayIIC));
        ((TextView) findViewById(R.id.dayIID)).setText(Integer.toString(dayIID));
        ((TextView) findViewById(R.id.dayIIIA)).setText(Integer.toString(dayIIIA));
        ((TextView) findViewById(R.id.dayIIIB)).setText(Integer.toString(dayIIIB));
        ((TextView) findViewById(R.id.dayIIIC)).setText(Integer.toString(dayIIIC));
        ((TextView) findViewById(R.id.dayIIID)).setText(Integer.toString(dayIIID));
        ((TextView) findViewById(R.id.dayIVA)).setText(Integer.toString(dayIVA));
        ((TextView) findViewById(R.id.dayIVB)).setText(Integer.toString(dayIVB));
        ((TextView) findViewById(R.id.dayIVC)).setText(Integer.toString(dayIVC));
        ((TextView) findViewById(R.id.dayIVD)).setText(Integer.toString(dayIVD));
        ((TextView) findViewById(R.id.dayWA)).setText(Integer.toString(dayWA));
        ((TextView) findViewById(R.id.dayWB)).setText(Integer.toString(dayWB));
        ((TextView) findViewById(R.id.dayWC)).setText(Integer.toString(dayWC));
        ((TextView) findViewById(R.id.dayWD)).setText(Integer.toString(dayWD));
        ((TextView) findViewById(R.id.dayUA)).setText(Integer.toString(dayUA) + " (" + Integer.toString(dayUZA) + ")");
        ((TextView) findViewById(R.id.dayUB)).setText(Integer.toString(dayUB) + " (" + Integer.toString(dayUZB) + ")");
        ((TextView) findViewById(R.id.dayUC)).setText(Integer.toString(dayUC) + " (" + Integer.toString(dayUZC) + ")");
        ((TextView) findViewById(R.id.dayUD)).setText(Integer.toString(dayUD) + " (" + Integer.toString(dayUZD) + ")");
        ((TextView) findViewById(R.id.dayCHA)).setText(Integer.toString(dayCHA));
        ((TextView) findViewById(R.id.dayCHB)).setText(Integer.toString(dayCHB));
        ((TextView) findViewById(R.id.dayCHC)).setText(Integer.toString(dayCHC));
        ((TextView) findViewById(R.id.dayCHD)).setText(Integer.toString(dayCHD));

        // Same squad-count rule as in onCreate, reread here because this method has no stored
        // value to use.
        SharedPreferences prefs = ProfileManager.getActiveProfilePrefs(this);
        int type = prefs.getInt("TYPE",PREFS.TYPE_DEFAULT);
        int squad_count;
        if (type == 7) squad_count = prefs.getInt("TYPE_CUSTOM_SQUAD_COUNT",PREFS.TYPE_CUSTOM_SQUAD_COUNT_DEFAULT);
        else if (type == 8) squad_count = 5;
        else squad_count = 4;

        if (squad_count > 3) {
            ((TextView) findViewById(R.id.dayD)).setText(Integer.toString(dayD));
            ((TextView) findViewById(R.id.dayID)).setText(Integer.toString(dayID));
            ((TextView) findViewById(R.id.dayIID)).setText(Integer.toString(dayIID));
            ((TextView) findViewById(R.id.dayIIID)).setText(Integer.toString(dayIIID));
            ((TextView) findViewById(R.id.dayIVD)).setText(Integer.toString(dayIVD));
            ((TextView) findViewById(R.id.dayWD)).setText(Integer.toString(dayWD));
            ((TextView) findViewById(R.id.dayUD)).setText(Integer.toString(dayUD) + " (" + Integer.toString(dayUZD) + ")");
            ((TextView) findViewById(R.id.dayCHD)).setText(Integer.toString(dayCHD));
        }
        if (squad_count > 4) {
            ((TextView) findViewById(R.id.dayE)).setText(Integer.toString(dayE));
            ((TextView) findViewById(R.id.dayIE)).setText(Integer.toString(dayIE));
            ((TextView) findViewById(R.id.dayIIE)).setText(Integer.toString(dayIIE));
            ((TextView) findViewById(R.id.dayIIIE)).setText(Integer.toString(dayIIIE));
            ((TextView) findViewById(R.id.dayIVE)).setText(Integer.toString(dayIVE));
            ((TextView) findViewById(R.id.dayWE)).setText(Integer.toString(dayWE));
            ((TextView) findViewById(R.id.dayUE)).setText(Integer.toString(dayUE) + " (" + Integer.toString(dayUZE) + ")");
            ((TextView) findViewById(R.id.dayCHE)).setText(Integer.toString(dayCHE));
        }

        final TextView t_norma = findViewById(R.id.t_norma);
        // The norm line is filled only for sel_year 2011 or later and is blanked otherwise. The
        // check uses sel_year in range mode as well.
        if (sel_year >= 2011) {
            double norma_days;
            double norma_hours;
            // Custom type 7 converts the day norm to hours at 8 h per day, then to days at the
            // profile's hours per day. E.g. norma 20 and hpd 12 give 160 h and 13.33 days. Other
            // types show the norm as days and days × 8 hours.
            if (type == 7) {
                norma_hours = norma * 8;
                int hpd = prefs.getInt("TYPE_CUSTOM_HOURSDAY",PREFS.TYPE_CUSTOM_HOURSDAY_DEFAULT);
                norma_days = norma_hours / hpd;

            } else {
                norma_days = norma;
                norma_hours = norma * 8;
            }

            t_norma.setText(String.format(getResources().getString(R.string.information_standard), norma_days, norma_hours));
        } else {
            t_norma.setText("");
        }



    }

    /**
     * Linear search by day-off type ID. Returns null when no row has that ID, e.g. for IDs up to
     * 3, and callers skip the count in that case.
     */
    private DayOFFrow getDayOFFrowFromList(ArrayList<DayOFFrow> dayOFFrows, long dayOffTypeID) {
        for (DayOFFrow dayOFFrow: dayOFFrows) {
            if (dayOFFrow.getID() == dayOffTypeID) return dayOFFrow;
        }
        return null;
    }

    /**
     * Holds one day-off type's per-squad totals together with the five cells that display them.
     * The counts reach the screen only when showInfo is called.
     */
    private class DayOFFrow { // wiersze z nowymi dniami wolnymi
        private TextView dor_info_A, dor_info_B, dor_info_C, dor_info_D, dor_info_E; // TextViews do wyświetlania ilości dni
        private int count_A, count_B, count_C, count_D, count_E;
        private long dor_ID; // id typu dnia wolnego

        public DayOFFrow(long p_dor_ID, TextView p_dor_info_A, TextView p_dor_info_B, TextView p_dor_info_C, TextView p_dor_info_D, TextView p_dor_info_E) {
            this.dor_info_A = p_dor_info_A;
            this.dor_info_B = p_dor_info_B;
            this.dor_info_C = p_dor_info_C;
            this.dor_info_D = p_dor_info_D;
            this.dor_info_E = p_dor_info_E;
            this.dor_ID = p_dor_ID;

            count_A = count_B = count_C = count_D = count_E = 0;
        }

        /**
         * Adds one day, or hpd hours, to the counter of squad 1–5. Any other squad number changes
         * nothing.
         */
        public void add1(int squad, boolean isHourly, int hpd){
            switch (squad) {
                case 1: count_A = addDayOrHours(count_A, isHourly, hpd); break;
                case 2: count_B = addDayOrHours(count_B, isHourly, hpd); break;
                case 3: count_C = addDayOrHours(count_C, isHourly, hpd); break;
                case 4: count_D = addDayOrHours(count_D, isHourly, hpd); break;
                case 5: count_E = addDayOrHours(count_E, isHourly, hpd); break;
            }
        }

        /**
         * Writes all five counts, hidden columns included. The values of hidden columns stay 0
         * because policz never visits those squads.
         */
        void showInfo() {
            dor_info_A.setText(Integer.toString(count_A));
            dor_info_B.setText(Integer.toString(count_B));
            dor_info_C.setText(Integer.toString(count_C));
            dor_info_D.setText(Integer.toString(count_D));
            dor_info_E.setText(Integer.toString(count_E));
        }

        /**
         * Maps squad 1–5 to its cell and returns null for any other index. onCreate calls it only
         * with 3–5.
         */
        TextView getTextView(int s) {
            switch (s) {
                case 1: return dor_info_A;
                case 2: return dor_info_B;
                case 3: return dor_info_C;
                case 4: return dor_info_D;
                case 5: return dor_info_E;
            }
            return null;
        }

        public long getID() {
            return dor_ID;
        }

        void setCountZero() {
            count_A = count_B = count_C = count_D = count_E = 0;
        }
    }

    /**
     * Counts every day of one month (month 0–11) or of the whole year (month -1). Any other month
     * value visits no dates but still refreshes the day-off rows.
     */
    private void DayStats(int year, int month) {

        SharedPreferences prefs = ProfileManager.getActiveProfilePrefs(this);

        int type = prefs.getInt("TYPE",PREFS.TYPE_DEFAULT);

        // Defaults are 4 squads and 8 hours per day. Only custom type 7 reads both from
        // preferences, and type 8 changes only the squad count.
        int squad_count = 4;
        int hpd = 8;
        if (type == 7) {
            squad_count = prefs.getInt("TYPE_CUSTOM_SQUAD_COUNT",PREFS.TYPE_CUSTOM_SQUAD_COUNT_DEFAULT);
            hpd = prefs.getInt("TYPE_CUSTOM_HOURSDAY",PREFS.TYPE_CUSTOM_HOURSDAY_DEFAULT);
        } else if (type == 8) {
            squad_count = 5;
            hpd = 8;
        }


        HarmonogramCalc harmonogram = new HarmonogramCalc(this,sel_year,sel_month);
        // A GMT calendar cleared to midnight, so stepping one day at a time cannot drift across a
        // daylight-saving change.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.clear();
        if (month >= 0) {
            c.set(year,month,1);

            // Stops once adding a day rolls into the next month, e.g. 30 calls for April or 29 for
            // February 2024.
            while (c.get(Calendar.MONTH) == month) {
                policz(c,harmonogram, squad_count,prefs.getBoolean("INFO_HOURLY", false),hpd);
                c.add(Calendar.DATE, 1);
            }
        } else if (month == -1) { // cały rok
            c.set(year,Calendar.JANUARY,1);
            // Visits each date of the year, 365 or 366 calls to policz.
            while (c.get(Calendar.YEAR) == year) {
                policz(c,harmonogram,squad_count,prefs.getBoolean("INFO_HOURLY", false),hpd);
                c.add(Calendar.DATE, 1);
            }
        }

        // Row totals are pushed to the screen only after all dates are counted. The fixed counters
        // are written later by show_info.
        for (DayOFFrow dayOFFrow : dayOFFrows) dayOFFrow.showInfo();

        harmonogram.close();
    }

    /**
     * Counts every date from start to stop, both inclusive. If stop falls before start the loop
     * never runs and every count stays 0.
     */
    private void DayStats(int start_year, int start_month, int start_day, int stop_year, int stop_month, int stop_day) {

        // Both bounds are rebuilt in GMT at midnight, so the millisecond comparison below includes
        // the stop day itself.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.clear();
        c.set(start_year,start_month,start_day);
        Calendar c2 = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c2.clear();
        c2.set(stop_year,stop_month,stop_day);

        SharedPreferences prefs = ProfileManager.getActiveProfilePrefs(this);

        int type = prefs.getInt("TYPE",PREFS.TYPE_DEFAULT);

        int squad_count = 4;
        int hpd = 8;
        if (type == 7) {
            squad_count = prefs.getInt("TYPE_CUSTOM_SQUAD_COUNT",PREFS.TYPE_CUSTOM_SQUAD_COUNT_DEFAULT);
            hpd = prefs.getInt("TYPE_CUSTOM_HOURSDAY",PREFS.TYPE_CUSTOM_HOURSDAY_DEFAULT);
        } else if (type == 8) {
            squad_count = 5;
        }

        HarmonogramCalc harmonogram = new HarmonogramCalc(this,c,c2,0L);
        // A separate cursor keeps c unchanged as the start date handed to HarmonogramCalc above.
        Calendar p = (Calendar) c.clone(); // iterate with another calendar from c to c2
        while ( p.getTimeInMillis() <= c2.getTimeInMillis()) {
            policz(p,harmonogram,squad_count,prefs.getBoolean("INFO_HOURLY", false),hpd);
            p.add(Calendar.DATE, 1);
        }

        for (DayOFFrow dayOFFrow : dayOFFrows) dayOFFrow.showInfo();

        harmonogram.close();

    }

    /**
     * Classifies one date for each squad present. Squads 1–3 are always checked, 4 only when
     * squad_count > 3 and 5 only when squad_count > 4. A nonzero OFF ID marks a free day, and the
     * shift is looked up only when the OFF ID is 0.
     */
    private void policz(Calendar c, HarmonogramCalc harmonogram, int squad_count, boolean isHourly, int hpd) {
        int zmiana;
        long day_off;

            day_off = harmonogram.getOFF_ID(1,c);
            if (day_off != 0) {
                // OFF ID 2 counts as U only, -2 as both U and UZ, and 3 as CH. Any other ID goes
                // to its DayOFFrow if one exists. Every nonzero ID also adds to the squad's
                // free-day total.
                if (day_off == 2) {
                    dayUA = addDayOrHours(dayUA, isHourly, hpd);
                } else if (-day_off == 2) {
                    dayUA = addDayOrHours(dayUA, isHourly, hpd);
                    dayUZA = addDayOrHours(dayUZA, isHourly, hpd);
                } else if (day_off == 3) {
                    dayCHA = addDayOrHours(dayCHA, isHourly, hpd);
                } else {
                    DayOFFrow dayOFFrow = getDayOFFrowFromList(dayOFFrows, day_off);
                    if (dayOFFrow != null) dayOFFrow.add1(1, isHourly, hpd);
                }
                dayWA = addDayOrHours(dayWA, isHourly, hpd);
            } else {
                // Shift 0 is a free day. Any other value adds to the total working count and to
                // its shift counter, where 1, 2 and 3 have their own counters and every other
                // value is counted as shift IV.
                zmiana = harmonogram.getShiftDayInt(1, c);
                if (zmiana == 0) {
                    dayWA = addDayOrHours(dayWA, isHourly, hpd);
                } else {
                    dayA = addDayOrHours(dayA, isHourly, hpd);
                    if (zmiana == 1) {
                        dayIA = addDayOrHours(dayIA, isHourly, hpd);
                    } else if (zmiana == 2) {
                        dayIIA = addDayOrHours(dayIIA, isHourly, hpd);
                    } else if (zmiana == 3) {
                        dayIIIA = addDayOrHours(dayIIIA, isHourly, hpd);
                    } else {
                        dayIVA = addDayOrHours(dayIVA, isHourly, hpd);
                    }
                }
            }

            day_off = harmonogram.getOFF_ID(2,c);
            if (day_off != 0) {
                if (day_off == 2) {
                    dayUB = addDayOrHours(dayUB, isHourly, hpd);
                } else if (-day_off == 2) {
                    dayUB = addDayOrHours(dayUB, isHourly, hpd);
                    dayUZB = addDayOrHours(dayUZB, isHourly, hpd);
                } else if (day_off == 3) {
                    dayCHB = addDayOrHours(dayCHB, isHourly, hpd);
                } else {
                    DayOFFrow dayOFFrow = getDayOFFrowFromList(dayOFFrows, day_off);
                    if (dayOFFrow != null) dayOFFrow.add1(2, isHourly, hpd);
                }
                dayWB = addDayOrHours(dayWB, isHourly, hpd);
            } else {
                zmiana = harmonogram.getShiftDayInt(2, c);
                if (zmiana == 0) {
                    dayWB = addDayOrHours(dayWB, isHourly, hpd);
                } else {
                    dayB = addDayOrHours(dayB, isHourly, hpd);
                    if (zmiana == 1) {
                        dayIB = addDayOrHours(dayIB, isHourly, hpd);
                    } else if (zmiana == 2) {
                        dayIIB = addDayOrHours(dayIIB, isHourly, hpd);
                    } else if (zmiana == 3) {
                        dayIIIB = addDayOrHours(dayIIIB, isHourly, hpd);
                    } else {
                        dayIVB = addDayOrHours(dayIVB, isHourly, hpd);
                    }
                }
            }

            day_off = harmonogram.getOFF_ID(3,c);
            if (day_off != 0) {
                if (day_off == 2) {
                    dayUC = addDayOrHours(dayUC, isHourly, hpd);
                } else if (-day_off == 2) {
                    dayUC = addDayOrHours(dayUC, isHourly, hpd);
                    dayUZC = addDayOrHours(dayUZC, isHourly, hpd);
                } else if (day_off == 3) {
                    dayCHC = addDayOrHours(dayCHC, isHourly, hpd);
                } else {
                    DayOFFrow dayOFFrow = getDayOFFrowFromList(dayOFFrows, day_off);
                    if (dayOFFrow != null) dayOFFrow.add1(3, isHourly, hpd);
                }
                dayWC = addDayOrHours(dayWC, isHourly, hpd);
            } else {
                zmiana= harmonogram.getShiftDayInt(3, c);
                if (zmiana == 0) {
                    dayWC = addDayOrHours(dayWC, isHourly, hpd);
                } else {
                    dayC = addDayOrHours(dayC, isHourly, hpd);
                    if (zmiana == 1) {
                        dayIC = addDayOrHours(dayIC, isHourly, hpd);
                    } else if (zmiana == 2) {
                        dayIIC = addDayOrHours(dayIIC, isHourly, hpd);
                    } else if (zmiana == 3) {
                        dayIIIC = addDayOrHours(dayIIIC, isHourly, hpd);
                    } else {
                        dayIVC = addDayOrHours(dayIVC, isHourly, hpd);
                    }
                }
            }

            if (squad_count > 3) {
                day_off = harmonogram.getOFF_ID(4, c);
                if (day_off != 0) {
                    if (day_off == 2) {
                        dayUD = addDayOrHours(dayUD, isHourly, hpd);
                    } else if (-day_off == 2) {
                        dayUD = addDayOrHours(dayUD, isHourly, hpd);
                        dayUZD = addDayOrHours(dayUZD, isHourly, hpd);
                    } else if (day_off == 3) {
                        dayCHD = addDayOrHours(dayCHD, isHourly, hpd);
                    } else {
                        DayOFFrow dayOFFrow = getDayOFFrowFromList(dayOFFrows, day_off);
                        if (dayOFFrow != null) dayOFFrow.add1(4, isHourly, hpd);
                    }
                    dayWD = addDayOrHours(dayWD, isHourly, hpd);
                } else {
                    zmiana = harmonogram.getShiftDayInt(4, c);
                    if (zmiana == 0) {
                        dayWD = addDayOrHours(dayWD, isHourly, hpd);
                    } else {
                        dayD = addDayOrHours(dayD, isHourly, hpd);
                        if (zmiana == 1) {
                            dayID = addDayOrHours(dayID, isHourly, hpd);
                        } else if (zmiana == 2) {
                            dayIID = addDayOrHours(dayIID, isHourly, hpd);
                        } else if (zmiana == 3) {
                            dayIIID = addDayOrHours(dayIIID, isHourly, hpd);
                        } else {
                            dayIVD = addDayOrHours(dayIVD, isHourly, hpd);
                        }
                    }
                }
            }

            if (squad_count > 4) {
                day_off = harmonogram.getOFF_ID(5, c);
                if (day_off != 0) {
                    if (day_off == 2) {
                        dayUE = addDayOrHours(dayUE, isHourly, hpd);
                    } else if (-day_off == 2) {
                        dayUE = addDayOrHours(dayUE, isHourly, hpd);
                        dayUZE = addDayOrHours(dayUZE, isHourly, hpd);
                    } else if (day_off == 3) {
                        dayCHE = addDayOrHours(dayCHE, isHourly, hpd);
                    } else {
                        DayOFFrow dayOFFrow = getDayOFFrowFromList(dayOFFrows, day_off);
                        if (dayOFFrow != null) dayOFFrow.add1(5, isHourly, hpd);
                    }
                    dayWE = addDayOrHours(dayWE, isHourly, hpd);
                } else {
                    zmiana = harmonogram.getShiftDayInt(5, c);
                    if (zmiana == 0) {
                        dayWE = addDayOrHours(dayWE, isHourly, hpd);
                    } else {
                        dayE = addDayOrHours(dayE, isHourly, hpd);
                        if (zmiana == 1) {
                            dayIE = addDayOrHours(dayIE, isHourly, hpd);
                        } else if (zmiana == 2) {
                            dayIIE = addDayOrHours(dayIIE, isHourly, hpd);
                        } else if (zmiana == 3) {
                            dayIIIE = addDayOrHours(dayIIIE, isHourly, hpd);
                        } else {
                            dayIVE = addDayOrHours(dayIVE, isHourly, hpd);
                        }
                    }
                }
            }

            // Norm rule: a Monday–Friday date that is not a holiday adds 1, a Saturday holiday
            // subtracts 1, and Sundays and weekday holidays change nothing. E.g. 22 weekdays with
            // one weekday holiday and one Saturday holiday give 21 - 1 = 20.
            int d = c.get(Calendar.DAY_OF_WEEK);
            boolean is_holiday = harmonogram.isHoliday(c);
            if ((d == Calendar.SUNDAY || d == Calendar.SATURDAY)) {
                if (d == Calendar.SATURDAY && is_holiday) {
                    norma--;
                }
            } else {
                if (!is_holiday) {
                    norma++;
                }
            }

    }

    /**
     * Opens a date picker preset from the button's tag Calendar. On confirm it overwrites that
     * same Calendar, relabels the button and recomputes in range mode, which is why the tag object
     * must not be replaced elsewhere.
     */
    void getDateDialog(Button b, final String title) {

        final Calendar c = (Calendar) b.getTag();


        final CalendarDatePickerDialogFragment datePickerDialog = new CalendarDatePickerDialogFragment();
        datePickerDialog.setPreselectedDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));


        datePickerDialog.setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {

            @Override
            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Clearing before set drops any leftover time fields, so the stored date is at
                // midnight like the defaults built in onCreate.
                c.clear(); // żeby czas był zawsze 00:00
                c.set(year, monthOfYear, dayOfMonth);
                b.setText(DateFormat.getDateFormat(Information.this).format(c.getTime()));
                show_info(true);
            }


        });


        // The fragment manager shows the picker. The date is applied only through the listener
        // above, so dismissing the dialog leaves the range unchanged.
        datePickerDialog.show(getSupportFragmentManager(), "DATE_PICKER_TAG_PREF");


    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_info, menu);

        // The check mark is restored from the profile's saved INFO_HOURLY flag each time the menu
        // is built.
        SharedPreferences prefs = ProfileManager.getActiveProfilePrefs(this);
        boolean isHourly = prefs.getBoolean("INFO_HOURLY",false);

        MenuItem item = menu.findItem(R.id.info_item_hourly);
        item.setChecked(isHourly);

        return true;
    }

    /**
     * Switches only the row labels between day and hour wording. The counted values change through
     * addDayOrHours, so show_info must also run after a switch.
     */
    void replaceDaysHours(SharedPreferences prefs, boolean hourly) {
        TextView t_stat_info_countdayswork = findViewById(R.id.stat_info_countdayswork);
        TextView t_stat_zmiana_I = findViewById(R.id.stat_zmiana_I);
        TextView t_stat_zmiana_II = findViewById(R.id.stat_zmiana_II);
        TextView t_stat_zmiana_III = findViewById(R.id.stat_zmiana_III);
        TextView t_stat_zmiana_IV = findViewById (R.id.stat_zmiana_IV);

        TextView t_stat_info_count_free = findViewById(R.id.stat_info_count_free);
        TextView t_stat_info_count_U = findViewById(R.id.stat_info_count_U);
        TextView t_stat_info_count_CH = findViewById(R.id.stat_info_count_CH);

        if (hourly) {
            t_stat_info_countdayswork.setText(R.string.info_countdayswork_h);
            // Shift labels insert the profile's shift names NAME_1 to NAME_4 into the string
            // resource, falling back to the digits 1–4.
            t_stat_zmiana_I.setText(getString(R.string.info_count_h, prefs.getString("NAME_1", "1")));
            t_stat_zmiana_II.setText(getString(R.string.info_count_h, prefs.getString("NAME_2", "2")));
            t_stat_zmiana_III.setText(getString(R.string.info_count_h, prefs.getString("NAME_3", "3")));
            t_stat_zmiana_IV.setText(getString(R.string.info_count_h, prefs.getString("NAME_4", "4")));
            t_stat_info_count_free.setText(R.string.info_count_free_h);
            t_stat_info_count_U.setText(R.string.info_count_U_h);
            t_stat_info_count_CH.setText(R.string.info_count_CH_h);
        } else {
            t_stat_info_countdayswork.setText(R.string.info_countdayswork);
            t_stat_zmiana_I.setText(getString(R.string.info_count, prefs.getString("NAME_1", "1")));
            t_stat_zmiana_II.setText(getString(R.string.info_count, prefs.getString("NAME_2", "2")));
            t_stat_zmiana_III.setText(getString(R.string.info_count, prefs.getString("NAME_3", "3")));
            t_stat_zmiana_IV.setText(getString(R.string.info_count, prefs.getString("NAME_4", "4")));
            t_stat_info_count_free.setText(R.string.info_count_free);
            t_stat_info_count_U.setText(R.string.info_count_U);
            t_stat_info_count_CH.setText(R.string.info_count_CH);
        }
    }

    /**
     * Returns the counter after one more day, e.g. count 24 with hpd 12 gives 36 in hourly mode
     * and 25 otherwise.
     */
    private int addDayOrHours(int count, boolean isHourly, int hpd) {
        if (isHourly) {return count + hpd;} else {return count + 1;}
    }
}
