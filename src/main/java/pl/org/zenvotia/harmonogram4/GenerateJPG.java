/*
 * Renders one month of a shift schedule as a 400-pixel-wide JPEG in the app's private files
 * directory and returns that file. schedule reads the active profile's preferences to decide how
 * many squad columns to show and which view to use, then asks HarmonogramCalc for each day's
 * per-squad string, holiday status and optional notes. Each cell is painted through
 * drawTextInBox_, which fills a box and centers text in it. A save failure is not thrown: it is
 * stored in the isError and exception fields, so callers check isError() after schedule returns.
 */
package pl.org.zenvotia.harmonogram4;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Holds the context for resources and preferences, plus the outcome of the last save for the
 * caller to inspect.
 */
class GenerateJPG {
    /**
     * Indexes into R.array.weekdays, which GetDayWeekName reads as Sunday-first: index 0 is Sunday
     * and index 6 is Saturday.
     */
    private static final int WEEKDAY_SUN = 0;
    private static final int WEEKDAY_MON = 1;
    private static final int WEEKDAY_TUE = 2;
    private static final int WEEKDAY_WED = 3;
    private static final int WEEKDAY_THU = 4;
    private static final int WEEKDAY_FRI = 5;
    private static final int WEEKDAY_SAT = 6;
    private final Context context;
    /**
     * Set by schedule on each save attempt: false after a successful write, true when writing
     * threw.
     */
    private Boolean isError = false;
    /**
     * The exception caught by the most recent failed save; a later successful save does not clear
     * it.
     */
    private Exception exception;

    GenerateJPG(Context context) {
        this.context = context;
    }

