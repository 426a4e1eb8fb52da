/*
 * Draws a five-row schedule image for each one-by-one home screen widget and hands it to
 * AppWidgetManager. startUpdate reads the global colours and the profile list once. Then, for each
 * widget id, it reads that widget's profile, title flag and alpha settings and builds a
 * HarmonogramCalc over a five-day window centred on today. Each row gets a day number, a weekday
 * name and one squad's change-day string. Small helpers convert dp to px, find notes and profile
 * names by linear search, and put alpha into background colours. The calculator is closed after
 * each widget, whether or not its image could be drawn.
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

public class Widget_1_update {
	private final Context _context;
	private final AppWidgetManager appWidgetManager;
	private final int[] allWidgetIds_1_1;

	public Widget_1_update(Context context, AppWidgetManager appWidgetManager, int[] allWidgetIds_1_1) {
		_context = context;
		this.appWidgetManager = appWidgetManager;
		this.allWidgetIds_1_1 = allWidgetIds_1_1;
	}
	
	/**
	 * Wraps a single id in an array so startUpdate handles one widget with the same loop.
	 */
	public Widget_1_update(Context context, AppWidgetManager appWidgetManager, int widgetId) {
		_context = context;
		this.appWidgetManager = appWidgetManager;
		this.allWidgetIds_1_1 = new int[]{widgetId};
	}

	/**
	 * Returns on an empty id array before any resource, preference or database is read.
	 */
	public void startUpdate() {
		if (allWidgetIds_1_1.length == 0) return;
		
		
		// isPort comes from a boolean resource, so configuration qualifiers decide it, and it
		// picks which of the min or max sizes are used below.
		boolean isPort = _context.getResources().getBoolean(R.bool.isPort);
		
		// Colours are read once for all widgets; only the background ones get alpha, inside the
		// loop.
		SharedPreferences prefs_g = ProfileManager.getGlobalPrefs(_context);
		int COLOR_BACK_DAY = prefs_g.getInt("COLOR_BACK_DAY", PREFS.COLOR_BACK_DAY_DEFAULT);
		int COLOR_TEXT_DAY = prefs_g.getInt("COLOR_TEXT_DAY", PREFS.COLOR_TEXT_DAY_DEFAULT);
		int COLOR_BACK_SAT = prefs_g.getInt("COLOR_BACK_SAT", PREFS.COLOR_BACK_SAT_DEFAULT);
		int COLOR_TEXT_SAT = prefs_g.getInt("COLOR_TEXT_SAT", PREFS.COLOR_TEXT_SAT_DEFAULT);
		int COLOR_BACK_HOL = prefs_g.getInt("COLOR_BACK_HOL", PREFS.COLOR_BACK_HOL_DEFAULT);
		int COLOR_TEXT_HOL = prefs_g.getInt("COLOR_TEXT_HOL", PREFS.COLOR_TEXT_HOL_DEFAULT);
		int COLOR_BACK_ACT = prefs_g.getInt("COLOR_BACK_ACT", PREFS.COLOR_BACK_ACT_DEFAULT);

		Calendar today = Calendar.getInstance();
		// The start is built in GMT from today's local year, month and date, with fields cleared
		// so its time is midnight, then moved back two days; e.g. on the 10th the window starts on
		// the 8th.
		Calendar calendarSet = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendarSet.clear();
		calendarSet.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
		calendarSet.add(Calendar.DATE, -2);
		String[] WEEKDAYS = _context.getResources().getStringArray(R.array.weekdays);
		
		// calendarEnd is four days after the start, e.g. the 12th, giving the five days drawn by
		// the five rows.
		Calendar calendarEnd = (Calendar) calendarSet.clone();
		calendarEnd.add(Calendar.DATE, 4);
		
		SharedPreferences widgetsPref = ProfileManager.getWidgetsPrefs(_context);
		
		// Loaded once and shared by every widget's title lookup.
		ArrayList<ProfileManager.Profile> profiles = getProfiles();
		
		for(int widgetId : allWidgetIds_1_1){
			// Settings are keyed by widget id; with no saved entry the widget shows profile 1, no
			// title and the default alpha.
			long profile_id = widgetsPref.getLong("WIDGET_1x1-"+widgetId, 1);
			boolean widgetIsTitle = widgetsPref.getBoolean("WIDGET_1x1_IS_TITLE-"+widgetId, false);
			int widgetAlpha = widgetsPref.getInt("WIDGET_1x1_ALPHA-"+widgetId, PREFS.WIDGET_DEF_ALPHA);
			int widgetAlphaAct = widgetsPref.getInt("WIDGET_1x1_ALPHA_ACT-"+widgetId, PREFS.WIDGET_DEF_ALPHA);
			
			// The colour variables are reassigned for every widget, but addAlpha clears the top
			// byte first, so a previous widget's alpha does not carry over.
			COLOR_BACK_DAY = addAlpha(COLOR_BACK_DAY, widgetAlpha);
			COLOR_BACK_SAT = addAlpha(COLOR_BACK_SAT, widgetAlpha);
			COLOR_BACK_HOL = addAlpha(COLOR_BACK_HOL, widgetAlpha);
			COLOR_BACK_ACT = addAlpha(COLOR_BACK_ACT, widgetAlphaAct);
			
			int mySquad;
			
			SharedPreferences pref = ProfileManager.getProfilePrefs(_context, profile_id);
			mySquad = pref.getInt("MY_SQUAD", PREFS.MY_SQUAD_DEFAULT);
			
			HarmonogramCalc calc = new HarmonogramCalc(_context, calendarSet, calendarEnd, profile_id);
			ArrayList<Note> notes = calc.getNotes(calendarSet, calendarEnd);
			
			RemoteViews views = new RemoteViews(_context.getPackageName(), R.layout.widget1_layout);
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
	        	// When the host reports no min width in the options bundle, the provider's
	        	// declared minimum serves as both the min and max size.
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
				// Five rows need six 1 px lines around and between them; e.g. 200 px tall gives
				// rowHeight (200 - 6) / 5 = 38.
				int rowHeight = (heightProviderPx - (rowNum+1)) / rowNum;
				
				int colNum = 3;
				// (width - 3 + 1) / 3 is (width - 2) / 3, leaving a 1 px margin on each side; e.g.
				// 150 px gives colWidth 49 and imgWidth 147.
				int colWidth = (widthProviderPx-colNum+1) / colNum;
				int imgWidth = colNum * colWidth;

				// With the example sizes the bitmap is 147 + 2 = 149 px wide and 38 * 5 + 6 = 196
				// px tall; columns touch with no gap, while rows start at y 1, 40, 79, 118 and
				// 157.
				int bitmap_widthPx = imgWidth+(colNum-1);
				int bitmap_heightPx = rowHeight * rowNum + rowNum + 1;
				
				Bitmap bitmap = Bitmap.createBitmap(bitmap_widthPx, bitmap_heightPx, Bitmap.Config.ARGB_4444);
				Canvas canvas = new Canvas(bitmap);
				
				// lp moves one day per row from the window start. It also moves on the title row,
				// so with a title the first day is skipped and the rows show yesterday to two days
				// ahead.
				Calendar lp = (Calendar) calendarSet.clone();
				int posY = 1;
				for(int row=0; row<rowNum; row++){
					if (widgetIsTitle == true && row==0){
						String name = getProfileName(profiles, profile_id);
						drawTextInBox(canvas, 1, posY, imgWidth, rowHeight, name, Color.WHITE, Color.BLUE);
					}
					else{
						
						int textColor = COLOR_TEXT_DAY;
						int backColor = COLOR_BACK_DAY;
						// Holidays are requested for each row's own year before isHoliday is
						// asked.
						calc.getHolidays(lp.get(Calendar.YEAR));
						// Sunday or a holiday takes the holiday colours, Saturday takes its own
						// only when not a holiday, and other days keep the weekday pair.
						if(lp.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calc.isHoliday(lp)) {
							textColor = COLOR_TEXT_HOL;
							backColor = COLOR_BACK_HOL;
						} else {
							if(lp.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
								textColor = COLOR_TEXT_SAT;
								backColor = COLOR_BACK_SAT;
							}
						}
			
						// Only the day of month is compared. No two of five consecutive dates
						// share it, so only today's row matches, and its background changes even
						// on a weekend or holiday while the text colour stays.
						if(lp.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) backColor = COLOR_BACK_ACT;
						int backColorReal = backColor;
						// A note on this day turns only the day-number cell yellow; the weekday
						// and squad cells keep backColor.
						if(getNote(notes, lp.get(Calendar.DAY_OF_MONTH))!=null) backColorReal = Color.YELLOW; 
						String day = Integer.toString(lp.get(Calendar.DAY_OF_MONTH));
						drawTextInBox(canvas, 1, posY, colWidth, rowHeight, day, textColor, backColorReal);
						
						// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the array is
						// indexed 0 to 6 and needs seven entries starting with Sunday.
						String dayName = WEEKDAYS[lp.get(Calendar.DAY_OF_WEEK)-1];
						drawTextInBox(canvas, 1+colWidth, posY, colWidth, rowHeight, dayName, textColor, backColor);
						
						// A squad of 0 is shown as squad 1; values below 0 or above 5 leave the
						// third cell undrawn, so it stays transparent on the new bitmap.
						if (mySquad == 0) mySquad = 1;
						
						if(mySquad == 1) drawTextInBox(canvas, 1+colWidth*2, posY, colWidth, rowHeight, calc.getChangeDayStr(1, lp), textColor, backColor);
						else if(mySquad == 2) drawTextInBox(canvas, 1+colWidth*2, posY, colWidth, rowHeight, calc.getChangeDayStr(2, lp), textColor, backColor);
						else if(mySquad == 3) drawTextInBox(canvas, 1+colWidth*2, posY, colWidth, rowHeight, calc.getChangeDayStr(3, lp), textColor, backColor);
						else if(mySquad == 4) drawTextInBox(canvas, 1+colWidth*2, posY, colWidth, rowHeight, calc.getChangeDayStr(4, lp), textColor, backColor);
						else if(mySquad == 5) drawTextInBox(canvas, 1+colWidth*2, posY, colWidth, rowHeight, calc.getChangeDayStr(5, lp), textColor, backColor);
					}
					// The extra 1 leaves the separator line between rows.
					posY = posY + rowHeight + 1;
					lp.add(Calendar.DATE, 1);
				}
		
				
				Intent intent = new Intent(_context, Harmonogram4.class);
				// Tapping the image opens the Harmonogram4 activity; newer Android versions
				// require a mutability flag such as FLAG_IMMUTABLE here.
				views.setOnClickPendingIntent(R.id.widget1_imageView, PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
				views.setImageViewBitmap(R.id.widget1_imageView, bitmap);
				appWidgetManager.updateAppWidget(widgetId, views);
			}
			calc.close();
		}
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
	
	/**
	 * Fills the box, then draws the text at 70 % of the box height, centred horizontally; the
	 * baseline sits half the measured text height below the box middle, so e.g. a 38 px box gets
	 * 26.6 px text roughly centred vertically.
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
	 * Linear search by id that returns the first match's name.
	 */
	private String getProfileName(ArrayList<ProfileManager.Profile> profiles, long profile_id){
		for (ProfileManager.Profile p : profiles) {
    		if(p.getID() == profile_id) return p.getName();
    	}
		// An empty title when the profile id is not in the list.
		return "";
	}

	// keeps the RGB part of the color and ORs in the given alpha bits
	private int addAlpha(int color, int alphaValue){
		// 16777215 is 0x00FFFFFF. The alpha argument is expected to carry only the top byte, and
		// its default PREFS.WIDGET_DEF_ALPHA is 0xFF000000, fully opaque.
		color = color & 16777215;
		return color | alphaValue;
	}

}
