/*
 * Activity that adds or edits day-off entries for a squad and stores them through Db_DataSource.
 * onCreate reads the Intent extras, fills the type and squad spinners from the database and the
 * active profile, and keeps each selected date as a Calendar in its button's tag. getDateDialog
 * changes that tagged Calendar in place, and done() reads it back when saving. In add mode one
 * entry can be written per day across a date range, optionally only on days that
 * HarmonogramCalc.isWork accepts; in edit mode one existing row is updated. After saving, widgets
 * and alarms are refreshed and the activity closes.
 */
package pl.org.zenvotia.harmonogram4;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class DayOFFAddEdit extends AppCompatActivity
{
    /**
     * Intent extra keys. V_IS_EDIT decides whether onCreate reads any of the other keys at all.
     */
    static final String V_TYPE_ID = "V_TYPE_ID";
    static final String V_SQUAD = "V_SQUAD";
    static final String V_YEAR = "V_YEAR";
    static final String V_MONTH = "V_MONTH";
    static final String V_DAY = "V_DAY";
    static final String V_IS_EDIT = "V_IS_EDIT";
    static final String V_ID = "V_ID";
    static final String V_TAG = "V_TAG";

    boolean isEdit;

    /**
     * Filled only in edit mode; in add mode they stay at Java's zero defaults. v_month is used
     * directly as a zero-based Calendar.MONTH, while v_squad is 1-based.
     */
    long v_typeID;
    int v_squad;
    int v_year;
    int v_month;
    int v_day;
    long v_id;
    /**
     * A value of 1 pre-checks ch_zadanie when an edited entry of type TYPE_ID_U is shown.
     */
    int v_tag;

    /**
     * Loaded once in onCreate. Its order matches the type spinner's positions, so both listeners
     * and done() index it by spinner position.
     */
    ArrayList<DayOFFtype> dayOFFtypeList;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dayoffaddedit);

        Bundle extras = getIntent().getExtras();
        // getExtras() returns null when the Intent has no extras, so callers must always pass at
        // least V_IS_EDIT.
        isEdit = extras.getBoolean(V_IS_EDIT);

        if(isEdit)
        {
            v_typeID = extras.getLong(V_TYPE_ID);
            v_squad = extras.getInt(V_SQUAD);
            v_year = extras.getInt(V_YEAR);
            v_month = extras.getInt(V_MONTH);
            v_day = extras.getInt(V_DAY);
            v_id = extras.getLong(V_ID);
            v_tag = extras.getInt(V_TAG);
        }

        //ActionBar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null)
        {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        //Zapisz
        Button b_save = findViewById(R.id.btn_save);
        b_save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                done();
            }
        });


        final SharedPreferences activeProfilePrefs = ProfileManager.getActiveProfilePrefs(this);

        //Widoki
        final CheckBox ch_zadanie = findViewById(R.id.dw_a_zadanie);
        final CheckBox ch_range = findViewById(R.id.dw_a_ch_range);
        final CheckBox ch_work = findViewById(R.id.dw_a_ch_work);
        final LinearLayout ll_infourlopy = findViewById(R.id.dw_a_infourlopy);
        final TextView t_pozostaly = findViewById(R.id.dw_a_info_pozostaly);
        final TextView t_nalezny = findViewById(R.id.dw_a_info_nalezny);
        final TextView t_wykorzystany = findViewById(R.id.dw_a_info_wykorzystany);
        final TextView t_zaplanowany =  findViewById(R.id.dw_a_info_zaplanowany);
        ll_infourlopy.setVisibility(View.GONE);


        //Typy wpisów
        ArrayList<String> dayOFFtypeNames;
        // In edit mode dayOFFtypePos becomes the list index whose ID equals v_typeID. If no type
        // matches, it stays 0 and the first type is preselected.
        int typeIndex = 0;
        int dayOFFtypePos = 0;

        final Spinner s_type = findViewById(R.id.dw_a_s_type);


        Db_DataSource db = new Db_DataSource(this);
        //POBIERANIE TYPÓW
        db.open_R();
        dayOFFtypeList = db.getDayOFFtypeList();
        db.close();

            dayOFFtypeNames = new ArrayList<>();
            for(DayOFFtype dayOFFtype : dayOFFtypeList)
            {
                dayOFFtypeNames.add(dayOFFtype.getNameLong());
                if (isEdit)
                    if (dayOFFtype.getID() == v_typeID)
                        dayOFFtypePos = typeIndex;
                typeIndex++;
            }


        //ZMIANA SQUADU
        int sq_count;
        // Number of squads: profile TYPE 7 uses the stored custom count, TYPE 8 uses 5, and any
        // other type uses 4. Names A and B are always added, and C, D and E only when the count
        // exceeds 2, 3 and 4. For example, a custom count of 3 lists A, B, C.
        switch (activeProfilePrefs.getInt("TYPE", PREFS.TYPE_DEFAULT))
        {
            case 7:
                sq_count = activeProfilePrefs.getInt("TYPE_CUSTOM_SQUAD_COUNT", PREFS.TYPE_CUSTOM_SQUAD_COUNT_DEFAULT);
                break;
            case 8:
                sq_count = 5;
                break;
            default:
                sq_count = 4;
                break;
        }

        final Spinner s_squad =  findViewById(R.id.dw_a_s_squad);
        ArrayList<String> squadsList = new ArrayList<>();
        squadsList.add(activeProfilePrefs.getString("NAME_A", "A"));
        squadsList.add(activeProfilePrefs.getString("NAME_B", "B"));
        if(sq_count > 2)
            squadsList.add(activeProfilePrefs.getString("NAME_C", "C"));
        if(sq_count > 3)
            squadsList.add(activeProfilePrefs.getString("NAME_D", "D"));
        if(sq_count > 4)
            squadsList.add(activeProfilePrefs.getString("NAME_E", "E"));
        ArrayAdapter<String> squadAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, squadsList);
        squadAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s_squad.setAdapter(squadAdapter);


        // Recomputes the info panel when the squad changes. It reads the type spinner's current
        // position, so the type adapter must hold at least one entry by the time this callback
        // runs. The squad number passed to the database is position + 1.
        s_squad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                if( dayOFFtypeList.get(s_type.getSelectedItemPosition()).getID() == DayOFFtype.TYPE_ID_U )
                {
                    ll_infourlopy.setVisibility(View.VISIBLE);

                    Calendar today = Calendar.getInstance();

                    int year = today.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based, so March gives 2 and 3 is passed to the
                    // queries.
                    int month = today.get(Calendar.MONTH) + 1 ; //Biblioteka pojedyncza activity czesci inaczej numeruje miesiace
                    int day = today.get(Calendar.DAY_OF_MONTH);


                    Db_DataSource helper = new Db_DataSource(getApplicationContext());
                    helper.open_R();
                    long[] ilosc_urlopu = helper.jakaIloscUrlopu(year, (position + 1));
                    int wykorzystano = helper.ileUrlopuWykorzystano(year, (position + 1), month, day);
                    int zaplanowano = helper.ileUrlopuZaplanowano(year, (position + 1), month, day);
                    helper.close();

                    // nalezny adds elements 1 and 2 of jakaIloscUrlopu's array; element 0 is not
                    // used here. The remaining figure subtracts only wykorzystano, and zaplanowano
                    // is shown separately. Example: 20 + 6 = 26 nalezny, 10 wykorzystano, 16 shown
                    // as remaining.
                    long nalezny = ilosc_urlopu[1] + ilosc_urlopu[2];

                    t_nalezny.setText(new StringBuilder(getApplicationContext().getResources().getString(R.string.urlop_nalezny))
                            .append(" ").append(nalezny));
                    t_wykorzystany.setText(new StringBuilder(getApplicationContext().getResources().getString(R.string.urlop_wykrzystany))
                            .append(" ").append(wykorzystano));
                    t_pozostaly.setText(new StringBuilder(getApplicationContext().getResources().getString(R.string.urlop_pozostały))
                            .append(" ").append(nalezny - wykorzystano));
                    t_zaplanowany.setText(new StringBuilder(getApplicationContext().getResources().getString(R.string.urlop_zaplanowany))
                            .append(" ").append(zaplanowano));
                } else {
                    ll_infourlopy.setVisibility(View.GONE);
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // The saved squad (edit) or the profile's MY_SQUAD is 1-based and becomes a 0-based
        // position; a value of 0 is treated as 1. Examples: 3 selects position 2, and 0 or 1 both
        // select position 0.
        s_squad.setSelection( (  ( isEdit ? v_squad : activeProfilePrefs.getInt("MY_SQUAD", PREFS.MY_SQUAD_DEFAULT) ) == 0 ? 1 : ( isEdit ? v_squad : activeProfilePrefs.getInt("MY_SQUAD", PREFS.MY_SQUAD_DEFAULT) ) ) -1 );

        //Typy wpisów
        ArrayAdapter<String> dayOFFtypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, dayOFFtypeNames);
        dayOFFtypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        s_type.setAdapter(dayOFFtypeAdapter);
        s_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // Type TYPE_ID_U shows ch_zadanie and the info panel; every other type hides both.
                if( dayOFFtypeList.get(position).getID() == DayOFFtype.TYPE_ID_U )
                {
                    ch_zadanie.setVisibility(View.VISIBLE);
                    if( isEdit )
                    {
                        // Edit mode only ever checks the box and never clears it, so a user's
                        // manual check survives reselecting the same type.
                        if( v_tag == 1 )
                            ch_zadanie.setChecked(true);
                    } else {
                        ch_zadanie.setChecked(false);
                    }
                    ll_infourlopy.setVisibility(View.VISIBLE);


                    //UzupełnianieINFO
                    Calendar today = Calendar.getInstance();

                    int year = today.get(Calendar.YEAR);
                    int month = today.get(Calendar.MONTH) + 1 ; //Biblioteka pojedyncza activity czesci inaczej numeruje miesiace
                    int day = today.get(Calendar.DAY_OF_MONTH);
                    // Takes the squad from the squad spinner, since this callback's position
                    // refers to the type list.
                    int pos = s_squad.getSelectedItemPosition()+1;

                    Db_DataSource helper = new Db_DataSource(getApplicationContext());
                    helper.open_R();
                    long[] ilosc_urlopu = helper.jakaIloscUrlopu(year, pos);
                    int wykorzystano = helper.ileUrlopuWykorzystano(year, pos, month, day);
                    int zaplanowano = helper.ileUrlopuZaplanowano(year, pos, month, day);
                    helper.close();

                    long nalezny = ilosc_urlopu[1] + ilosc_urlopu[2];

                    t_nalezny.setText(new StringBuilder(getApplicationContext().getResources().getString(R.string.urlop_nalezny))
                            .append(" ").append(nalezny));
                    t_wykorzystany.setText(new StringBuilder(getApplicationContext().getResources().getString(R.string.urlop_wykrzystany))
                            .append(" ").append(wykorzystano));
                    t_pozostaly.setText(new StringBuilder(getApplicationContext().getResources().getString(R.string.urlop_pozostały))
                            .append(" ").append(nalezny - wykorzystano));
                    t_zaplanowany.setText(new StringBuilder(getApplicationContext().getResources().getString(R.string.urlop_zaplanowany))
                            .append(" ").append(zaplanowano));
                } else {
                    // Unchecking here, in add mode, fires ch_zadanie's listener, which makes
                    // ch_range visible again.
                    ch_zadanie.setChecked(false);
                    ch_zadanie.setVisibility(View.GONE);
                    ll_infourlopy.setVisibility(View.GONE);
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Preselects the edited entry's type (position 0 in add mode). The listener above then
        // sets ch_zadanie and the panel for it.
        s_type.setSelection(dayOFFtypePos);

        //_DATA__INIT_
        final TextView t_date = findViewById(R.id.dw_a_t_date);
        final TextView t_dateend = findViewById(R.id.dw_a_t_date_end);

        final Button b_date = findViewById(R.id.b_dw_a_date);
        // Both calendars use GMT, and clear() zeroes the time fields, so every date handled here
        // is a GMT midnight. "Today" is therefore the current GMT date.
        final Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        final Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        date.clear();

        if( isEdit )
        {
            date.set(Calendar.YEAR, v_year);
            // v_month goes straight into Calendar.MONTH, so the caller must supply a zero-based
            // month.
            date.set(Calendar.MONTH, v_month);
            date.set(Calendar.DAY_OF_MONTH, v_day);
        } else {
            date.set(Calendar.YEAR, today.get(Calendar.YEAR));
            date.set(Calendar.MONTH, today.get(Calendar.MONTH));
            date.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH));
        }
        // The tag owns the Calendar. getDateDialog mutates this same object and done() reads it
        // back, so the label and the saved date stay in step without calling setTag again.
        b_date.setTag(date);
        // The dates are GMT midnights, so they are shown in GMT too.
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(this);
        dateFormat.setTimeZone(date.getTimeZone());
        b_date.setText(dateFormat.format(date.getTime()));

        b_date.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {

                getDateDialog(b_date);
            }
        });

        final Button b_dateend = findViewById(R.id.b_dw_a_dateend);
        // The default end date is the day after today. add() rolls over month and year, so 31
        // December gives 1 January.
        final Calendar dateend = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        dateend.clear();
        dateend.set(Calendar.YEAR, today.get(Calendar.YEAR));
        dateend.set(Calendar.MONTH, today.get(Calendar.MONTH));
        dateend.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH));
        dateend.add(Calendar.DAY_OF_MONTH, 1);
        b_dateend.setTag(dateend);
        b_dateend.setText(dateFormat.format(dateend.getTime()));

        b_dateend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {

                getDateDialog(b_dateend);
            }
        });

        //_CHECKBOX_//

        if(isEdit)
        {
            ch_range.setVisibility(View.GONE);
        } else {
            ch_range.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @SuppressLint("NewApi")
                public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                    // Checking the range reveals the end date and ch_work. Both branches reset
                    // ch_work to unchecked, so it only applies to a range chosen in this state.
                    if (cb.isChecked()) {
                        t_date.setText(getResources().getString(R.string.dw_a_date_start));
                        t_dateend.setVisibility(View.VISIBLE);
                        b_dateend.setVisibility(View.VISIBLE);
                        ch_work.setVisibility(View.VISIBLE);
                        ch_work.setChecked(false);
                    } else {
                        t_date.setText(getResources().getString(R.string.dw_a_date));
                        t_dateend.setVisibility(View.GONE);
                        b_dateend.setVisibility(View.GONE);
                        ch_work.setChecked(false);
                        ch_work.setVisibility(View.GONE);
                    }
                }
            });



            // Checking ch_zadanie unchecks and hides the range option, which forces a single-day
            // entry. Unchecking it makes the range available again.
            ch_zadanie.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @SuppressLint("NewApi")
                public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                    if (cb.isChecked()) {
                        ch_range.setChecked(false);
                        ch_range.setVisibility(View.GONE);
                    } else {
                        ch_range.setChecked(false);
                        ch_range.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Opens the date picker preset to the Calendar stored in b's tag. On confirm it rewrites that
     * Calendar and b's label.
     */
    void getDateDialog(final Button b)
    {
        final Calendar c = (Calendar) b.getTag();
        CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment();
        cdp.setPreselectedDate(
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        cdp.setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener()
        {
            @Override
            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth)
            {
                // clear() before setting keeps the time at midnight. The picker's month is passed
                // straight into Calendar.MONTH, matching the zero-based month it was preset with.
                c.clear();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                java.text.DateFormat dateFormat = DateFormat.getDateFormat(DayOFFAddEdit.this);
                dateFormat.setTimeZone(c.getTimeZone());
                b.setText(dateFormat.format(c.getTime()));
            }
        });
        // The picker is a fragment, so it is shown through the support fragment manager under this
        // tag.
        cdp.show(this.getSupportFragmentManager(), "DATE_PICKER_TAG_DO");
    }


    @SuppressLint("NewApi")
    @SuppressWarnings({ "unused", "unchecked", "null" })
    private void done()
    {
        final SharedPreferences activeProfilePrefs = ProfileManager.getActiveProfilePrefs(this);

        final Spinner s_type = findViewById(R.id.dw_a_s_type);
        final Spinner s_squad = findViewById(R.id.dw_a_s_squad);
        final Button b_date = findViewById(R.id.b_dw_a_date);
        final CheckBox ch_range = findViewById(R.id.dw_a_ch_range);
        final CheckBox ch_zadanie = findViewById(R.id.dw_a_zadanie);
        final Button b_dateend = findViewById(R.id.b_dw_a_dateend);
        final CheckBox ch_work = findViewById(R.id.dw_a_ch_work);

        int p_type = s_type.getSelectedItemPosition();
        // 1-based squad number, matching the cases of the switch below and the squad arguments of
        // the database calls.
        int p_squad = s_squad.getSelectedItemPosition()+1;
        Calendar dateC = (Calendar) b_date.getTag();

        // Without a range the end is a clone of the start, so the loop below runs exactly once. A
        // clone is needed because the loop advances dateC itself.
        Calendar dateC_end = null;
        if( ch_range.isChecked() )
            dateC_end = (Calendar) b_dateend.getTag();
        else
            dateC_end = (Calendar) dateC.clone();

        // Calendar.compareTo returns -1 when the end is before the start. In that case only the
        // error dialog is shown: nothing is saved and the activity stays open.
        if( dateC_end.compareTo(dateC) == -1 )
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.infobox_error);
            alert.setMessage(R.string.dw_a_err_date);
            alert.show();
        } else {
            //GMT
            Calendar dayATWORK = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            dayATWORK.clear();

            int startYear, startMonth, startDay;
            switch( p_squad )
            {
                case 1: {
                    startYear = activeProfilePrefs.getInt("A_YEAR", PREFS.A_YEAR_DEFAULT);
                    startMonth = activeProfilePrefs.getInt("A_MONTH", PREFS.A_MONTH_DEFAULT);
                    startDay = activeProfilePrefs.getInt("A_DAY", PREFS.A_DAY_DEFAULT);

                    // set(year, month, day) takes month as a zero-based Calendar month, so the
                    // stored *_MONTH values are used as zero-based.
                    dayATWORK.set(
                        startYear,
                        startMonth,
                        startDay);
                } break;
                case 2: {
                    startYear = activeProfilePrefs.getInt("B_YEAR", PREFS.B_YEAR_DEFAULT);
                    startMonth = activeProfilePrefs.getInt("B_MONTH", PREFS.B_MONTH_DEFAULT);
                    startDay = activeProfilePrefs.getInt("B_DAY", PREFS.B_DAY_DEFAULT);

                    dayATWORK.set(
                            startYear,
                            startMonth,
                            startDay);
                } break;
                case 3: {
                    startYear = activeProfilePrefs.getInt("C_YEAR", PREFS.C_YEAR_DEFAULT);
                    startMonth = activeProfilePrefs.getInt("C_MONTH", PREFS.C_MONTH_DEFAULT);
                    startDay = activeProfilePrefs.getInt("C_DAY", PREFS.C_DAY_DEFAULT);

                    dayATWORK.set(
                            startYear,
                            startMonth,
                            startDay);
                } break;
                case 4: {
                    startYear = activeProfilePrefs.getInt("D_YEAR", PREFS.D_YEAR_DEFAULT);
                    startMonth = activeProfilePrefs.getInt("D_MONTH", PREFS.D_MONTH_DEFAULT);
                    startDay = activeProfilePrefs.getInt("D_DAY", PREFS.D_DAY_DEFAULT);

                    dayATWORK.set(
                            startYear,
                            startMonth,
                            startDay);
                } break;
                case 5: {
                    startYear = activeProfilePrefs.getInt("E_YEAR", PREFS.E_YEAR_DEFAULT);
                    startMonth = activeProfilePrefs.getInt("E_MONTH", PREFS.E_MONTH_DEFAULT);
                    startDay = activeProfilePrefs.getInt("E_DAY", PREFS.E_DAY_DEFAULT);

                    dayATWORK.set(
                            startYear,
                            startMonth,
                            startDay);
                } break;
                default:
                    break;
            }




            Db_DataSource db = new Db_DataSource(this);
            
            db.open_RW();

            DayOFFtype selectedType = dayOFFtypeList.get(p_type);

            //Zadanie
            int zadanie = 0;
            // zadanie is 1 only for type TYPE_ID_U with the box checked; any other type saves 0
            // even if the box was left checked.
            if( selectedType.getID() == DayOFFtype.TYPE_ID_U && ch_zadanie.isChecked() )
                zadanie = 1;

            if( isEdit )
            {
                // An edit rewrites the row with id v_id using the start date only; dateC_end plays
                // no part here.
                db.updateDayOFF(v_id, p_squad, selectedType.getID(), dateC, zadanie);
            } else {
                HarmonogramCalc holy_day = new HarmonogramCalc(this);
                // Inclusive day loop from start to end. Example: start 10, end 12 inserts days 10,
                // 11 and 12; after day 12, dateC becomes 13, end.before(13) is true, and the loop
                // stops.
                do
                {   if( ch_work.isChecked() )
                    {
                        // Holidays are fetched on every pass for the current date's year, so a
                        // range that crosses New Year uses each year's list.
                        holy_day.getHolidays(dateC.get(Calendar.YEAR)); //Pobranie listy dni wolnych do liczenie PCA
                        // Clones are passed, so nothing isWork does to its arguments can move
                        // dayATWORK or the loop date.
                        if( holy_day.isWork((Calendar) dayATWORK.clone(), (Calendar) dateC.clone()) ) //DZIEN PRACUJACY WG PCA
                        {
                            db.insertDayOFF(p_squad, selectedType.getID(), dateC, zadanie);
                        }
                    } else
                        db.insertDayOFF(p_squad, selectedType.getID(), dateC, zadanie);

                    // This advances the Calendar held in b_date's tag, but the activity finishes
                    // right after the loop.
                    dateC.add(Calendar.DAY_OF_MONTH,1);
                } while( dateC_end.before(dateC) == false ); //KON.MOD WHILE
            }

            db.close();

            // Widgets and alarms are refreshed only after the database is closed, and only on a
            // successful save.
            UpdateWidgetsAndAlarms.Update(this);

            finish();
        }

    } //KON.MOD done()

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's Up arrow closes the screen without saving.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