    /**
     * Draws three header rows, then one 30-pixel row per day (plus one extra row for each day with
     * a note in the notes view), then writes the JPEG. monthInt is zero-based, as in Calendar. The
     * returned File points at the target path even when writing failed, so isError() must be
     * checked before using it.
     */
    File schedule(int year, int monthInt) {
        File imageFile;

        SharedPreferences prefs = ProfileManager.getActiveProfilePrefs(context);

        int type = prefs.getInt("TYPE", PREFS.TYPE_DEFAULT);
        // Type 7 takes its squad count from preferences, type 8 fixes it at five, and every other
        // type uses four.
        int squadCount;
        if (type == 7)
            squadCount = prefs.getInt("TYPE_CUSTOM_SQUAD_COUNT", PREFS.TYPE_CUSTOM_SQUAD_COUNT_DEFAULT);
        else if (type == 8)
            squadCount = 5;
        else
            squadCount = 4;
        int viewType = prefs.getInt("VIEW_TYPE", PREFS.VIEW_MULTISQUAD); // 0 = all squads, otherwise only my squad
        // 2 = View with note

        int mySquad = prefs.getInt("MY_SQUAD", PREFS.MY_SQUAD_DEFAULT);

        // One calculator serves the whole month; it is closed after the save step near the end of
        // this method.
        HarmonogramCalc harmonogramCalc = new HarmonogramCalc(context, year, monthInt);

        int backgroundColor = 0;

        int dayNumberWidth;
        int dayNameWidth;
        int squadColumnWidth;

        // Notes are loaded only for the single-squad-with-notes view; in other views this stays
        // null and is never read.
        ArrayList<Note> notes = null;
        if (viewType == PREFS.VIEW_SINGLESQUADNOTES) // View with note
        {
            notes = harmonogramCalc.getNotes(year, monthInt);
        }

        // 95 pixels cover the header rows (30 + 35 + 30), then 30 per day; a 31-day month gives 95
        // + 930 = 1025 pixels.
        int height = 95 + (getMonthDays(year, monthInt) * 30);

        if (viewType == PREFS.VIEW_SINGLESQUADNOTES) // View with note
        {
            // Reserves one 30-pixel row per note, matching the extra row the loop adds below a day
            // that has a note; a 31-day month with 2 notes grows from 1025 to 1085.
            height += (notes.size() * 30);
        }

        // The width is fixed at 400, so every column width below is a share of 400 pixels.
        final Bitmap bitmap = Bitmap.createBitmap(400, height, Bitmap.Config.ARGB_4444);
        bitmap.setDensity(1);

        bitmap.eraseColor(Color.WHITE);
        final Canvas canvas = new Canvas(bitmap);

        // Header
        backgroundColor = ContextCompat.getColor(context, R.color.blue);
        String header;
        // If the package lookup fails, getSoftwareVersion returns null and string concatenation
        // shows it as "null" in the header.
        header = context.getResources().getString(R.string.app_name) + " " + getSoftwareVersion();
        drawTextInBox(canvas, 0, 0, bitmap.getWidth(), 30, header, 16, ContextCompat.getColor(context, R.color.black), backgroundColor);
        // Header Month
        backgroundColor = ContextCompat.getColor(context, R.color.header);
        String monthYear;
        // The months array is indexed by the zero-based month, so monthInt 0 picks the first
        // entry.
        monthYear = year + " " + context.getResources().getStringArray(R.array.months)[monthInt];
        drawTextInBox(canvas, 0, 30, bitmap.getWidth(), 35, monthYear, 18, ContextCompat.getColor(context, R.color.black), backgroundColor);
        // Header days and squads
        if (viewType == PREFS.VIEW_MULTISQUAD) // View per month
        {
            // The width is split into squadCount + 2 equal parts and the day-number column absorbs
            // the remainder; with two squads each part is 400 / 4 = 100, leaving 400 - 300 = 100
            // for the day number.
            if (squadCount == 2) {
                squadColumnWidth = bitmap.getWidth() / 4;
                dayNumberWidth = bitmap.getWidth() - squadColumnWidth * 3;
                dayNameWidth = squadColumnWidth;
            } else if (squadCount == 3) {
                squadColumnWidth = bitmap.getWidth() / 5;
                dayNumberWidth = bitmap.getWidth() - squadColumnWidth * 4;
                dayNameWidth = squadColumnWidth;
            } else if (squadCount == 4) {
                // Four squads: 400 / 6 = 66 per column, day number gets 400 - 330 = 70, so squad
                // columns start at 136, 202, 268 and 334 and the last ends exactly at 400.
                squadColumnWidth = bitmap.getWidth() / 6;
                dayNumberWidth = bitmap.getWidth() - squadColumnWidth * 5;
                dayNameWidth = squadColumnWidth;
            } else {
                // Any other count, including five, uses seven parts: 400 / 7 = 57, and the day
                // number gets 400 - 342 = 58.
                squadColumnWidth = bitmap.getWidth() / 7;
                dayNumberWidth = bitmap.getWidth() - squadColumnWidth * 6;
                dayNameWidth = squadColumnWidth;
            }
        } else // View of my squad only
        {
            // Single-squad views use three parts: 400 / 3 = 133, and the day number gets 400 - 266
            // = 134.
            squadColumnWidth = bitmap.getWidth() / 3;
            dayNumberWidth = bitmap.getWidth() - squadColumnWidth * 2;
            dayNameWidth = squadColumnWidth;
        }

        // Empty blue box over the day-number and day-name columns so the header row is filled to
        // the left of the squad names.
        drawTextInBox(canvas, 0, 65, dayNumberWidth + dayNameWidth, 30, "", 20, Color.BLACK, ContextCompat.getColor(context, R.color.blue));
        if (viewType == PREFS.VIEW_MULTISQUAD) // View per month
        {
            drawTextInBox(canvas, dayNumberWidth + dayNameWidth, 65, squadColumnWidth, 30, prefs.getString("NAME_A", "A"), 20, Color.BLACK, ContextCompat.getColor(context, R.color.blue));
            drawTextInBox(canvas, dayNumberWidth + dayNameWidth + squadColumnWidth, 65, squadColumnWidth, 30, prefs.getString("NAME_B", "B"), 20, Color.BLACK, ContextCompat.getColor(context, R.color.blue));
            if (squadCount > 2)
                drawTextInBox(canvas, dayNumberWidth + dayNameWidth + squadColumnWidth * 2, 65, squadColumnWidth, 30, prefs.getString("NAME_C", "C"), 20, Color.BLACK, ContextCompat.getColor(context, R.color.blue));
            if (squadCount > 3)
                drawTextInBox(canvas, dayNumberWidth + dayNameWidth + squadColumnWidth * 3, 65, squadColumnWidth, 30, prefs.getString("NAME_D", "D"), 20, Color.BLACK, ContextCompat.getColor(context, R.color.blue));
            if (squadCount > 4)
                drawTextInBox(canvas, dayNumberWidth + dayNameWidth + squadColumnWidth * 4, 65, squadColumnWidth, 30, prefs.getString("NAME_E", "E"), 20, Color.BLACK, ContextCompat.getColor(context, R.color.blue));
        } else {
            // Only one squad name is shown; mySquad values 0 and 1 both show squad A, and any
            // value above 4 falls through to squad E.
            if (mySquad == 0)
                drawTextInBox(canvas, dayNumberWidth + dayNameWidth, 65, squadColumnWidth, 30, prefs.getString("NAME_A", "A"), 20, Color.BLACK, ContextCompat.getColor(context, R.color.blue));
            else if (mySquad == 1)
                drawTextInBox(canvas, dayNumberWidth + dayNameWidth, 65, squadColumnWidth, 30, prefs.getString("NAME_A", "A"), 20, Color.BLACK, ContextCompat.getColor(context, R.color.blue));
            else if (mySquad == 2)
                drawTextInBox(canvas, dayNumberWidth + dayNameWidth, 65, squadColumnWidth, 30, prefs.getString("NAME_B", "B"), 20, Color.BLACK, ContextCompat.getColor(context, R.color.blue));
            else if (mySquad == 3)
                drawTextInBox(canvas, dayNumberWidth + dayNameWidth, 65, squadColumnWidth, 30, prefs.getString("NAME_C", "C"), 20, Color.BLACK, ContextCompat.getColor(context, R.color.blue));
            else if (mySquad == 4)
                drawTextInBox(canvas, dayNumberWidth + dayNameWidth, 65, squadColumnWidth, 30, prefs.getString("NAME_D", "D"), 20, Color.BLACK, ContextCompat.getColor(context, R.color.blue));
            else
                drawTextInBox(canvas, dayNumberWidth + dayNameWidth, 65, squadColumnWidth, 30, prefs.getString("NAME_E", "E"), 20, Color.BLACK, ContextCompat.getColor(context, R.color.blue));
        }

        // Calendar
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // clear() resets the time fields so the calendar sits at the start of the first day in GMT
        // and not at the current time.
        calendar.clear();
        calendar.set(year, monthInt, 1);
        int i = 95; // first row below the three header rows
        // The loop stops when adding a day rolls the calendar into the next month, so it runs once
        // per day in the month.
        while (calendar.get(Calendar.MONTH) == monthInt) {
            // All five squad strings are computed for every day, even when fewer columns are
            // drawn; squads are numbered 1 to 5 here.
            String changeDaySquadA = harmonogramCalc.getChangeDayStr(1, calendar);
            String changeDaySquadB = harmonogramCalc.getChangeDayStr(2, calendar);
            String changeDaySquadC = harmonogramCalc.getChangeDayStr(3, calendar);
            String changeDaySquadD = harmonogramCalc.getChangeDayStr(4, calendar);
            String changeDaySquadE = harmonogramCalc.getChangeDayStr(5, calendar);

            // Weekend and holiday cells share one background, and working days use a lighter one;
            // the "Selected" pair marks the column of the user's own squad in the all-squads view.
            int weekendColorDayDigit = Color.rgb(212, 230, 252);
            int workingDayColorDayDigit = Color.rgb(236, 244, 253);
            int weekendColorSelected = Color.rgb(207, 219, 236);
            int workingDayColorSelected = Color.rgb(236, 230, 228);
            // Saturdays, Sundays and holidays get the weekend background; only Sundays and
            // holidays get red text, while Saturdays keep black.
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || harmonogramCalc.isHoliday(calendar)) {
                backgroundColor = weekendColorDayDigit;
                if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || harmonogramCalc.isHoliday(calendar)) {
                    drawTextInBox(canvas, 0, i, dayNumberWidth, 30, Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)), 20, Color.RED, backgroundColor); // Sunday or holiday, day in month
                    drawTextInBox(canvas, dayNumberWidth, i, dayNameWidth, 30, GetDayWeekName(calendar.get(Calendar.DAY_OF_WEEK)), 20, Color.RED, backgroundColor); // Day name
                } else {
                    drawTextInBox(canvas, 0, i, dayNumberWidth, 30, Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)), 20, Color.BLACK, backgroundColor); // Saturday, day in month
                    drawTextInBox(canvas, dayNumberWidth, i, dayNameWidth, 30, GetDayWeekName(calendar.get(Calendar.DAY_OF_WEEK)), 20, Color.BLACK, backgroundColor);// Day name
                }
            } else {
                backgroundColor = workingDayColorDayDigit;
                drawTextInBox(canvas, 0, i, dayNumberWidth, 30, Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)), 20, Color.BLACK, backgroundColor); // Working day, day in month
                drawTextInBox(canvas, dayNumberWidth, i, dayNameWidth, 30, GetDayWeekName(calendar.get(Calendar.DAY_OF_WEEK)), 20, Color.BLACK, backgroundColor); // Day name
            }

            if (viewType == PREFS.VIEW_MULTISQUAD) // View per month
            {

                if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || harmonogramCalc.isHoliday(calendar)) {
                    // A column is highlighted only when mySquad equals its 1-based index, so
                    // mySquad 0 highlights no column in this view.
                    if (mySquad == 1)
                        backgroundColor = weekendColorSelected;
                    else
                        backgroundColor = weekendColorDayDigit;

                    if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || harmonogramCalc.isHoliday(calendar))
                        drawTextInBox(canvas, dayNumberWidth + dayNameWidth, i, squadColumnWidth, 30, changeDaySquadA, 20, Color.RED, backgroundColor); // Sunday or holiday
                    else
                        drawTextInBox(canvas, dayNumberWidth + dayNameWidth, i, squadColumnWidth, 30, changeDaySquadA, 20, Color.BLACK, backgroundColor); // Saturday
                } else {
                    if (mySquad == 1)
                        backgroundColor = workingDayColorSelected;
                    else
                        backgroundColor = workingDayColorDayDigit;
                    drawTextInBox(canvas, dayNumberWidth + dayNameWidth, i, squadColumnWidth, 30, changeDaySquadA, 20, Color.BLACK, backgroundColor); // Working day
                }
                if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || harmonogramCalc.isHoliday(calendar)) {
                    if (mySquad == 2)
                        backgroundColor = weekendColorSelected;
                    else
                        backgroundColor = weekendColorDayDigit;

                    // Column B is written as dayNumberWidth + 2 * squadColumnWidth, which equals the
                    // header position dayNumberWidth + dayNameWidth + squadColumnWidth only while
                    // dayNameWidth equals squadColumnWidth.
                    if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || harmonogramCalc.isHoliday(calendar))
                        drawTextInBox(canvas, dayNumberWidth + (squadColumnWidth * 2), i, squadColumnWidth, 30, changeDaySquadB, 20, Color.RED, backgroundColor); // Sunday or holiday
                    else
                        drawTextInBox(canvas, dayNumberWidth + (squadColumnWidth * 2), i, squadColumnWidth, 30, changeDaySquadB, 20, Color.BLACK, backgroundColor); // Saturday
                } else {
                    if (mySquad == 2)
                        backgroundColor = workingDayColorSelected;
                    else
                        backgroundColor = workingDayColorDayDigit;
                    drawTextInBox(canvas, dayNumberWidth + (squadColumnWidth * 2), i, squadColumnWidth, 30, changeDaySquadB, 20, Color.BLACK, backgroundColor); // Working day
                }
                // Columns C, D and E are drawn only when squadCount reaches 3, 4 and 5, matching
                // the header names drawn above.
                if (squadCount > 2) {
                    if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || harmonogramCalc.isHoliday(calendar)) {
                        if (mySquad == 3)
                            backgroundColor = weekendColorSelected;
                        else
                            backgroundColor = weekendColorDayDigit;

                        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || harmonogramCalc.isHoliday(calendar))
                            drawTextInBox(canvas, dayNumberWidth + (squadColumnWidth * 3), i, squadColumnWidth, 30, changeDaySquadC, 20, Color.RED, backgroundColor); // Sunday or holiday
                        else
                            drawTextInBox(canvas, dayNumberWidth + (squadColumnWidth * 3), i, squadColumnWidth, 30, changeDaySquadC, 20, Color.BLACK, backgroundColor); // Saturday
                    } else {
                        if (mySquad == 3)
                            backgroundColor = workingDayColorSelected;
                        else
                            backgroundColor = workingDayColorDayDigit;
                        drawTextInBox(canvas, dayNumberWidth + (squadColumnWidth * 3), i, squadColumnWidth, 30, changeDaySquadC, 20, Color.BLACK, backgroundColor); // Working day
                    }
                }
                if (squadCount > 3) {
                    if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || harmonogramCalc.isHoliday(calendar)) {
                        if (mySquad == 4)
                            backgroundColor = weekendColorSelected;
                        else
                            backgroundColor = weekendColorDayDigit;

                        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || harmonogramCalc.isHoliday(calendar))
                            drawTextInBox(canvas, dayNumberWidth + (squadColumnWidth * 4), i, squadColumnWidth, 30, changeDaySquadD, 20, Color.RED, backgroundColor); // Sunday or holiday
                        else
                            drawTextInBox(canvas, dayNumberWidth + (squadColumnWidth * 4), i, squadColumnWidth, 30, changeDaySquadD, 20, Color.BLACK, backgroundColor); // Saturday
                    } else {
                        if (mySquad == 4)
                            backgroundColor = workingDayColorSelected;
                        else
                            backgroundColor = workingDayColorDayDigit;
                        drawTextInBox(canvas, dayNumberWidth + (squadColumnWidth * 4), i, squadColumnWidth, 30, changeDaySquadD, 20, Color.BLACK, backgroundColor); // Working day
                    }
                }
                if (squadCount > 4) {
                    if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || harmonogramCalc.isHoliday(calendar)) {
                        if (mySquad == 5)
                            backgroundColor = weekendColorSelected;
                        else
                            backgroundColor = weekendColorDayDigit;

                        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || harmonogramCalc.isHoliday(calendar))
                            drawTextInBox(canvas, dayNumberWidth + (squadColumnWidth * 5), i, squadColumnWidth, 30, changeDaySquadE, 20, Color.RED, backgroundColor); // Sunday or holiday
                        else
                            drawTextInBox(canvas, dayNumberWidth + (squadColumnWidth * 5), i, squadColumnWidth, 30, changeDaySquadE, 20, Color.BLACK, backgroundColor); // Saturday
                    } else {
                        if (mySquad == 5)
                            backgroundColor = workingDayColorSelected;
                        else
                            backgroundColor = workingDayColorDayDigit;
                        drawTextInBox(canvas, dayNumberWidth + (squadColumnWidth * 5), i, squadColumnWidth, 30, changeDaySquadE, 20, Color.BLACK, backgroundColor); // Working day
                    }
                }
            } else // View of my squad only
            {
                String changeDaySquad;

                // Picks the same squad as the single-squad header above: 0 and 1 map to A, and
                // values above 4 map to E.
                if (mySquad == 0)
                    changeDaySquad = changeDaySquadA;
                else if (mySquad == 1)
                    changeDaySquad = changeDaySquadA;
                else if (mySquad == 2)
                    changeDaySquad = changeDaySquadB;
                else if (mySquad == 3)
                    changeDaySquad = changeDaySquadC;
                else if (mySquad == 4)
                    changeDaySquad = changeDaySquadD;
                else
                    changeDaySquad = changeDaySquadE;
                // The note row reuses this color, so a note under a Sunday or holiday is drawn in
                // red and any other note in black.
                int noteTextColor = Color.BLACK;
                if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || harmonogramCalc.isHoliday(calendar)) {
                    if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || harmonogramCalc.isHoliday(calendar)) {
                        noteTextColor = Color.RED;
                        drawTextInBox(canvas, dayNumberWidth + dayNameWidth, i, squadColumnWidth, 30, changeDaySquad, 20, Color.RED, weekendColorDayDigit); // Sunday or holiday
                    } else
                        drawTextInBox(canvas, dayNumberWidth + dayNameWidth, i, squadColumnWidth, 30, changeDaySquad, 20, Color.BLACK, weekendColorDayDigit); // Saturday
                } else {
                    drawTextInBox(canvas, dayNumberWidth + dayNameWidth, i, squadColumnWidth, 30, changeDaySquad, 20, Color.BLACK, workingDayColorDayDigit); // Working day
                }

                if (viewType == PREFS.VIEW_SINGLESQUADNOTES) // View with note
                {
                    // Looks up a note by day of month; days without a note add no extra row.
                    String noteText = getNoteText(notes, calendar.get(Calendar.DAY_OF_MONTH));
                    if (noteText != null) {
                        i = i + 30; // the note takes its own row below the day
                        // backgroundColor is never updated in this branch, so the note keeps
                        // whatever color was last assigned before the loop or in an earlier day.
                        drawTextInBox(canvas, 0, i, bitmap.getWidth(), 30, noteText, 18, noteTextColor, backgroundColor, true); // Italic note in the day's colors
                    }
                }

            }
            // Advancing the day here is what ends the loop once the month changes; each day then
            // moves the drawing position down one 30-pixel row.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            i = i + 30;
        }

        // Save File
        File dir = context.getFilesDir();

        // The month in the name is one-based, so monthInt 0 gives a name ending in "-1.jpg"; the
        // same year and month always write to the same file.
        imageFile = new File(dir, "harmonogram-" + year + "-" + (monthInt + 1) + ".jpg");

        OutputStream fos;
        try {
            // Any earlier image for the same month is deleted before writing, so the file holds
            // only this render.
            if (imageFile.exists()) {
                imageFile.delete();
            }

            fos = new FileOutputStream(imageFile);
            // JPEG at quality 85; JPEG keeps no alpha channel, so the white erase color at the
            // start provides the background.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            fos.flush();
            fos.close();
            isError = false;
        } catch (Exception ex) {
            // Any exception from opening, compressing or closing the stream is recorded here, not
            // rethrown.
            isError = true;
            exception = ex;
        }

        // Closed after the save whether or not writing failed, since the catch above handles every
        // Exception.
        harmonogramCalc.close();

        return imageFile;
    }

    /**
     * Returns the text of the first note whose day matches, or null when no note falls on that
     * day; later notes for the same day are not returned.
     */
    private String getNoteText(ArrayList<Note> notes, int dayInMonth) {
        String noteText = null;

        for (Note note : notes) {
            if (note.getDayInt() == dayInMonth) {
                noteText = note.getTextStr();
                break;
            }
        }

        return noteText;
    }

    /**
     * Reports the outcome of the most recent save in schedule.
     */
    Boolean isError() {
        return isError;
    }

    Exception getException() {
        return exception;
    }

    /**
     * Reads the versionName of this app's own package for the header line.
     */
    private String getSoftwareVersion() {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private void drawTextInBox(Canvas canvas, int x, int y, int width, int height, String text, int textHeight, int textColor, int backgroundColor) {
        drawTextInBox_(canvas, x, y, width, height, text, textHeight, textColor, backgroundColor, false);
    }

    private void drawTextInBox(Canvas canvas, int x, int y, int width, int height, String text, int textHeight, int textColor, int backgroundColor, Boolean italic) {
        drawTextInBox_(canvas, x, y, width, height, text, textHeight, textColor, backgroundColor, italic);
    }

    /**
     * The background fills the whole box, then the text is centered in it. The text bounds are
     * measured before any italic skew is set, so skewed text is centered by its upright size.
     */
    private void drawTextInBox_(Canvas canvas, int x, int y, int width, int height, String text, int textHeight, int textColor, int backgroundColor, Boolean italic) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textHeight);

        Rect bounds = new Rect();
        // For an empty string the bounds stay zero, so only the background box is visible.
        paint.getTextBounds(text, 0, text.length(), bounds);

        paint.setColor(backgroundColor);

        if (italic)
            paint.setTextSkewX(-0.25f);

        canvas.drawRect(x, y, x + width, y + height, paint);

        paint.setColor(textColor);

        // Horizontal centering uses the measured width, and the baseline sits halfway between box
        // height and text height; a box 66 wide and 30 tall with text 20 wide and 14 tall puts the
        // text at x + 23 and the baseline at y + 22.
        canvas.drawText(text, x + ((width - bounds.width()) / 2.0f), y + ((height + bounds.height()) / 2.0f), paint);
    }

    /**
     * Maps Calendar day-of-week values to the Sunday-first indexes of R.array.weekdays.
     */
    private String GetDayWeekName(int intDayWeekNumber) {
        String strDayWeekName;
        if (intDayWeekNumber == Calendar.MONDAY) {
            strDayWeekName = context.getResources().getStringArray(R.array.weekdays)[WEEKDAY_MON];
        } else if (intDayWeekNumber == Calendar.TUESDAY) {
            strDayWeekName = context.getResources().getStringArray(R.array.weekdays)[WEEKDAY_TUE];
        } else if (intDayWeekNumber == Calendar.WEDNESDAY) {
            strDayWeekName = context.getResources().getStringArray(R.array.weekdays)[WEEKDAY_WED];
        } else if (intDayWeekNumber == Calendar.THURSDAY) {
            strDayWeekName = context.getResources().getStringArray(R.array.weekdays)[WEEKDAY_THU];
        } else if (intDayWeekNumber == Calendar.FRIDAY) {
            strDayWeekName = context.getResources().getStringArray(R.array.weekdays)[WEEKDAY_FRI];
        } else if (intDayWeekNumber == Calendar.SUNDAY) {
            strDayWeekName = context.getResources().getStringArray(R.array.weekdays)[WEEKDAY_SUN];
        } else {
            // Any value that is not Sunday through Friday, Saturday included, takes the Saturday
            // entry.
            strDayWeekName = context.getResources().getStringArray(R.array.weekdays)[WEEKDAY_SAT];
        }
        return strDayWeekName;
    }

    /**
     * month_in is zero-based as in GregorianCalendar; getActualMaximum gives that month's length,
     * 28 to 31, which sizes the bitmap before any drawing.
     */
    private int getMonthDays(int year_in, int month_in) {
        GregorianCalendar gc = new GregorianCalendar(year_in, month_in, 1);
        return gc.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
