/*
 * Draws a five-row schedule image for each two-by-one widget, with a day-number column, a weekday
 * column and one column per squad of the profile's schedule type. As in Widget_1_update,
 * startUpdate reads the global colours and profiles once. Then, per widget, it reads the widget's
 * profile, title flag and alpha, computes a five-day window centred on today with HarmonogramCalc
 * and paints each row. The column of the profile's own squad, from MY_SQUAD, uses a separate _MY
 * colour set. The bitmap is attached with a tap that opens Harmonogram4, and the calculator is
 * closed after each widget.
 */
package pl.org.zenvotia.harmonogram4;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class Widget_2_update {
	private final Context _context;
	private final AppWidgetManager appWidgetManager;
	private final int[] allWidgetIds_2_1;
	
	public Widget_2_update(Context context, AppWidgetManager appWidgetManager, int[] allWidgetIds_2_1) {
		_context = context;
		this.appWidgetManager = appWidgetManager;
		this.allWidgetIds_2_1 = allWidgetIds_2_1;
	}
	
	/**
	 * Wraps a single id in an array so startUpdate handles one widget with the same loop.
	 */
	public Widget_2_update(Context context, AppWidgetManager appWidgetManager, int widgetId) {
		_context = context;
		this.appWidgetManager = appWidgetManager;
		this.allWidgetIds_2_1 = new int[]{widgetId};
	}

	/**
	 * Returns on an empty id array before anything is read.
	 */
	public void startUpdate() {
		if (allWidgetIds_2_1.length == 0) return;
		
		boolean isPort = _context.getResources().getBoolean(R.bool.isPort);
		
		SharedPreferences prefs_g = ProfileManager.getGlobalPrefs(_context);
		int COLOR_BACK_DAY = prefs_g.getInt("COLOR_BACK_DAY", PREFS.COLOR_BACK_DAY_DEFAULT);
		int COLOR_TEXT_DAY = prefs_g.getInt("COLOR_TEXT_DAY", PREFS.COLOR_TEXT_DAY_DEFAULT);
		int COLOR_BACK_SAT = prefs_g.getInt("COLOR_BACK_SAT", PREFS.COLOR_BACK_SAT_DEFAULT);
		int COLOR_TEXT_SAT = prefs_g.getInt("COLOR_TEXT_SAT", PREFS.COLOR_TEXT_SAT_DEFAULT);
		int COLOR_BACK_HOL = prefs_g.getInt("COLOR_BACK_HOL", PREFS.COLOR_BACK_HOL_DEFAULT);
		int COLOR_TEXT_HOL = prefs_g.getInt("COLOR_TEXT_HOL", PREFS.COLOR_TEXT_HOL_DEFAULT);
		int COLOR_BACK_ACT = prefs_g.getInt("COLOR_BACK_ACT", PREFS.COLOR_BACK_ACT_DEFAULT);
		
		// This second colour set is used only for the column of the profile's own squad.
		int COLOR_BACK_DAY_MY = prefs_g.getInt("COLOR_BACK_DAY_MY", PREFS.COLOR_BACK_DAY_MY_DEFAULT);
		int COLOR_TEXT_DAY_MY = prefs_g.getInt("COLOR_TEXT_DAY_MY", PREFS.COLOR_TEXT_DAY_MY_DEFAULT);
		int COLOR_BACK_SAT_MY = prefs_g.getInt("COLOR_BACK_SAT_MY", PREFS.COLOR_BACK_SAT_MY_DEFAULT);
		int COLOR_TEXT_SAT_MY = prefs_g.getInt("COLOR_TEXT_SAT_MY", PREFS.COLOR_TEXT_SAT_MY_DEFAULT);
		int COLOR_BACK_HOL_MY = prefs_g.getInt("COLOR_BACK_HOL_MY", PREFS.COLOR_BACK_HOL_MY_DEFAULT);
		int COLOR_TEXT_HOL_MY = prefs_g.getInt("COLOR_TEXT_HOL_MY", PREFS.COLOR_TEXT_HOL_MY_DEFAULT);
		int COLOR_BACK_ACT_MY = prefs_g.getInt("COLOR_BACK_ACT_MY", PREFS.COLOR_BACK_ACT_MY_DEFAULT);

		Calendar today = Calendar.getInstance();
		// The start is today's local date at midnight in GMT, moved back two days; e.g. on the
		// 10th the window runs from the 8th to calendarEnd on the 12th.
		Calendar calendarSet = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendarSet.clear();
		calendarSet.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
		calendarSet.add(Calendar.DATE, -2);
		String[] WEEKDAYS = _context.getResources().getStringArray(R.array.weekdays);
		
		Calendar calendarEnd = (Calendar) calendarSet.clone();
		calendarEnd.add(Calendar.DATE, 4);
		
		SharedPreferences widgetsPref = ProfileManager.getWidgetsPrefs(_context);
		
		ArrayList<ProfileManager.Profile> profiles = getProfiles();
		
		for(int widgetId : allWidgetIds_2_1){
			// Keys use the WIDGET_2x1 prefix plus the widget id; with no entry the widget shows
			// profile 1, no title and the default alpha.
			long profile_id = widgetsPref.getLong("WIDGET_2x1-"+widgetId, 1);
			boolean widgetIsTitle = widgetsPref.getBoolean("WIDGET_2x1_IS_TITLE-"+widgetId, false);
			int widgetAlpha = widgetsPref.getInt("WIDGET_2x1_ALPHA-"+widgetId, PREFS.WIDGET_DEF_ALPHA);
			int widgetAlphaAct = widgetsPref.getInt("WIDGET_2x1_ALPHA_ACT-"+widgetId, PREFS.WIDGET_DEF_ALPHA);
			
			// addAlpha clears the top byte before ORing, so a previous widget's alpha does not
			// carry over into these reassigned variables.
			COLOR_BACK_DAY = addAlpha(COLOR_BACK_DAY, widgetAlpha);
			COLOR_BACK_SAT = addAlpha(COLOR_BACK_SAT, widgetAlpha);
			COLOR_BACK_HOL = addAlpha(COLOR_BACK_HOL, widgetAlpha);
			COLOR_BACK_ACT = addAlpha(COLOR_BACK_ACT, widgetAlphaAct);

			// The _MY backgrounds take the same alpha, and the today one takes the separate
			// ALPHA_ACT value.
			COLOR_BACK_DAY_MY = addAlpha(COLOR_BACK_DAY_MY, widgetAlpha);
			COLOR_BACK_SAT_MY = addAlpha(COLOR_BACK_SAT_MY, widgetAlpha);
			COLOR_BACK_HOL_MY = addAlpha(COLOR_BACK_HOL_MY, widgetAlpha);
			COLOR_BACK_ACT_MY = addAlpha(COLOR_BACK_ACT_MY, widgetAlphaAct);
			
			int mySquad;
			int columns_num;
			
			SharedPreferences pref = ProfileManager.getProfilePrefs(_context, profile_id);
			mySquad = pref.getInt("MY_SQUAD", PREFS.MY_SQUAD_DEFAULT);
			
			// Schedule type 7 reads its squad count from the profile, type 8 uses 5 and every
			// other type 4; columns_num counts only the squad columns.
			if(pref.getInt("TYPE", PREFS.TYPE_DEFAULT) == 7) columns_num = pref.getInt("TYPE_CUSTOM_SQUAD_COUNT", PREFS.TYPE_CUSTOM_SQUAD_COUNT_DEFAULT);
			else if(pref.getInt("TYPE", PREFS.TYPE_DEFAULT) == 8) columns_num = 5;
			else columns_num = 4;
			
			// Notes are fetched for the same window the calculator was built with.
			HarmonogramCalc calc = new HarmonogramCalc(_context, calendarSet, calendarEnd, profile_id);
			ArrayList<Note> notes = calc.getNotes(calendarSet, calendarEnd);
			
			RemoteViews views = new RemoteViews(_context.getPackageName(), R.layout.widget2_layout);
			AppWidgetProviderInfo awpi = appWidgetManager.getAppWidgetInfo(widgetId);
			// Without provider info nothing is drawn or sent for this widget, though the
			// calculator is still closed below.
			if (awpi != null) {
				
				int widthProvider = awpi.minWidth;
				int heightProvider = awpi.minHeight;
				
				int w1 = widthProvider;
				int h1 = heightProvider;
				int w2 = widthProvider;
				int h2 = heightProvider;
	        	Bundle bundle = appWidgetManager.getAppWidgetOptions(widgetId);
	        	// When the bundle has no min width, the provider's declared minimum serves as both
	        	// the min and max size.
	        	if (bundle != null && bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) > 0){
	        		w1 = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
	        		w2 = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
	        		h1 = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
	        		h2 = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
	        	}
	        	
				// portrait uses the minimum width and maximum height, landscape the reverse
				int widthProviderPx = (isPort)?dpToPx(w1):dpToPx(w2);
				int heightProviderPx = (isPort)?dpToPx(h2):dpToPx(h1);
				
				int rowNum = 5;
				// Six 1 px lines frame five rows; e.g. 200 px tall gives (200 - 6) / 5 = 38.
				int rowHeight = (heightProviderPx - (rowNum+1)) / rowNum;
				
				// day and weekday columns plus one column per squad
				int colWidth;
				// The width minus a 1 px margin on each side is split into columns_num + 2 equal
				// columns; e.g. 300 px with 4 squads gives (300 - 2) / 6 = 49. Any count other
				// than 3 or 4 is sized as 5.
				if(columns_num == 3) colWidth = (widthProviderPx-2) / (3+2);
				else if(columns_num == 4) colWidth = (widthProviderPx-2) / (4+2);
				else colWidth = (widthProviderPx-2) / (5+2);

				int bitmap_widthPx;
				// The width is rounded down to whole columns plus the two margins, e.g. 49 * 6 + 2
				// = 296 px.
				if(columns_num == 3) bitmap_widthPx = colWidth * (3+2) + 2;
				else if(columns_num == 4) bitmap_widthPx = colWidth * (4+2) + 2;
				else bitmap_widthPx = colWidth * (5+2) + 2;
				
				int bitmap_heightPx = rowHeight * rowNum + rowNum + 1;
				
				Bitmap bitmap = Bitmap.createBitmap(bitmap_widthPx, bitmap_heightPx, Bitmap.Config.ARGB_4444);
				Canvas canvas = new Canvas(bitmap);
				
				// lp also moves on the title row, so with a title the day two days back is skipped
				// and the rows show yesterday to two days ahead.
				Calendar lp = (Calendar) calendarSet.clone();
				int posY = 1;
				for(int row=0; row<rowNum; row++){
					if (widgetIsTitle == true && row==0){
						String name = getProfileName(profiles, profile_id);
						// The title spans the full width of all columns. Its text is empty when the
						// profile id is not found.
						drawTextInBox(canvas, 1, posY, colWidth*(2+columns_num), rowHeight, name, Color.WHITE, Color.BLUE);
					}
					else{
						int textColor = COLOR_TEXT_DAY;
						int backColor = COLOR_BACK_DAY;
						
						// The _MY colours follow the same weekday, Saturday and holiday choice as
						// the regular pair.
						int textColor_my = COLOR_TEXT_DAY_MY;
						int backColor_my = COLOR_BACK_DAY_MY;
						
						// Holidays are requested for each row's own year before isHoliday is
						// asked.
						calc.getHolidays(lp.get(Calendar.YEAR));
						if(lp.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calc.isHoliday(lp)) {
							textColor = COLOR_TEXT_HOL;
							backColor = COLOR_BACK_HOL;
							
							textColor_my = COLOR_TEXT_HOL_MY;
							backColor_my = COLOR_BACK_HOL_MY;
						}
						else {
							if(lp.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
								textColor = COLOR_TEXT_SAT;
								backColor = COLOR_BACK_SAT;

								textColor_my = COLOR_TEXT_SAT_MY;
								backColor_my = COLOR_BACK_SAT_MY;
							}
						}
			
						// Within five consecutive days only today shares this day of month, so
						// only that row gets the today backgrounds, in both colour sets.
						if(lp.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)){
							backColor = COLOR_BACK_ACT;
							backColor_my = COLOR_BACK_ACT_MY;
						}
						int backColorReal = backColor;
						// The yellow note marker is applied only to the day-number cell.
						if(getNote(notes, lp.get(Calendar.DAY_OF_MONTH))!=null) backColorReal = Color.YELLOW;
						
						String day = Integer.toString(lp.get(Calendar.DAY_OF_MONTH));
						drawTextInBox(canvas, 1, posY, colWidth, rowHeight, day, textColor, backColorReal);
						
						// DAY_OF_WEEK is 1 for Sunday to 7 for Saturday, so the array needs seven
						// entries starting with Sunday.
						String dayName = WEEKDAYS[lp.get(Calendar.DAY_OF_WEEK)-1];
						drawTextInBox(canvas, 1+colWidth, posY, colWidth, rowHeight, dayName, textColor, backColor);
						
						
						// Each squad column gets the _MY colours only when it is the profile's
						// squad; squads 1 to 3 are always drawn, and with MY_SQUAD 0 or out of
						// range no column is highlighted.
						if(mySquad == 1)
							drawTextInBox(canvas, 1+colWidth*2, posY, colWidth, rowHeight, calc.getChangeDayStr(1, lp), textColor_my, backColor_my);
						else
							drawTextInBox(canvas, 1+colWidth*2, posY, colWidth, rowHeight, calc.getChangeDayStr(1, lp), textColor, backColor);
						
						if(mySquad == 2)
							drawTextInBox(canvas, 1+colWidth*3, posY, colWidth, rowHeight, calc.getChangeDayStr(2, lp), textColor_my, backColor_my);
						else
							drawTextInBox(canvas, 1+colWidth*3, posY, colWidth, rowHeight, calc.getChangeDayStr(2, lp), textColor, backColor);
						
						if(mySquad == 3)
							drawTextInBox(canvas, 1+colWidth*4, posY, colWidth, rowHeight, calc.getChangeDayStr(3, lp), textColor_my, backColor_my);
						else
							drawTextInBox(canvas, 1+colWidth*4, posY, colWidth, rowHeight, calc.getChangeDayStr(3, lp), textColor, backColor);
						
						// The fourth squad column is drawn only for more than 3 squads and the
						// fifth only for more than 4, so a larger count still draws five at most.
						if(columns_num > 3){
							if(mySquad == 4)
								drawTextInBox(canvas, 1+colWidth*5, posY, colWidth, rowHeight, calc.getChangeDayStr(4, lp), textColor_my, backColor_my);
							else
								drawTextInBox(canvas, 1+colWidth*5, posY, colWidth, rowHeight, calc.getChangeDayStr(4, lp), textColor, backColor);
						}
						
						if(columns_num > 4){
							if(mySquad == 5)
								drawTextInBox(canvas, 1+colWidth*6, posY, colWidth, rowHeight, calc.getChangeDayStr(5, lp), textColor_my, backColor_my);
							else
								drawTextInBox(canvas, 1+colWidth*6, posY, colWidth, rowHeight, calc.getChangeDayStr(5, lp), textColor, backColor);
						}
					}
					// The extra 1 leaves the separator line between rows.
					posY = posY + rowHeight + 1;
					lp.add(Calendar.DATE, 1);
				}
		
				
				Intent intent = new Intent(_context, Harmonogram4.class);
				// Tapping opens the Harmonogram4 activity; newer Android versions require a
				// mutability flag such as FLAG_IMMUTABLE.
				views.setOnClickPendingIntent(R.id.widget2_imageView, PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
				views.setImageViewBitmap(R.id.widget2_imageView, bitmap);
				appWidgetManager.updateAppWidget(widgetId, views);
			}
			calc.close();
		}
	}

	/**
	 * Fills the box, then draws text at 70 % of its height, centred horizontally, with the
	 * baseline half the measured text height below the box middle; e.g. a 38 px box gets 26.6 px
	 * text.
	 */
	private void drawTextInBox(Canvas canvas, float box_x, float box_y, float box_w, float box_h, String text, int textColor, int backColor){
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(backColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(box_x, box_y, box_x + box_w, box_y + box_h, paint);
		
		float textSize = box_h * 0.7f;
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setTextAlign(Paint.Align.CENTER);
		Rect textBounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), textBounds);
		canvas.drawText(text, box_x + (box_w/2), box_y + (box_h/2) + ((textBounds.bottom - textBounds.top) / 2), paint );
	}
	/**
	 * Opens the profile data source with open_R, reads all profiles and closes it before returning
	 * the list.
	 */
	private ArrayList<ProfileManager.Profile> getProfiles(){
		ProfileDb_DataSource profilesDataSource = new ProfileDb_DataSource(_context);
		profilesDataSource.open_R();
		ArrayList<ProfileManager.Profile> profiles = profilesDataSource.getProfiles();
		profilesDataSource.close();
		return profiles;
	}
	/**
	 * Linear search by id; an unknown id gives an empty title.
	 */
	private String getProfileName(ArrayList<ProfileManager.Profile> profiles, long profile_id){
		for (ProfileManager.Profile p : profiles) {
    		if(p.getID() == profile_id) return p.getName();
    	}
		return "";
	}
	/**
	 * Scales dp by the display density and truncates; e.g. 100 dp at density 2.0 gives 200 px.
	 */
	private int dpToPx(int dp){
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, _context.getResources().getDisplayMetrics());
	}
	/**
	 * Returns the first note whose day number matches, or null; month and year are not compared.
	 */
	private Note getNote(ArrayList<Note> notes, int dayOfMonth){
		for(Note tmpNote : notes){
			if(tmpNote.getDayInt() == dayOfMonth) return tmpNote;
		}
		return null;
	}
	// keeps the RGB part of the color and ORs in the given alpha bits
	private int addAlpha(int color, int alphaValue){
		// 16777215 is 0x00FFFFFF; e.g. 0x80123456 with alpha 0xFF000000 gives 0xFF123456.
		color = color & 16777215;
		return color | alphaValue;
	}
}
