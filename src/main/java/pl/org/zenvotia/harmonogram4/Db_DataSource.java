/*
 * Wraps one SQLite database per profile and turns its rows into DayOFF, DayOFFtype, WorkDay,
 * Overtime, Note and AddHoliday objects, plus yearly urlop amounts and counts. A constructor picks
 * the database file and the profile preferences. The caller then opens it with open_R or open_RW
 * before any other call and ends with close. Dates are stored as yyyy-MM-dd text, built from
 * Calendar fields with the month shifted to 1-based, and read back by splitting on dashes into
 * cleared GMT calendars. Writing a day off removes a matching work day for the same squad and
 * date, and writing a work day removes a matching day off.
 */
package pl.org.zenvotia.harmonogram4;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class Db_DataSource {
	
	/**
	 * Null until open_R or open_RW runs; every query and write method dereferences it, so those
	 * methods cannot be called before opening.
	 */
	private SQLiteDatabase database;
	/**
	 * Bound to the one database file chosen in the constructor; open_R, open_RW and close all go
	 * through it.
	 */
	private Db_SQLiteHelper dbHelper;
	
	private Context ds_Context;
	/**
	 * Preferences of the profile this source serves; the squad-limited readers take the profile
	 * TYPE and custom squad count from here.
	 */
	private SharedPreferences sp;
	
	/**
	 * Uses the profile stored as SEL_PROFILE in the global preferences, defaulting to 1. Profile 1
	 * maps to dayofflist.db and any other id n to dayofflist-n.db, so profile 3 opens
	 * dayofflist-3.db.
	 */
	public Db_DataSource( Context c ) {
		ds_Context = c;
		database = null;
	
		long sel_profile = ProfileManager.getGlobalPrefs( ds_Context ).getLong( "SEL_PROFILE", 1L );
		String sqlite_file_name = (sel_profile == 1 )? "dayofflist.db" : "dayofflist-"+Long.toString( sel_profile )+".db";
		dbHelper = new Db_SQLiteHelper( ds_Context, sqlite_file_name );
		sp = ProfileManager.getActiveProfilePrefs( ds_Context );
	}
	
	/**
	 * An id of 0 stands for the selected profile from the global preferences; any other id opens
	 * that profile's file and preferences directly, even when it is not the selected one.
	 */
	public Db_DataSource( Context c, long profile_id ) {
		ds_Context = c;
		database = null;
		
		if ( profile_id == 0 ) profile_id = ProfileManager.getGlobalPrefs( ds_Context ).getLong( "SEL_PROFILE", 1L );
		String sqlite_file_name = (profile_id == 1 )? "dayofflist.db" : "dayofflist-"+Long.toString( profile_id )+".db";
		dbHelper = new Db_SQLiteHelper( ds_Context, sqlite_file_name );
		sp = ProfileManager.getProfilePrefs( ds_Context, profile_id );
	}
	
	/**
	 * Needed before any insert, update or delete; it also serves all the getters.
	 */
	public void open_RW() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}
	
	/**
	 * Enough for the getters and counters; use open_RW instead when the same instance will write.
	 */
	public void open_R() throws SQLException {
		database = dbHelper.getReadableDatabase();
	}
	
	/**
	 * Closes through the helper; the database field keeps its old reference, so open again before
	 * any further call.
	 */
	public void close() {
		dbHelper.close();
	}
	
	/**
	 * Stores the date as yyyy-MM-dd from the calendar's own fields with the month plus one, so a
	 * calendar on March 5 yields 'YYYY-03-05'. Returns the new row id, or -1 if SQLite rejected
	 * the insert.
	 */
	long insertDayOFF( int squad, long offtype_id, Calendar c, int tag ) {
		ContentValues values = new ContentValues();
		values.put( "col_squad", squad );
		values.put( "col_offtype_id", offtype_id );
		values.put( "col_tag", tag );
		String col_date = String.format("%04d-%02d-%02d", c.get( Calendar.YEAR), c.get( Calendar.MONTH)+1, c.get( Calendar.DAY_OF_MONTH ) );
		values.put( "col_date", col_date );
		long rid = database.insert( "dayofflist", null, values );
		// Keeps a day off and a work day from sharing a squad and date; it runs after the insert
		// whatever rid came back.
		checkAndDelWorkDay( squad, c );
		return rid;
	}
	
	/**
	 * Rewrites all four columns of the row with that _id. The exclusivity check then uses the new
	 * squad and date, so a work day there is deleted.
	 */
	void updateDayOFF( long id, int squad, long offtype_id, Calendar c, int tag ) {
		String col_date = String.format("%04d-%02d-%02d", c.get( Calendar.YEAR), c.get( Calendar.MONTH)+1, c.get( Calendar.DAY_OF_MONTH ) );

		ContentValues values = new ContentValues();
		values.put( "col_squad", squad );
		values.put( "col_offtype_id", offtype_id );
		values.put( "col_tag", tag );
		values.put( "col_date", col_date );
		
		database.update( "dayofflist", values, "_id="+Long.toString( id ), null);
		checkAndDelWorkDay( squad, c );
	}
	
	/**
	 * Looks up the first work day getWorkDay finds for that squad and date and deletes it by its
	 * id; nothing happens when there is none.
	 */
	private void checkAndDelWorkDay( int squad, Calendar c ) {
		int year = c.get( Calendar.YEAR );
		int month = c.get( Calendar.MONTH );
		int day = c.get( Calendar.DAY_OF_MONTH );
		WorkDay workday = getWorkDay( year, month, day, squad );
		if ( workday != null ) {
			deleteWorkDay( workday.getId() );
		}
	}
	
	void deleteDayOFF( long id ) {
		database.delete( "dayofflist", "_id" + "=" + id, null );
	}
	
	/**
	 * month -1 deletes a whole year, otherwise one zero-based month. Unlike getDayOFFs, any squad
	 * of 0 or below adds no squad clause, so 0 deletes every squad's rows in the range.
	 */
	void deleteDayOFFs( int year, int month, int squad ) {
		Calendar cal = Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) );
		cal.clear();
		if ( month == -1 ) {
			cal.set( Calendar.YEAR, year );
			cal.set( Calendar.MONTH, Calendar.JANUARY );
			cal.set( Calendar.DAY_OF_MONTH, 1 );
		}
		else {
			cal.set( Calendar.YEAR, year );
			cal.set( Calendar.MONTH, month );
			cal.set( Calendar.DAY_OF_MONTH, 1 );
		}
		// Both branches produce the first day of the range; month 1 gives 'YYYY-02-01' and month
		// -1 gives 'YYYY-01-01'.
		String date_filter = String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH) );
		String sql_filt;
		// The upper bound is exclusive: SQLite moves to the start of the year or month and adds
		// one, so month 1 covers YYYY-02-01 up to but not including YYYY-03-01.
		if ( month == -1 )
			sql_filt = String.format( "%s >= date('%s') AND %s < date('%s', 'start of year', '+1 year')", "col_date", date_filter, "col_date", date_filter );
		else 
			sql_filt = String.format( "%s >= date('%s') AND %s < date('%s', 'start of month', '+1 month')", "col_date", date_filter, "col_date", date_filter );
				
		if ( squad > 0 ) sql_filt += " AND " + "col_squad" + " = " + Integer.toString( squad );
		database.delete( "dayofflist", sql_filt, null );
	}
	
	/**
	 * Removes the day offs that point at the type before the type row itself, so no dayofflist row
	 * is left referring to a removed _dt_id.
	 */
	void deleteDayOFFtype( long offtype_id ) {
		database.delete( "dayofflist", "col_offtype_id"+"="+offtype_id, null);
		database.delete( "dayofftype", "_dt_id"+"="+offtype_id, null );
	}
	
	/**
	 * month is zero-based. dayofflist is joined with dayofftype on the type id, so a day off whose
	 * type row is gone is not found. Returns the first match, or null.
	 */
	DayOFF getDayOFF( int year, int month, int day_of_month, int squad ) {
		
		// normalize the date (out-of-range fields roll over)
		Calendar cal = Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) );
		cal.clear();
		cal.set( Calendar.YEAR, year );
		cal.set( Calendar.MONTH, month );
		// For example month 0 with day 32 resolves to February 1, and day 0 to the last day of the
		// previous month, before the date is formatted.
		cal.set( Calendar.DAY_OF_MONTH, day_of_month );
		
		String query = String.format( "SELECT * FROM %s WHERE %s=%s AND %s = date('%s')", "dayofflist,dayofftype", "col_offtype_id", "_dt_id", 
					"col_date", String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH)) );
		query += " AND " + "col_squad" + " = " + Integer.toString( squad );
		
		Cursor cursor = database.rawQuery(query, null);
		DayOFF day = null;
		cursor.moveToFirst();
		if( !cursor.isAfterLast() ) {
			// The stored text is split into year, 1-based month and day; the month is shifted back
			// to zero-based for Calendar.
			String[] data = cursor.getString( Db_SQLiteHelper.COLUMN_DATE_INDEX ).split( "-" );
			Calendar dayCal = Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) );
			dayCal.clear();
			dayCal.set( Calendar.YEAR, Integer.parseInt( data[0] ) );
			dayCal.set( Calendar.MONTH, Integer.parseInt( data[1] )-1 );
			dayCal.set( Calendar.DAY_OF_MONTH, Integer.parseInt( data[2] ) );
			
			day = new DayOFF( ds_Context, dayCal, cursor.getInt( Db_SQLiteHelper.COLUMN_SQUAD_INDEX ), cursor.getLong( Db_SQLiteHelper.COLUMN_OFFTYPE_ID_INDEX ), cursor.getString( Db_SQLiteHelper.COLUMN_DT_NAME_INDEX2 ), cursor.getString( Db_SQLiteHelper.COLUMN_DT_NAME_SHORT_INDEX2 ), cursor.getLong( Db_SQLiteHelper.COLUMN_ID_INDEX ), cursor.getInt( Db_SQLiteHelper.COLUMN_TAG_INDEX ) );
		}
		cursor.close();
		return day;
	}
	
	/**
	 * month is zero-based, or -1 for the whole year. A squad above 0 selects that squad, 0 selects
	 * rows whose squad is at most the profile's squad count, and a negative squad adds no clause.
	 * Results are ordered by date.
	 */
	ArrayList<DayOFF> getDayOFFs( int year, int month, int squad ) {
		
		// The limit is 4 unless the profile TYPE is 7, which reads a custom count, or 8, which
		// uses 5. A type-8 profile asked for squad 0 thus filters on col_squad <= 5.
		int def_squad = 4;
		int profile_type = sp.getInt( "TYPE", PREFS.TYPE_DEFAULT );
		if ( profile_type == 7 ) def_squad = sp.getInt( "TYPE_CUSTOM_SQUAD_COUNT", PREFS.TYPE_CUSTOM_SQUAD_COUNT_DEFAULT );
		if ( profile_type == 8 ) def_squad = 5;
		
		ArrayList<DayOFF> list = new ArrayList<DayOFF>();
		Calendar cal = Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) );
		cal.clear();
		if ( month == -1 ) {
			cal.set( Calendar.YEAR, year );
			cal.set( Calendar.MONTH, Calendar.JANUARY );
			cal.set( Calendar.DAY_OF_MONTH, 1 );
		}
		else {
			cal.set( Calendar.YEAR, year );
			cal.set( Calendar.MONTH, month );
			cal.set( Calendar.DAY_OF_MONTH, 1 );
		}
		String date_filter = String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH) );
		String sql_filt;
		if ( month == -1 )
			sql_filt = String.format( "SELECT * FROM %s WHERE %s=%s AND %s >= date('%s') AND %s < date('%s', 'start of year', '+1 year')", "dayofflist,dayofftype", "col_offtype_id", "_dt_id", "col_date", date_filter, "col_date", date_filter );
		else 
			sql_filt = String.format( "SELECT * FROM %s WHERE %s=%s AND %s >= date('%s') AND %s < date('%s', 'start of month', '+1 month')", "dayofflist,dayofftype", "col_offtype_id", "_dt_id", "col_date", date_filter, "col_date", date_filter );
				
		if ( squad > 0 ) sql_filt += " AND " + "col_squad" + " = " + Integer.toString( squad );
		else if ( squad == 0 ) sql_filt += " AND " + "col_squad" + " <= " + Integer.toString( def_squad );
		sql_filt += " ORDER BY " + "col_date";
		
		Cursor cursor = database.rawQuery(sql_filt, null);
		cursor.moveToFirst();
		// One DayOFF per joined row, in date order; an empty range gives an empty list, not null.
		while( !cursor.isAfterLast() ) {

			String[] data = cursor.getString( Db_SQLiteHelper.COLUMN_DATE_INDEX ).split( "-" );
			Calendar dayCal = Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) );
			dayCal.clear();
			dayCal.set( Calendar.YEAR, Integer.parseInt( data[0] ) );
			dayCal.set( Calendar.MONTH, Integer.parseInt( data[1] )-1 );
			dayCal.set( Calendar.DAY_OF_MONTH, Integer.parseInt( data[2] ) );
			
			DayOFF day = new DayOFF( ds_Context, dayCal, cursor.getInt( Db_SQLiteHelper.COLUMN_SQUAD_INDEX ), cursor.getLong( Db_SQLiteHelper.COLUMN_OFFTYPE_ID_INDEX ), cursor.getString( Db_SQLiteHelper.COLUMN_DT_NAME_INDEX2 ), cursor.getString( Db_SQLiteHelper.COLUMN_DT_NAME_SHORT_INDEX2 ), cursor.getLong( Db_SQLiteHelper.COLUMN_ID_INDEX ), cursor.getInt( Db_SQLiteHelper.COLUMN_TAG_INDEX ) );
			list.add( day );
			cursor.moveToNext();
		}
		cursor.close();
		
		return list;
	}
	
	/**
	 * Both ends are inclusive and read from each calendar's own fields. The squad limit from the
	 * profile always applies, with no single-squad option.
	 */
	ArrayList<DayOFF> getDayOFFs( Calendar start, Calendar end ) {
		
		int def_squad = 4;
		int profile_type = sp.getInt( "TYPE", PREFS.TYPE_DEFAULT );
		if ( profile_type == 7 ) def_squad = sp.getInt( "TYPE_CUSTOM_SQUAD_COUNT", PREFS.TYPE_CUSTOM_SQUAD_COUNT_DEFAULT );
		if ( profile_type == 8 ) def_squad = 5;

		ArrayList<DayOFF> list = new ArrayList<DayOFF>();
		
		String sql_filt = String.format( "SELECT * FROM %s WHERE %s=%s AND %s >= date('%s') AND %s <= date('%s')", "dayofflist,dayofftype", 
				"col_offtype_id", "_dt_id", "col_date", String.format( "%04d-%02d-%02d", start.get( Calendar.YEAR ), start.get( Calendar.MONTH )+1, start.get( Calendar.DAY_OF_MONTH ) ), 
				"col_date", String.format( "%04d-%02d-%02d", end.get( Calendar.YEAR ), end.get( Calendar.MONTH )+1, end.get( Calendar.DAY_OF_MONTH ) ) );
		sql_filt += " AND " + "col_squad" + " <= " + Integer.toString( def_squad );
		sql_filt += " ORDER BY " + "col_date";
		
		Cursor cursor = database.rawQuery(sql_filt, null);
		cursor.moveToFirst();
		while( !cursor.isAfterLast() ) {

			String[] data = cursor.getString( Db_SQLiteHelper.COLUMN_DATE_INDEX ).split( "-" );
			Calendar dayCal = Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) );
			dayCal.clear();
			dayCal.set( Calendar.YEAR, Integer.parseInt( data[0] ) );
			dayCal.set( Calendar.MONTH, Integer.parseInt( data[1] )-1 );
			dayCal.set( Calendar.DAY_OF_MONTH, Integer.parseInt( data[2] ) );
			
			DayOFF day = new DayOFF( ds_Context, dayCal, cursor.getInt( Db_SQLiteHelper.COLUMN_SQUAD_INDEX ), cursor.getLong( Db_SQLiteHelper.COLUMN_OFFTYPE_ID_INDEX ), cursor.getString( Db_SQLiteHelper.COLUMN_DT_NAME_INDEX2 ), cursor.getString( Db_SQLiteHelper.COLUMN_DT_NAME_SHORT_INDEX2 ), cursor.getLong( Db_SQLiteHelper.COLUMN_ID_INDEX ), cursor.getInt( Db_SQLiteHelper.COLUMN_TAG_INDEX ) );
			list.add( day );
			cursor.moveToNext();
		}
		cursor.close();
		
		return list;
	}
	
	/**
	 * Empties dayofflist but keeps the table and every dayofftype row.
	 */
	public void deleteDayOFFTable() {
		database.delete( "dayofflist", null, null );
	}
	
	/**
	 * Empties the note table without dropping it.
	 */
	public void deleteNoteTable() {
		database.delete( "note", null, null );
	}
	
	/**
	 * Path of the opened database file; needs open_R or open_RW first.
	 */
	String getFileName() {
		return database.getPath();
	}
	
	/**
	 * Returns the new _dt_id, or -1 on failure; that id is what insertDayOFF takes as offtype_id.
	 */
	long insertDayType(String dayTypeName, String dayTypeNameShort ) {
		ContentValues values = new ContentValues();
        values.put( "col_dt_name", dayTypeName );
        values.put( "col_dt_name_short", dayTypeNameShort );
        return database.insert( "dayofftype", null, values );
	}
	
	/**
	 * Changes only the stored names; for the three built-in ids getDayOFFtypeList still shows the
	 * resource strings instead of col_dt_name.
	 */
	void updateDayType( long dayTypeId, String dayTypeName, String dayTypeNameShort ) {
        ContentValues values = new ContentValues();
        values.put( "col_dt_name", dayTypeName );
        values.put( "col_dt_name_short", dayTypeNameShort );
		database.update("dayofftype", values, "_dt_id" + "=" + Long.toString(dayTypeId), null);
	}
	
	/**
	 * Rows come sorted by the stored col_dt_name. The three built-in type ids show a localized
	 * name from resources instead of the stored one, so their place in the order follows the
	 * stored name, not the displayed one. The short name always comes from the row.
	 */
	ArrayList<DayOFFtype> getDayOFFtypeList() {
		ArrayList<DayOFFtype> types = new ArrayList<DayOFFtype>();
		String query = String.format( "SELECT * FROM %s ORDER BY %s", "dayofftype", "col_dt_name" );
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while( !cursor.isAfterLast() ) {
        	if ( cursor.getLong( Db_SQLiteHelper.COLUMN_DT_ID_INDEX ) == DayOFFtype.TYPE_ID_DW ) {
        		DayOFFtype dt = new DayOFFtype( cursor.getLong( Db_SQLiteHelper.COLUMN_DT_ID_INDEX ), ds_Context.getResources().getString( R.string.day_off_DW ), cursor.getString( Db_SQLiteHelper.COLUMN_DT_NAME_SHORT_INDEX ) );
        		types.add( dt );
        	}
        	else if ( cursor.getLong( Db_SQLiteHelper.COLUMN_DT_ID_INDEX ) == DayOFFtype.TYPE_ID_U ) {
        		DayOFFtype dt = new DayOFFtype( cursor.getLong( Db_SQLiteHelper.COLUMN_DT_ID_INDEX ), ds_Context.getResources().getString( R.string.day_off_U ), cursor.getString( Db_SQLiteHelper.COLUMN_DT_NAME_SHORT_INDEX ) );
        		types.add( dt );
        	}
        	else if ( cursor.getLong( Db_SQLiteHelper.COLUMN_DT_ID_INDEX ) == DayOFFtype.TYPE_ID_CH ) {
        		DayOFFtype dt = new DayOFFtype( cursor.getLong( Db_SQLiteHelper.COLUMN_DT_ID_INDEX ), ds_Context.getResources().getString( R.string.day_off_CH ), cursor.getString( Db_SQLiteHelper.COLUMN_DT_NAME_SHORT_INDEX ) ); 
        		types.add( dt );
        	}
        	else {
        		DayOFFtype dt = new DayOFFtype( cursor.getLong( Db_SQLiteHelper.COLUMN_DT_ID_INDEX ), cursor.getString( Db_SQLiteHelper.COLUMN_DT_NAME_INDEX ), cursor.getString( Db_SQLiteHelper.COLUMN_DT_NAME_SHORT_INDEX ) ); 
        		types.add( dt );
        	}
        	cursor.moveToNext();
        }
        cursor.close();
		return types;
	}
	
	/**
	 * Same lookup as getDayOFF on the workingdays table, without a join. Returns the first row for
	 * that squad and date, or null.
	 */
	WorkDay getWorkDay( int year, int month, int day_of_month, int squad ) {
		
		// normalize the date (out-of-range fields roll over)
		Calendar cal = Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) );
		cal.clear();
		cal.set( Calendar.YEAR, year );
		cal.set( Calendar.MONTH, month );
		cal.set( Calendar.DAY_OF_MONTH, day_of_month );
		
		String query = String.format( "SELECT * FROM %s WHERE %s = date('%s')", "workingdays", "col_wd_date", String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH)) );
		query += " AND " + "col_wd_squad" + " = " + Integer.toString( squad );
		
		Cursor cursor = database.rawQuery(query, null);
		WorkDay day = null;
		cursor.moveToFirst();
		if( !cursor.isAfterLast() ) {
			String[] data = cursor.getString( Db_SQLiteHelper.COLUMN_WD_DATE_INDEX ).split( "-" );
			Calendar dayCal = Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) );
			dayCal.clear();
			dayCal.set( Calendar.YEAR, Integer.parseInt( data[0] ) );
			dayCal.set( Calendar.MONTH, Integer.parseInt( data[1] )-1 );
			dayCal.set( Calendar.DAY_OF_MONTH, Integer.parseInt( data[2] ) );
			
			// col_wd_change is passed through as the integer that insertWorkDay stored as
			// direction.
			day = new WorkDay( ds_Context, dayCal, cursor.getInt( Db_SQLiteHelper.COLUMN_WD_SQUAD_INDEX ), cursor.getInt( Db_SQLiteHelper.COLUMN_WD_CHANGE_INDEX ), cursor.getLong( Db_SQLiteHelper.COLUMN_WD_ID_INDEX ) );
		}
		cursor.close();
		return day;
	}
	
	/**
	 * Same range and squad rules as getDayOFFs: a positive squad selects one squad, 0 the squads
	 * up to the profile's count, and a negative squad all of them.
	 */
	ArrayList<WorkDay> getWorkDays( int year, int month, int squad ) {
		
		int def_squad = 4;
		int profile_type = sp.getInt( "TYPE", PREFS.TYPE_DEFAULT );
		if ( profile_type == 7 ) def_squad = sp.getInt( "TYPE_CUSTOM_SQUAD_COUNT", PREFS.TYPE_CUSTOM_SQUAD_COUNT_DEFAULT );
		if ( profile_type == 8 ) def_squad = 5;
		
		ArrayList<WorkDay> list = new ArrayList<WorkDay>();
		Calendar cal = Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) );
		cal.clear();
		if ( month == -1 ) {
			cal.set( Calendar.YEAR, year );
			cal.set( Calendar.MONTH, Calendar.JANUARY );
			cal.set( Calendar.DAY_OF_MONTH, 1 );
		}
		else {
			cal.set( Calendar.YEAR, year );
			cal.set( Calendar.MONTH, month );
			cal.set( Calendar.DAY_OF_MONTH, 1 );
		}
		String date_filter = String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH) );
		String sql_filt;
		if ( month == -1 )
			sql_filt = String.format( "SELECT * FROM %s WHERE %s >= date('%s') AND %s < date('%s', 'start of year', '+1 year')", "workingdays", "col_wd_date", date_filter, "col_wd_date", date_filter );
		else 
			sql_filt = String.format( "SELECT * FROM %s WHERE %s >= date('%s') AND %s < date('%s', 'start of month', '+1 month')", "workingdays", "col_wd_date", date_filter, "col_wd_date", date_filter );
				
		if ( squad > 0 ) sql_filt += " AND " + "col_wd_squad" + " = " + Integer.toString( squad );
		else if ( squad == 0 ) sql_filt += " AND " + "col_wd_squad" + " <= " + Integer.toString( def_squad );
		sql_filt += " ORDER BY " + "col_wd_date";
		
		Cursor cursor = database.rawQuery(sql_filt, null);
		cursor.moveToFirst();
		while( !cursor.isAfterLast() ) {

			String[] data = cursor.getString( Db_SQLiteHelper.COLUMN_WD_DATE_INDEX ).split( "-" );
			Calendar dayCal = Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) );
			dayCal.clear();
			dayCal.set( Calendar.YEAR, Integer.parseInt( data[0] ) );
			dayCal.set( Calendar.MONTH, Integer.parseInt( data[1] )-1 );
			dayCal.set( Calendar.DAY_OF_MONTH, Integer.parseInt( data[2] ) );
			
			WorkDay day = new WorkDay( ds_Context, dayCal, cursor.getInt( Db_SQLiteHelper.COLUMN_WD_SQUAD_INDEX ), cursor.getInt( Db_SQLiteHelper.COLUMN_WD_CHANGE_INDEX ), cursor.getLong( Db_SQLiteHelper.COLUMN_WD_ID_INDEX ) );
			list.add( day );
			cursor.moveToNext();
		}
		cursor.close();
		
		return list;
	}
	
	/**
	 * Inclusive on both ends, with squads capped as in getDayOFFs(Calendar, Calendar).
	 */
	ArrayList<WorkDay> getWorkDays( Calendar start, Calendar end ) {
		
		int def_squad = 4;
		int profile_type = sp.getInt( "TYPE", PREFS.TYPE_DEFAULT );
		if ( profile_type == 7 ) def_squad = sp.getInt( "TYPE_CUSTOM_SQUAD_COUNT", PREFS.TYPE_CUSTOM_SQUAD_COUNT_DEFAULT );
		if ( profile_type == 8 ) def_squad = 5;

		ArrayList<WorkDay> list = new ArrayList<WorkDay>();
		
        String sql_filt = String.format( "SELECT * FROM %s WHERE %s >= date('%s') AND %s <= date('%s')", "workingdays", 
				"col_wd_date", String.format( "%04d-%02d-%02d", start.get( Calendar.YEAR ), start.get( Calendar.MONTH )+1, start.get( Calendar.DAY_OF_MONTH ) ), 
				"col_wd_date", String.format( "%04d-%02d-%02d", end.get( Calendar.YEAR ), end.get( Calendar.MONTH )+1, end.get( Calendar.DAY_OF_MONTH ) ) );
		
        sql_filt += " AND " + "col_wd_squad" + " <= " + Integer.toString( def_squad );
		sql_filt += " ORDER BY " + "col_wd_date";
		
		Cursor cursor = database.rawQuery(sql_filt, null);
		cursor.moveToFirst();
		while( !cursor.isAfterLast() ) {

			String[] data = cursor.getString( Db_SQLiteHelper.COLUMN_WD_DATE_INDEX ).split( "-" );
			Calendar wdCal = Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) );
			wdCal.clear();
			wdCal.set( Calendar.YEAR, Integer.parseInt( data[0] ) );
			wdCal.set( Calendar.MONTH, Integer.parseInt( data[1] )-1 );
			wdCal.set( Calendar.DAY_OF_MONTH, Integer.parseInt( data[2] ) );
			
			WorkDay day = new WorkDay( ds_Context, wdCal, cursor.getInt( Db_SQLiteHelper.COLUMN_WD_SQUAD_INDEX ), cursor.getInt( Db_SQLiteHelper.COLUMN_WD_CHANGE_INDEX ), cursor.getLong( Db_SQLiteHelper.COLUMN_WD_ID_INDEX ) );
			list.add( day );
			cursor.moveToNext();
		}
		cursor.close();
		
		return list;
	}
	
	/**
	 * direction is stored in col_wd_change as given. After the insert, a day off for the same
	 * squad and date is deleted, mirroring insertDayOFF.
	 */
	long insertWorkDay( int squad, int direction, Calendar c ) {
		ContentValues values = new ContentValues();
		values.put( "col_wd_squad", squad );
		values.put( "col_wd_change", direction );
		String col_date = String.format("%04d-%02d-%02d", c.get( Calendar.YEAR), c.get( Calendar.MONTH)+1, c.get( Calendar.DAY_OF_MONTH ) );
		values.put( "col_wd_date", col_date );
		long rid = database.insert( "workingdays", null, values );
		checkAndDelDayOFF( squad, c );
		return rid;
	}
	
	/**
	 * Updates by _wd_id, then clears any day off at the new squad and date.
	 */
	void updateWorkDay( long id, int squad, int direction, Calendar c ) {
		String col_date = String.format("%04d-%02d-%02d", c.get( Calendar.YEAR), c.get( Calendar.MONTH)+1, c.get( Calendar.DAY_OF_MONTH ) );

		ContentValues values = new ContentValues();
		values.put( "col_wd_squad", squad );
		values.put( "col_wd_change", direction );
		values.put( "col_wd_date", col_date );
		
		database.update( "workingdays", values, "_wd_id="+Long.toString( id ), null);
		checkAndDelDayOFF( squad, c );
	}
	
	/**
	 * getDayOFF uses the type join, so a day off whose type row is missing is not found here and
	 * is left in place.
	 */
	private void checkAndDelDayOFF( int squad, Calendar c ) {
		int year = c.get( Calendar.YEAR );
		int month = c.get( Calendar.MONTH );
		int day = c.get( Calendar.DAY_OF_MONTH );
		DayOFF dayoff = getDayOFF( year, month, day, squad );
		if ( dayoff != null ) {
			deleteDayOFF( dayoff.getId() );
		}
	}
	
	void deleteWorkDay( long id ) {
		database.delete( "workingdays", "_wd_id" + "=" + id, null );
	}
	
	/**
	 * Same range rules as deleteDayOFFs; a squad of 0 or below removes the rows of all squads.
	 */
	void deleteWorkDays( int year, int month, int squad ) {
		Calendar cal = Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) );
		cal.clear();
		if ( month == -1 ) {
			cal.set( Calendar.YEAR, year );
			cal.set( Calendar.MONTH, Calendar.JANUARY );
			cal.set( Calendar.DAY_OF_MONTH, 1 );
		}
		else {
			cal.set( Calendar.YEAR, year );
			cal.set( Calendar.MONTH, month );
			cal.set( Calendar.DAY_OF_MONTH, 1 );
		}
		String date_filter = String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH) );
		String sql_filt;
		if ( month == -1 )
			sql_filt = String.format( "%s >= date('%s') AND %s < date('%s', 'start of year', '+1 year')", "col_wd_date", date_filter, "col_wd_date", date_filter );
		else 
			sql_filt = String.format( "%s >= date('%s') AND %s < date('%s', 'start of month', '+1 month')", "col_wd_date", date_filter, "col_wd_date", date_filter );
				
		if ( squad > 0 ) sql_filt += " AND " + "col_wd_squad" + " = " + Integer.toString( squad );
		database.delete( "workingdays", sql_filt, null );
	}

	/**
	 * Overtime filter like the work-day one: month -1 is the whole year, squad 0 every squad.
	 */
	private static String overtimeWhere( int squad ) {
		// The third placeholder receives a SQLite date modifier, so the upper bound is date(from,
		// '+1 month') or date(from, '+1 year'), exclusive. Any squad of 0 or below drops the squad
		// clause, matching the shorter argument array.
		return "col_o_date >= date(?) AND col_o_date < date(?, ?)" + ( squad > 0 ? " AND col_o_squad = ?" : "" );
	}

	private static String[] overtimeArgs( int year, int month, int squad ) {
		// Builds the first day straight from the numbers without a Calendar, so there is no
		// rollover and month must be 0..11 or -1. Month 1 gives 'YYYY-02-01' and -1 gives
		// 'YYYY-01-01'.
		String from = String.format( "%04d-%02d-01", year, month == -1 ? 1 : month + 1 );
		String span = month == -1 ? "+1 year" : "+1 month";
		// Argument order follows the placeholders: from, from, span, then the squad only when its
		// clause is present.
		if ( squad > 0 ) return new String[]{ from, from, span, Integer.toString( squad ) };
		return new String[]{ from, from, span };
	}

	ArrayList<Overtime> getOvertimes( int year, int month, int squad ) {
		// Arguments are bound through query() rather than formatted into the SQL; rows come
		// ordered by col_o_date.
		Cursor cursor = database.query( "overtime", null, overtimeWhere( squad ), overtimeArgs( year, month, squad ), null, null, "col_o_date" );
		ArrayList<Overtime> list = new ArrayList<Overtime>();
		// moveToNext from the starting position visits every row and leaves an empty list when
		// none match.
		while ( cursor.moveToNext() ) {
			String[] data = cursor.getString( Db_SQLiteHelper.COLUMN_OVERTIME_DATE_INDEX ).split( "-" );
			// The stored month is turned back to zero-based before the Overtime is built.
			list.add( new Overtime( ds_Context, cursor.getLong( Db_SQLiteHelper.COLUMN_OVERTIME_ID_INDEX ), cursor.getInt( Db_SQLiteHelper.COLUMN_OVERTIME_SQUAD_INDEX ), Integer.parseInt( data[0] ), Integer.parseInt( data[1] ) - 1, Integer.parseInt( data[2] ), cursor.getInt( Db_SQLiteHelper.COLUMN_OVERTIME_HOURS_INDEX ), cursor.getInt( Db_SQLiteHelper.COLUMN_OVERTIME_MINS_INDEX ) ) );
		}
		cursor.close();
		return list;
	}

	/**
	 * Like ustawIloscUrlopu: a positive id updates that row, otherwise a new one is inserted.
	 * month is zero-based.
	 */
	long saveOvertime( long id, int squad, int year, int month, int day, int hours, int mins ) {
		ContentValues values = new ContentValues();
		values.put( "col_o_squad", squad );
		values.put( "col_o_date", String.format( "%04d-%02d-%02d", year, month + 1, day ) );
		values.put( "col_o_hours", hours );
		values.put( "col_o_mins", mins );
		// The row count from update is not checked, so the given id is returned whether or not a
		// row had it, and nothing is inserted.
		if ( id > 0 ) {
			database.update( "overtime", values, "_o_id = ?", new String[]{ Long.toString( id ) } );
			return id;
		}
		// Returns the new _o_id, or -1 if the insert failed.
		return database.insert( "overtime", null, values );
	}

	void deleteOvertime( long id ) {
		database.delete( "overtime", "_o_id = ?", new String[]{ Long.toString( id ) } );
	}

	/**
	 * Shares the filter and arguments with getOvertimes, so it removes the rows that call would
	 * list.
	 */
	void deleteOvertimes( int year, int month, int squad ) {
		database.delete( "overtime", overtimeWhere( squad ), overtimeArgs( year, month, squad ) );
	}
		
	/**
	 * month is zero-based, or -1 for the whole year. No squad filter is applied, and rows are
	 * ordered by col_n_date.
	 */
	ArrayList<Note> getNotes( int year, int month ) {
		ArrayList<Note> notes = new ArrayList<Note>();
			
		Calendar cal = Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) );
		if ( month == -1 ) {
			cal.set( Calendar.YEAR, year );
			cal.set( Calendar.MONTH, Calendar.JANUARY );
			cal.set( Calendar.DAY_OF_MONTH, 1 );
		}
		else {
			cal.set( Calendar.YEAR, year );
			cal.set( Calendar.MONTH, month );
			cal.set( Calendar.DAY_OF_MONTH, 1 );
		}
		String date_filter = String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH) );
		String query;
		if ( month == -1 )
			query = String.format( "SELECT * FROM %s WHERE %s >= date('%s') AND %s < date('%s', 'start of year', '+1 year')", "note", "col_n_date", date_filter, "col_n_date", date_filter );
		else
			query = String.format( "SELECT * FROM %s WHERE %s >= date('%s') AND %s < date('%s', 'start of month', '+1 month')", "note", "col_n_date", date_filter, "col_n_date", date_filter );
		query += " ORDER BY " + "col_n_date";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
        while( !cursor.isAfterLast() ) {
         	String[] data = cursor.getString( Db_SQLiteHelper.COLUMN_NOTE_DATE_INDEX ).split( "-" );
        	int note_year = Integer.parseInt( data[0] );
        	int note_month = Integer.parseInt( data[1] )-1;
        	int note_day = Integer.parseInt( data[2] );
        	Note n = new Note( ds_Context, cursor.getLong( Db_SQLiteHelper.COLUMN_NOTE_ID_INDEX ), note_year, note_month, note_day, cursor.getString( Db_SQLiteHelper.COLUMN_NOTE_TEXT_INDEX ) );
        	notes.add( n );
            cursor.moveToNext();
        }
        cursor.close();
        return notes;
	}
	
	/**
	 * Both ends are inclusive, and results are ordered by date.
	 */
	ArrayList<Note> getNotes( Calendar start, Calendar end ) {
		
		ArrayList<Note> notes = new ArrayList<Note>();

		String sql_filt = String.format( "SELECT * FROM %s WHERE %s >= date('%s') AND %s <= date('%s')", "note", 
				"col_n_date", String.format( "%04d-%02d-%02d", start.get( Calendar.YEAR ), start.get( Calendar.MONTH )+1, start.get( Calendar.DAY_OF_MONTH ) ), 
				"col_n_date", String.format( "%04d-%02d-%02d", end.get( Calendar.YEAR ), end.get( Calendar.MONTH )+1, end.get( Calendar.DAY_OF_MONTH ) ) );
		
		sql_filt += " ORDER BY " + "col_n_date";
		
		Cursor cursor = database.rawQuery(sql_filt, null);
		cursor.moveToFirst();
		while( !cursor.isAfterLast() ) {

			String[] data = cursor.getString( Db_SQLiteHelper.COLUMN_NOTE_DATE_INDEX ).split( "-" );
			int note_year = Integer.parseInt( data[0] );
        	int note_month = Integer.parseInt( data[1] )-1;
        	int note_day = Integer.parseInt( data[2] );
        	Note n = new Note( ds_Context, cursor.getLong( Db_SQLiteHelper.COLUMN_NOTE_ID_INDEX ), note_year, note_month, note_day, cursor.getString( Db_SQLiteHelper.COLUMN_NOTE_TEXT_INDEX ) );
			notes.add( n );
			cursor.moveToNext();
		}
		cursor.close();

		return notes;
	}
	
	/**
	 * date is stored as given. The readers compare it with date() and split it on dashes into
	 * three numbers, so it needs the yyyy-MM-dd form.
	 */
	long insertNote( String date, String note ) {
		ContentValues values = new ContentValues();
		values.put( "col_n_date", date );
		values.put( "col_n_text", note );
		return database.insert( "note", null, values );
	}
	
	/**
	 * Replaces both text and date; the two-argument overload below leaves the date unchanged.
	 */
	void updateNote( long noteId, String date, String note ) {
		ContentValues values = new ContentValues();
		values.put( "col_n_text", note );
		values.put( "col_n_date", date );
		database.update( "note", values, "_n_id" + "=" + Long.toString( noteId ), null );
	}
	
	void updateNote( long noteId, String note ) {
		ContentValues values = new ContentValues();
		values.put( "col_n_text", note );
		database.update( "note", values, "_n_id" + "=" + Long.toString( noteId ), null );
	}
	
	void deleteNote( long noteId ) {
		database.delete( "note", "_n_id" + "=" + noteId, null );
	}
	
	/**
	 * Deletes the notes of one zero-based month or, with -1, of the whole year; the exclusive
	 * upper bound works as in deleteDayOFFs.
	 */
	void deleteNotes( int year, int month ) {
		Calendar cal = Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) );
		cal.clear();
		if ( month == -1 ) {
			cal.set( Calendar.YEAR, year );
			cal.set( Calendar.MONTH, Calendar.JANUARY );
			cal.set( Calendar.DAY_OF_MONTH, 1 );
		}
		else {
			cal.set( Calendar.YEAR, year );
			cal.set( Calendar.MONTH, month );
			cal.set( Calendar.DAY_OF_MONTH, 1 );
		}
		String date_filter = String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH) );
		String sql_filt;
		if ( month == -1 )
			sql_filt = String.format( "%s >= date('%s') AND %s < date('%s', 'start of year', '+1 year')", "col_n_date", date_filter, "col_n_date", date_filter );
		else 
			sql_filt = String.format( "%s >= date('%s') AND %s < date('%s', 'start of month', '+1 month')", "col_n_date", date_filter, "col_n_date", date_filter );
				
		database.delete( "note", sql_filt, null );
	}
	
	/**
	 * month and day are stored as given, with no conversion, and getAddHolidays returns them the
	 * same way.
	 */
	long insertAddHoliday( int month, int day, String name, int type ) {
		ContentValues values = new ContentValues();
		values.put( "col_h_month", month );
		values.put( "col_h_day", day );
		values.put( "col_h_name", name );
		values.put( "col_h_tag", type );
		return database.insert( "holiday", null, values );
	}
	
	void updateAddHoliday( long recId, int month, int day, String name, int type ) {
		ContentValues values = new ContentValues();
		values.put( "col_h_month", month );
		values.put( "col_h_day", day );
		values.put( "col_h_name", name );
		values.put( "col_h_tag", type );
		database.update( "holiday", values, "_h_id" + "=" + Long.toString( recId ), null );
	}
	
	/**
	 * Reads every holiday row with no date range, sorted by col_h_month and then col_h_day.
	 */
	ArrayList<AddHoliday> getAddHolidays() {
		ArrayList<AddHoliday> holidays = new ArrayList<AddHoliday>();
		String query = String.format( "SELECT * FROM %s", "holiday" );
		query += " ORDER BY " + "col_h_month" + ", " + "col_h_day";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
        while( !cursor.isAfterLast() ) {
        	long id  = cursor.getLong( Db_SQLiteHelper.COLUMN_HOLIDAY_ID_INDEX );
        	String name = cursor.getString( Db_SQLiteHelper.COLUMN_HOLIDAY_NAME_INDEX );
        	int m = cursor.getInt( Db_SQLiteHelper.COLUMN_HOLIDAY_MONTH_INDEX );
        	int d = cursor.getInt( Db_SQLiteHelper.COLUMN_HOLIDAY_DAY_INDEX );
        	int tag = cursor.getInt( Db_SQLiteHelper.COLUMN_HOLIDAY_TAG_INDEX );
        	AddHoliday ah = new AddHoliday( ds_Context, id, m, d, name, tag );
        	holidays.add( ah );
            cursor.moveToNext();
        }
        cursor.close();
		return holidays;
	}
	
	void deleteAddHoliday( long rec_id ) {
		database.delete( "holiday", "_h_id" + "=" + rec_id, null );
	}
	
	/**
	 * Returns {_u_id, col_u_nalezny, col_u_zalegly} for that year and squad, or {0, 0, 0} when no
	 * row exists. The 0 id then makes ustawIloscUrlopu insert a new row.
	 */
	long[] jakaIloscUrlopu( int y, int s ) {
		long[] iu = { 0, 0, 0 };
		String query = String.format( "SELECT * FROM %s WHERE %s=%d AND %s=%d", "urlop", "col_u_year", y, "col_u_squad", s );
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		if( !cursor.isAfterLast() ) {
			iu[0] = cursor.getLong( Db_SQLiteHelper.COLUMN_URLOP_ID_INDEX );
			iu[1] = cursor.getLong( Db_SQLiteHelper.COLUMN_URLOP_NALEZNY_INDEX );
			iu[2] = cursor.getLong( Db_SQLiteHelper.COLUMN_URLOP_ZALEGLY_INDEX );
		}
		cursor.close();
		
		return iu;
	}
	
	/**
	 * A positive id updates only the two amounts of that row and keeps its year and squad.
	 * Otherwise a row with all four values is inserted and its new id, or -1, is returned.
	 */
	long ustawIloscUrlopu( long id, int y, int s, int u_nalezny, int u_zalegly ) {
		if ( id > 0 ) {
			ContentValues values = new ContentValues();
			values.put( "col_u_nalezny", u_nalezny );
			values.put( "col_u_zalegly", u_zalegly );
			database.update( "urlop", values, "_u_id="+Long.toString( id ), null);
			return id;
		}
		else {
			ContentValues values = new ContentValues();
			values.put( "col_u_nalezny", u_nalezny );
			values.put( "col_u_zalegly", u_zalegly );
			values.put( "col_u_year", y );
			values.put( "col_u_squad", s );
			return database.insert( "urlop", null, values );
		}
	}
	
	// counts holiday days (type 2) from January 1st up to the given 1-based month/day
	int ileUrlopuWykorzystano( int rok, int ekipa, int month, int day ) {
		
		// month is 1-based here, unlike the zero-based readers, and the upper bound is inclusive.
		// For example month 3, day 15 counts matching rows from YYYY-01-01 through YYYY-03-15.
		String date_od = String.format( "%04d-%02d-%02d", rok, 1, 1 );
		String date_do = String.format( "%04d-%02d-%02d", rok, month, day );
		
		// Only rows of squad ekipa whose type is DayOFFtype.TYPE_ID_U are counted.
		String query = String.format( "SELECT COUNT(*) FROM %s WHERE %s=%d AND %s=%s AND %s >= date('%s') AND %s <= date('%s')", "dayofflist", "col_squad", ekipa, "col_offtype_id", DayOFFtype.TYPE_ID_U, "col_date", date_od, "col_date", date_do );
		Cursor cursor = database.rawQuery(query, null);
		int ile = 0;
		cursor.moveToFirst();
		// COUNT(*) always yields one row, so ile is the count, and 0 when nothing matches.
		if( !cursor.isAfterLast() ) {
			ile = cursor.getInt( 0 );
		}
		cursor.close();

		return ile;
	}

	// counts holiday days (type 2) after the given 1-based month/day up to December 31st
	int ileUrlopuZaplanowano( int rok, int ekipa, int month, int day ) {
		
		// The lower bound is exclusive, so the given day falls in ileUrlopuWykorzystano instead.
		// Calling both with the same month and day splits the year's matching rows with no
		// overlap.
		String date_od = String.format( "%04d-%02d-%02d", rok, month, day );
		String date_do = String.format( "%04d-%02d-%02d", rok, 12, 31 );
		
		String query = String.format( "SELECT COUNT(*) FROM %s WHERE %s=%d AND %s=%s AND %s > date('%s') AND %s <= date('%s')", "dayofflist", "col_squad", ekipa, "col_offtype_id", DayOFFtype.TYPE_ID_U, "col_date", date_od, "col_date", date_do );
		Cursor cursor = database.rawQuery(query, null);
		int ile = 0;
		cursor.moveToFirst();
		if( !cursor.isAfterLast() ) {
			ile = cursor.getInt( 0 );
		}
		cursor.close();
	
		return ile;
	}
}
