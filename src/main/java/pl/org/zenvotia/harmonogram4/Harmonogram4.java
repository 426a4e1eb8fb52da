/*
 * Runs the main screen of a shift schedule: one month as a list with one row per day, showing
 * either every squad's shift or one chosen squad. The shown month and year live both in the static
 * sel_month/sel_year and in the month spinner and year text. show_schedule reads them back from
 * those widgets, so any code that changes the month must update the widgets first. Swipes, the
 * year buttons, the spinner listener and results from launched screens all lead to show_schedule,
 * which asks HarmonogramCalc for each day's shifts, holidays and notes and sets a ScheduleAdapter.
 * onCreate also seeds first-run preferences, and chooses between loading ads and running an online
 * serial check.
 */
package pl.org.zenvotia.harmonogram4;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Besides drawing the schedule, the activity handles the drawer menu, profile switching, and
 * sharing the month as a JPEG or the settings as a file. Both kinds of share are written into
 * Downloads/HarmonogramBackup through MediaStore.
 */
public class Harmonogram4 extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    // Identyfikatory dla zapuszczanych aktywności
    final static int RESULT_FROM_HOLIDAY = 1;
    /**
     * These codes are matched against the result code that the launched activity sets, not against
     * a request code. A holiday result (1) must also carry SEL_YEAR and SEL_MONTH extras, and a
     * donation result (2) removes the banner.
     */
    final static int RESULT_FROM_DONATION = 2;
    final static int RESULT_FROM_PROFILE = 3;
    final static int RESULT_FROM_PREFERENCES = 4;

    /**
     * This is a permission request code, so onRequestPermissionsResult is the only place that
     * reads it. It shares the value 1 with RESULT_FROM_HOLIDAY without conflict, because the two
     * are matched in separate callbacks.
     */
    static final int RETURN_FROM_PERMISSION_STORAGE = 1;

    /**
     * Weekday indices run from Sunday = 0 to Saturday = 6, each one less than the matching
     * Calendar constant (Calendar.SUNDAY is 1).
     */
    static final int WEEKDAY_SUN = 0;
    static final int WEEKDAY_MON = 1;
    static final int WEEKDAY_TUE = 2;
    static final int WEEKDAY_WED = 3;
    static final int WEEKDAY_THU = 4;
    static final int WEEKDAY_FRI = 5;
    static final int WEEKDAY_SAT = 6;

    /**
     * sel_month is zero-based like Calendar.MONTH (0 = January), which is also the month spinner's
     * position. Both fields are public static, so every instance and any other class share one
     * value.
     */
    public static int sel_month, sel_year;
    Spinner sg_months;
    TextView t_year;

    ListView lv;
    /**
     * Refilled from the profile database each time the profile dialog opens.
     */
    static ArrayList<ProfileManager.Profile> profilesList;
    /**
     * Holds the notes of the shown month and is replaced by every show_schedule call. getNote
     * iterates it without a null check, so it must be loaded before any row is built or
     * long-clicked.
     */
    ArrayList<Note> notes = null;
    /**
     * Stays null when the serial check passes. The resume, pause, destroy and donation paths test
     * for null before touching it.
     */
    AdView adView = null;
    private GestureDetector gDetector;
    /**
     * Set while the drawer is sliding and cleared once it settles open or closed. onFling reads it
     * so that a drag on the drawer is not also taken as a month swipe.
     */
    boolean drawerOpening = false;
    /**
     * 0 means no squad is chosen; 1 to 5 map to the names A to E, as getSquadName shows.
     */
    int mySquad;
    private ConsentInformation consentInformation;
    /**
     * Registered in onCreate. Its callback branches on the result code of the finished screen.
     */
    ActivityResultLauncher<Intent> launchActivity;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The country is written only while it is still COUNTRY_NONE, so a later choice by the
        // user is never overwritten. A device language of "cs" gives CZ, and every other language
        // gives PL.
        SharedPreferences prefs = ProfileManager.getActiveProfilePrefs(this);
        // Jeżeli nie ma ustawienia kraju
        if(prefs.getInt("COUNTRY", PREFS.COUNTRY_NONE) == PREFS.COUNTRY_NONE) {
            // Ustaw kraj
            SharedPreferences.Editor editor = prefs.edit();
            if(Locale.getDefault().getLanguage().equals("cs"))
                editor.putInt("COUNTRY", PREFS.COUNTRY_CZ);
            else
                editor.putInt("COUNTRY", PREFS.COUNTRY_PL);
            editor.apply();
        }

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // This listener only tracks the drawerOpening flag. A second listener, the toolbar toggle,
        // is added right after it, and both receive every drawer event.
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int arg0) {
            }

            @Override
            public void onDrawerSlide(View arg0, float arg1) {
                drawerOpening = true;
            }

            @Override
            public void onDrawerOpened(View arg0) {
                drawerOpening = false;
            }

            @Override
            public void onDrawerClosed(View arg0) {
                drawerOpening = false;
            }
        });
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Every touch event reaches this detector through dispatchTouchEvent, so a horizontal
        // fling anywhere on the screen, including over the list, changes the month.
        gDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            // These thresholds are raw pixels, not dp, so the same swipe covers a larger share of
            // the screen on a low-density display.
            private static final int SWIPE_MIN_DISTANCE = 120;
            private static final int SWIPE_MAX_OFF_PATH = 250;
            private static final int SWIPE_THRESHOLD_VELOCITY = 200;

            public boolean onSingleTapUp(MotionEvent arg0) {
                return false;
            }

            public void onShowPress(MotionEvent arg0) {
            }

            public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
                return false;
            }

            public void onLongPress(MotionEvent arg0) {
            }

            // Returns false on every path, so the touch still reaches the views under it. Example:
            // a start at x=500 and an end at x=300 is a 200 px leftward move, above 120. At 800
            // px/s with 40 px of vertical drift, it moves to the next month. A rightward move of
            // the same size goes back one month. A vertical drift above 250 px, an open or sliding
            // drawer, or any exception ignores the gesture.
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                try {
                    if (drawer.isDrawerOpen(GravityCompat.START) || drawerOpening)
                        return false;
                    if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                        return false;

                    if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        // At December (11) a forward swipe wraps to January of the next year, and
                        // at January a backward swipe wraps to December of the year before.
                        if (sel_month < Calendar.DECEMBER)
                            sel_month++;
                        else {
                            sel_month = Calendar.JANUARY;
                            sel_year++;
                        }
                        // The year text is set before the spinner changes. The spinner's listener
                        // ends in show_schedule, which reads the year back from this TextView.
                        t_year.setText(Integer.toString(sel_year));
                        sg_months.setSelection(sel_month);
                    } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        if (sel_month > Calendar.JANUARY)
                            sel_month--;
                        else {
                            sel_month = Calendar.DECEMBER;
                            sel_year--;
                        }
                        t_year.setText(Integer.toString(sel_year));
                        sg_months.setSelection(sel_month);
                    }
                } catch (Exception e) {
                }
                return false;
            }

            public boolean onDown(MotionEvent e) {
                return false;
            }
        });

        lv = findViewById(R.id.listadni);
        // Migrates legacy preference keys into the global preferences before any of them are read
        // below.
        replace_old_prefs();
        // Wstaw aktualną datę na kontrolkę
        final Calendar c = Calendar.getInstance();
        // The screen opens on the current month and year; c is also kept as the fallback for the
        // holiday result.
        sel_year = c.get(Calendar.YEAR);
        t_year = findViewById(R.id.year);
        t_year.setText(Integer.toString(sel_year));
        sel_month = c.get(Calendar.MONTH);
        sg_months = findViewById(R.id.months);
        // Every selection redraws the schedule, including the one set just below and those set by
        // swipes.
        sg_months.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0,
                                       View arg1, int arg2, long arg3) {
                show_schedule();
            }

            public void onNothingSelected(
                    AdapterView<?> arg0) {
            }
        });
        sg_months.setSelection(sel_month);

        Button bt = findViewById(R.id.up);
        // The year buttons parse the displayed text rather than sel_year, and show_schedule then
        // copies the new year into sel_year. Only the year changes; the month stays as it is.
        bt.setOnClickListener(v -> {
            int y = Integer.parseInt(t_year.getText().toString());
            y++;
            t_year.setText(Integer.toString(y));
            show_schedule();
        });

        bt = findViewById(R.id.down);
        bt.setOnClickListener(v -> {
            int y = Integer.parseInt(t_year.getText().toString());
            y--;
            t_year.setText(Integer.toString(y));
            show_schedule();
        });

        // Ustaw date instalacji, jeśli jest pierwsze uruchomienie.
        setDateInstall(c);

        // The result chooses one of two paths. Without a valid serial, ads are loaded; with one,
        // an online check may run and the widgets and alarms are refreshed.
        CheckSN checkSn = new CheckSN();
        boolean isCorrectSN = checkSn.isCorrectSN(this);
        if (!isCorrectSN) {
            loadAd();
        } else {
            // The request goes out only when Identity reports that no connection has been made
            // today.
            if (!Identity.isTodayConnected(this)) {
                Harmonogram4 ma = this;
                RequestQueue rq = Volley.newRequestQueue(this);
                // The query carries the installation id, the serial stored in global preferences
                // and the package version code.
                String url = String.format("https://schedule-check.example/harmonogram4/check/check.php?id=%s&sn=%s&ver=%d",
                        Identity.getInstallationId(this),
                        ProfileManager.getGlobalPrefs(this).getString("USER_SN", null),
                        getSoftwareVersion());
                // The reply must be a plain integer. The last-connected mark is written before
                // parsing, so even a reply that cannot be read counts as today's connection, and a
                // parse failure is only logged. A value above 4 saves empty serial data through
                // CheckSN, starts ads at once and shows a dialog that cannot be cancelled.
                StringRequest resp = new StringRequest(Request.Method.GET, url,
                        response -> {
                            try {
                                Identity.writeLastConnected(ma);
                                int value = Integer.parseInt(response);
                                if (value > 4) {
                                    CheckSN cs = new CheckSN();
                                    cs.save(ma, "", "", true);
                                    loadAd();
                                    AlertDialog.Builder pirat = new AlertDialog.Builder(ma);
                                    pirat.setTitle(R.string.pirat0);
                                    pirat.setView(View.inflate(ma, R.layout.pirat, null));
                                    pirat.setCancelable(false);
                                    AlertDialog dialog = pirat.create();
                                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(android.R.string.ok), (dialog1, which) -> dialog1.dismiss());
                                    dialog.show();
                                }
                            } catch (Exception e) {
                                Log.e("HPlus", "Błąd zapisu");
                            }
                        }, error -> {
                    // A network error is only logged, and the last-connected mark is not written.
                    Log.e("HPlus", "Błąd połączenia");
                });
                rq.add(resp);
            }
            // This runs only in the valid-serial branch, right after the request is queued,
            // without waiting for the reply.
            UpdateWidgetsAndAlarms.Update(this); // Zaktualizuj wszystkie widgety i wszystkie alarmy
        }

        show_info_evaluation(c);

        // Rows are built from day 1 onward, so list position i is day i + 1. The note fragment
        // gets V_NOTE_ID 0 when the day has no note; otherwise it gets the note's id and text.
        // V_MONTH is passed one-based (sel_month + 1), unlike sel_month itself.
        lv.setOnItemLongClickListener((a, v, i, id) -> {
            final int day = i + 1;
            Note note = getNote(day);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            Fragment noteFragment = new NoteFragment();
            Bundle args = new Bundle();
            if (note == null) {
                args.putLong("V_NOTE_ID", 0);
            } else {
                args.putLong("V_NOTE_ID", note.getId());
                args.putString("V_NOTE_STR", note.getTextStr());
            }
            args.putInt("V_YEAR", sel_year);
            args.putInt("V_MONTH", sel_month + 1);
            args.putInt("V_DAY", day);
            noteFragment.setArguments(args);
            fragmentTransaction.replace(R.id.note_placeholder, noteFragment);
            // commitAllowingStateLoss lets the fragment open even after the activity's state has
            // been saved; the transaction may then be lost if the activity is recreated.
            fragmentTransaction.commitAllowingStateLoss();
            return true;
        });

        // Uaktualnij budzik.
        Intent intent = new Intent(this, SetAlarmClockSchedule.class);
        // The broadcast goes explicitly to SetAlarmClockSchedule, which recalculates the alarm on
        // each launch of this screen.
        intent.setAction(PREFS.UPDATE_ALARM_NAME);
        sendBroadcast(intent);

        // From Android 12 (API S) alarm scheduling needs a separate permission. It is checked only
        // when GLOBAL_ALARM_ON is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            SharedPreferences globalPrefs = ProfileManager.getGlobalPrefs(this);
            // Sprawdzenie uprawnień, czy aplikacja ma uprawnienia aby ustawić budzik.
            if(globalPrefs.getBoolean("GLOBAL_ALARM_ON", false)) // Test tylko gdy budzik jest globalnie włączony
                TestAlarmPermissions.TestAndShowDialog(this, true, false);
        }

        launchActivity = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A holiday result sets the year and month from its extras, falling back to
                    // the values of c captured at onCreate. The explicit show_schedule matters
                    // when the month is unchanged, because setting the spinner to its current
                    // position does not fire the selection listener.
                    if(result.getResultCode() == Harmonogram4.RESULT_FROM_HOLIDAY) {
                        Intent data = result.getData();
                        sel_year = data.getIntExtra("SEL_YEAR", c.get(Calendar.YEAR));
                        t_year.setText(Integer.toString(sel_year));
                        sel_month = data.getIntExtra("SEL_MONTH", c.get(Calendar.MONTH));
                        sg_months.setSelection(sel_month);
                        show_schedule();
                    }
                    else if(result.getResultCode() == Harmonogram4.RESULT_FROM_PROFILE)
                        show_schedule();
                    else if(result.getResultCode() == Harmonogram4.RESULT_FROM_PREFERENCES)
                        show_schedule();
                    else if(result.getResultCode() == Harmonogram4.RESULT_FROM_DONATION) {
                        // Wyrejestruj reklamę
                        LinearLayout mainLayout = findViewById(R.id.mainLayout);
                        // After a donation result the banner is removed from the layout and
                        // destroyed. adView keeps its reference, so onResume and onPause still
                        // call it.
                        if (adView != null) {
                            mainLayout.removeView(adView);
                            adView.destroy();
                        }
                    }
                });
    }

    /**
     * Reads the integer versionCode from the package info and sends 0 if the package cannot be
     * found.
     */
    private int getSoftwareVersion(){
        try {
            return this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e){
            return 0;
        }
    }

    /**
     * The ad width is the screen width in dp, found by dividing pixels by density. Example: 1080
     * px at density 2.75 gives 392 dp, which is passed as the anchored adaptive banner width for
     * the current orientation.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Starts two things without ordering between them: a consent information update, and a banner
     * that is added and loaded right away. Any exception while building the banner is swallowed,
     * which leaves the screen without an ad.
     */
    private void loadAd() {
        // Set tag for under age of consent. false means users are not under age
        // of consent.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        // The consent form is loaded only when the update succeeds and reports that a form is
        // available; update errors are ignored.
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    // The consent information state was updated.
                    // You are now ready to check if a form is available.
                    if (consentInformation.isConsentFormAvailable()) {
                        loadForm();
                    }
                },
                formError -> {
                    // Handle the error.
                });

        LinearLayout mainLayout = findViewById(R.id.mainLayout);
        try {
            // Initialize the Mobile Ads SDK
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                }
            });

            adView = new AdView(this);
            // Konwersja dp na piksele
            int margin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()); // Marginesy ustawione na 20dp
            LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            blp.setMargins(0, margin, 0, margin);

            adView.setLayoutParams(blp);
            adView.setAdUnitId("YOUR_AD_UNIT_ID");
            adView.setAdSize(getAdSize());
            AdRequest adRequest = new AdRequest.Builder().build();
            // Set an AdListener on the AdView to wait for the ad to load before
            // showing it.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Jeżeli to bieżący miesiąc, tak by to dzisiejszy dzień był wysokości ekranu
                    final Calendar c = Calendar.getInstance();
                    int y = c.get(Calendar.YEAR);
                    if (y == sel_year) {
                        int m = c.get(Calendar.MONTH);
                        if (m == sel_month) {
                            lv.clearFocus();
                            lv.post(() -> lv.setSelection(c.get(Calendar.DAY_OF_MONTH) - 1));
                        }
                    }
                }
            });
            // Index 0 puts the banner above every other child of the main layout.
            mainLayout.addView(adView, 0);
            // Start loading the ad.
            adView.loadAd(adRequest);
        } catch (Exception e) {
        }
    }

    /**
     * The form is shown only while the consent status is REQUIRED. When it is dismissed it reloads
     * itself, and the loop stops once the status is no longer REQUIRED. Load errors are ignored.
     */
    public void loadForm() {
        // Loads a consent form. Must be called on the main thread.
        UserMessagingPlatform.loadConsentForm(
                this,
                consentForm -> {
                    if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                        consentForm.show(
                                this,
                                formError -> {
                                    // Handle dismissal by reloading form.
                                    loadForm();
                                });
                    }
                },
                formError -> {
                    // Handle the error
                });
    }

    /**
     * Closes the drawer first and then opens the chosen screen. Holidays, donation and settings go
     * through launchActivity so that their result codes are handled; the others are started
     * without a result and picked up by onResume's redraw. Every path returns true, including the
     * profile item and unknown ids.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        int id = item.getItemId();
        if (id == R.id.item_holidays) {
            Intent i = new Intent(this, Holidays.class);
            launchActivity.launch(i);
            return true;
        }
        if (id == R.id.item_donation) {
            Intent i = new Intent(this, Donation.class);
            launchActivity.launch(i);
            return true;
        }
        if (id == R.id.item_settings) {
            Intent i = new Intent(this, ProgramPreferences.class);
            launchActivity.launch(i);
            return true;
        }
        if (id == R.id.item_about) {
            Intent i = new Intent(this, ProgramAbout.class);
            startActivity(i);
            return true;
        }
        if (id == R.id.item_info) {
            Intent i = new Intent(this, Information.class);
            startActivity(i);
            return true;
        }
        if (id == R.id.item_addDW) {
            Intent i = new Intent(this, ListDW.class);
            startActivity(i);
            return true;
        }
        if (id == R.id.item_addWD) {
            Intent i = new Intent(this, WorkDaysList.class);
            startActivity(i);
            return true;
        }
        if (id == R.id.item_overtime) {
            Intent i = new Intent(this, OvertimesList.class);
            startActivity(i);
            return true;
        }
        if (id == R.id.item_alarm) {
            Intent i = new Intent(this, SetAlarm.class);
            startActivity(i);
            return true;
        }
        if (id == R.id.item_send) {
            share();
            return true;
        }
        if (id == R.id.item_addNote) {
            Intent i = new Intent(this, ListNote.class);
            startActivity(i);
            return true;
        }
        if (id == R.id.item_help) {
            Intent i = new Intent(this, Help.class);
            // The help screen is told which help page to show through the V_HELP extra.
            i.putExtra(Help.V_HELP, Help.HELP_MAIN);
            startActivity(i);
            return true;
        }
        if (id == R.id.item_profile) {
            showProfileDialog();
        }
        return true;
    }

    public boolean onTouchEvent(MotionEvent me) {
        return gDetector.onTouchEvent(me);
    }

    /**
     * The detector sees each event before any child view. It passes an event on only when the
     * detector reports it as handled, and since onDown and onFling return false, events normally
     * continue to the children.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (gDetector != null && gDetector.onTouchEvent(event))
            return true;
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only a second press leaves the screen.
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else
        super.onBackPressed();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Redrawing on every resume picks up changes made in screens started without a result,
        // such as note and work-day lists.
        show_schedule();
        if (adView != null)
            adView.resume();
    }

    @Override
    public void onPause()
    {
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // Usuń z katalogu plików aplikacji pliki zawierające w nazwie "harmonogram"
        File[] arr = this.getFilesDir().listFiles();
        if(arr != null) {
            for (File f : arr) {
                if (f.getName().contains("harmonogram"))
                    f.delete();
            }
        }

        // Usuń z katalogu temp pliki harmonogram_*
        File temp = new File(Environment.getExternalStorageDirectory(), "temp");
        arr = temp.listFiles();
        if(arr != null) {
            for (File f : arr) {
                if (f.getName().contains("harmonogram"))
                    f.delete();
            }
        }
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    /**
     * Rebuilds the header and the whole month list from the active profile's preferences. The
     * squad count is TYPE_CUSTOM_SQUAD_COUNT for type 7, 5 for type 8 and 4 for every other type.
     */
    public void show_schedule()
    {
        SharedPreferences prefs = ProfileManager.getActiveProfilePrefs(this);
        int system = prefs.getInt("TYPE", PREFS.TYPE_DEFAULT);
        int squad;
        if(system == 7)
            squad = prefs.getInt("TYPE_CUSTOM_SQUAD_COUNT", PREFS.TYPE_CUSTOM_SQUAD_COUNT_DEFAULT);
        else {
            if (system == 8)
                squad = 5;
            else
                squad = 4;
        }

        SharedPreferences globalPrefs = ProfileManager.getGlobalPrefs(this);

        // Header colours come from the global preferences, shared by all profiles; the squad names
        // come from the active profile.
        int back = globalPrefs.getInt("COLOR_BACK_HEADER", PREFS.COLOR_BACK_HEADER_DEFAULT);
        int text = globalPrefs.getInt("COLOR_TEXT_HEADER", PREFS.COLOR_TEXT_HEADER_DEFAULT);

        mySquad = prefs.getInt("MY_SQUAD", PREFS.MY_SQUAD_DEFAULT);
        int valueView = prefs.getInt("VIEW_TYPE", PREFS.VIEW_MULTISQUAD);

        // Tworzenie Nagłówka
        LinearLayout hl = findViewById(R.id.header_group);
        // The header always starts with two empty weight-1 cells. The multi-squad view adds one
        // weight-1 name cell per squad: with 4 squads there are 6 equal cells. The single-squad
        // views add one weight-3 cell, which takes 3/5 of the width.
        hl.removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        TextView tv2 = new TextView(this);
        tv2.setBackgroundColor(back);
        tv2.setLayoutParams(lp);
        hl.addView(tv2);
        TextView tv22 = new TextView(this);
        tv22.setBackgroundColor(back);
        tv22.setLayoutParams(lp);
        hl.addView(tv22);

        if (valueView == PREFS.VIEW_MULTISQUAD) {
            // Jeśli widok pełny: nagłówek z nazwami wszystkich zmian
            TextView tv3 = new TextView(this);
            tv3.setText(prefs.getString("NAME_A", "A"));
            tv3.setBackgroundColor(back);
            tv3.setTextColor(text);
            tv3.setLayoutParams(lp);
            tv3.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
            tv3.setTypeface(Typeface.DEFAULT_BOLD);
            hl.addView(tv3);

            TextView tv4 = new TextView(this);
            tv4.setText(prefs.getString("NAME_B", "B"));
            tv4.setBackgroundColor(back);
            tv4.setTextColor(text);
            tv4.setLayoutParams(lp);
            tv4.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
            tv4.setTypeface(Typeface.DEFAULT_BOLD);
            hl.addView(tv4);

            // Squads C, D and E appear only when the count reaches 3, 4 and 5.
            if (squad > 2) {
                TextView tv5 = new TextView(this);
                tv5.setText(prefs.getString("NAME_C", "C"));
                tv5.setBackgroundColor(back);
                tv5.setTextColor(text);
                tv5.setLayoutParams(lp);
                tv5.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                tv5.setTypeface(Typeface.DEFAULT_BOLD);
                hl.addView(tv5);
            }
            if (squad > 3) {
                TextView tv6 = new TextView(this);
                tv6.setText(prefs.getString("NAME_D", "D"));
                tv6.setBackgroundColor(back);
                tv6.setTextColor(text);
                tv6.setLayoutParams(lp);
                tv6.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                tv6.setTypeface(Typeface.DEFAULT_BOLD);
                hl.addView(tv6);
            }
            if (squad > 4) {
                TextView tv7 = new TextView(this);
                tv7.setText(prefs.getString("NAME_E", "E"));
                tv7.setBackgroundColor(back);
                tv7.setTextColor(text);
                tv7.setLayoutParams(lp);
                tv7.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                tv7.setTypeface(Typeface.DEFAULT_BOLD);
                hl.addView(tv7);
            }
        }
        else if(valueView == PREFS.VIEW_SINGLESQUAD || valueView == PREFS.VIEW_SINGLESQUADNOTES) {
            // Jeśli widok okrojony lub widok okrojony z notatkami
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3);
            TextView tv3 = new TextView(this);
            // Only the chosen squad's name is shown. getSquadName also returns A's name when no
            // squad is chosen (0).
            tv3.setText(getSquadName(prefs, mySquad));
            tv3.setBackgroundColor(back);
            tv3.setTextColor(text);
            tv3.setLayoutParams(lp3);
            tv3.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
            tv3.setTypeface(Typeface.DEFAULT_BOLD);
            hl.addView(tv3);
        }
        // Zakończono tworzenie nagłówka

        Spinner spin = findViewById(R.id.months);
        // The widgets are the source of truth: sel_month and sel_year are overwritten from the
        // spinner and the year text on each redraw.
        sel_month = spin.getSelectedItemPosition();
        TextView yt = findViewById(R.id.year);
        sel_year = Integer.parseInt(yt.getText().toString());
        int year = sel_year;
        // A cleared GMT calendar has all time fields at zero and no daylight-saving shifts, so
        // adding one day at a time never skips or repeats a date.
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        date.clear();
        date.set(year, sel_month, 1);

        // Wczytaj notatki z wybranego miesiąca.
        if(notes != null) {
            notes.clear();
            notes = null;
        }

        // The calculator is opened for the shown month, supplies the notes and every row value,
        // and is closed only after all rows are built.
        HarmonogramCalc h = new HarmonogramCalc(this, sel_year, sel_month);
        notes = h.getNotes(year, sel_month);

        ArrayList<RowSchedule> rows = new ArrayList<>();
        // Adds one row per day until the month rolls over. A leap-year February gives 29 rows,
        // with row index = day − 1, which the long-click handler relies on.
        while (date.get(Calendar.MONTH) == sel_month) {
            // Squads are numbered from 1 here. Columns past the squad count stay null.
            String a = h.getChangeDayStr(1, date);
            String b = h.getChangeDayStr(2, date);
            String c = null;
            if (squad > 2)
                c = h.getChangeDayStr(3, date);
            String d = null;
            if (squad > 3)
                d = h.getChangeDayStr(4, date);
            String e = null;
            if (squad > 4)
                e = h.getChangeDayStr(5, date);
            boolean holiday = h.isHoliday(date);
            boolean hasNote = false;
            String noteStr = null;

            Note n = getNote(date.get(Calendar.DAY_OF_MONTH));
            if (n != null) {
                hasNote = true;
                // Note text is attached only in the single-squad-with-notes view; the other views
                // get only the hasNote flag.
                if (valueView == PREFS.VIEW_SINGLESQUADNOTES)
                    noteStr = n.getTextStr();
            }
            int mySquad = this.mySquad;
            boolean dayOff = false;
            // The day is marked off only when a squad is chosen (above 0) and either an entry for
            // that day exists (any non-zero id; a tagged leave day's id is negative) or no shift
            // falls on it. With squad 0 no day is marked.
            if (mySquad > 0)
                if (h.getOFF_ID(mySquad, date) != 0 || h.getShiftDayInt(mySquad, date) == 0)
                    dayOff = true; // dzień wolny: wpisane wolne lub brak zmiany

            // The calendar is cloned because the loop keeps moving date forward; without the
            // clone, every row would share one object ending on the next month's first day.
            rows.add(new RowSchedule(
                    this,
                    a,
                    b,
                    c,
                    d,
                    e,
                    (Calendar)date.clone(),
                    this.mySquad,
                    holiday,
                    hasNote,
                    noteStr,
                    dayOff));
            date.add(Calendar.DATE, 1);
        }

        // Each squad count from 2 to 5 has its own row layout for the multi-squad view, and the
        // two single-squad views each have one layout.
        if(valueView == PREFS.VIEW_MULTISQUAD) {
            if (squad == 2) {
                ScheduleAdapter adapter = new ScheduleAdapter(this, R.layout.list_row_2, rows, squad, valueView);
                lv.setAdapter(adapter);
            }
            else if (squad == 3) {
                ScheduleAdapter adapter = new ScheduleAdapter(this, R.layout.list_row_3, rows, squad, valueView);
                lv.setAdapter(adapter);
            }
            else if (squad == 4) {
                ScheduleAdapter adapter = new ScheduleAdapter(this, R.layout.list_row_4, rows, squad, valueView);
                lv.setAdapter(adapter);
            }
            else if (squad == 5) {
                ScheduleAdapter adapter = new ScheduleAdapter(this, R.layout.list_row_5, rows, squad, valueView);
                lv.setAdapter(adapter);
            }
        } else if(valueView == PREFS.VIEW_SINGLESQUAD){ // Jeśli widok okrojony
            ScheduleAdapter adapter = new ScheduleAdapter(this, R.layout.list_row_single, rows, squad, valueView);
            lv.setAdapter(adapter);
        }
        else if(valueView == PREFS.VIEW_SINGLESQUADNOTES) { // Jeśli widok okrojony z notatkami
            ScheduleAdapter adapter = new ScheduleAdapter(this, R.layout.list_row_singlenotes, rows, squad, valueView);
            lv.setAdapter(adapter);
        }

        // Zwolnienie obiektu DB
        h.close();

        // Jeżeli to bieżący miesiąc, tak by to dzisiejszy dzień był wysokości ekranu
        final Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.YEAR);
        if(y == sel_year) {
            int m = c.get(Calendar.MONTH);
            if(m == sel_month)
                lv.setSelection(c.get(Calendar.DAY_OF_MONTH) - 1);
        }
    }

    void  showProfileDialog() {
        // SEL_PROFILE defaults to profile 1, the same default switch_profile uses.
        long selProfile = ProfileManager.getGlobalPrefs(this).getLong("SEL_PROFILE", 1);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.menu_profile);
        RadioGroup rg = new RadioGroup(this);
        rg.setOrientation(RadioGroup.VERTICAL);

        ProfileDb_DataSource dbds = new ProfileDb_DataSource(this);
        dbds.open_R();
        profilesList = dbds.getProfiles();
        // Each radio button's tag holds the profile ID; the listener below casts the tag back to
        // long.
        for (ProfileManager.Profile profile : profilesList) {
            RadioButton rb = new AppCompatRadioButton(this);
            rb.setText(profile.getName());
            rb.setTag(profile.getID());
            if (selProfile == profile.getID())
                rb.setChecked(true);
            rg.addView(rb);
        }
        dbds.close();
        builder.setView(rg);
        final AlertDialog dialog = builder.create();
        int count = rg.getChildCount();
        // Click listeners are attached after the dialog is created, because each one must dismiss
        // that dialog before switching.
        for (int i = 0; i < count; i++) {
            RadioButton rb = (RadioButton) rg.getChildAt(i);
            rb.setOnClickListener(view -> {
                dialog.dismiss();
                RadioButton b = ((RadioButton) view);
                long id = (long) b.getTag();
                switch_profile(id);
            });
        }
        // The edit button opens the profile editor through launchActivity, so a
        // RESULT_FROM_PROFILE on return redraws the schedule.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getResources().getString(R.string.profiledialog_edit),
                (d, which) -> {
                    d.dismiss();
                    Intent i = new Intent(this, ProfileAddEdit.class);
                    launchActivity.launch(i);
                });
        dialog.show();
    }

    /**
     * Choosing the profile that is already selected does nothing. Otherwise the new id is stored,
     * the schedule is redrawn from the new profile and widgets and alarms are updated.
     */
    void switch_profile(long id) {
        SharedPreferences globalPrefs = ProfileManager.getGlobalPrefs(this);
        if(globalPrefs.getLong("SEL_PROFILE", 1) != id) { // Właściwy profil nie jest wybrany
            // Switch profile
            SharedPreferences.Editor editor = globalPrefs.edit();
            editor.putLong("SEL_PROFILE", id);
            editor.apply();
            show_schedule();
            UpdateWidgetsAndAlarms.Update(this);
        }
    }

    /**
     * The list index decides the action: 0 generates the month JPEG and sends it, 1 generates it
     * and saves it to Downloads, 2 explains and then shares the settings file. Each of the first
     * two builds a fresh JPEG.
     */
    void share()
    {
        ArrayAdapter<String> listAdapter = new ArrayAdapter<>(
                this, android.R.layout.select_dialog_item);
        listAdapter.add(getResources().getString(R.string.send_send));
        listAdapter.add(getResources().getString(R.string.send_sd));
        listAdapter.add(getResources().getString(R.string.send_settings));

        AlertDialog.Builder alert_chooser = new AlertDialog.Builder(this);
        alert_chooser.setTitle(getResources().getString(R.string.send_title));
        alert_chooser.setAdapter(listAdapter,  (dialog, which) -> {
            if (which == 0) {

                File jpeg_file = generate_jpg();
                // The file is used only if it exists; generate_jpg has already shown an error
                // dialog on failure.
                if (jpeg_file.exists())
                    send_mms(jpeg_file);
            } else if (which == 1) {
                File jpeg_file = generate_jpg();
                if (jpeg_file.exists())
                    send_save_to_SD(jpeg_file);
            }
            else if(which == 2) {
                shareSettingsInfo();
            }
        });
        AlertDialog alertDialog = alert_chooser.create();
        alertDialog.show();
    }

    /**
     * Copies the JPEG into a new MediaStore entry under Downloads/HarmonogramBackup, then shares
     * that content URI. sms_body and EXTRA_TEXT carry the same message for messaging and other
     * apps. Any failure, including one in the copy, ends in an error dialog.
     */
    void send_mms(File f) {
        Intent intent;
        ContentResolver contentResolver = getContentResolver();
        ContentValues image = new ContentValues();
        image.put(MediaStore.MediaColumns.DISPLAY_NAME,f.getName());
        image.put(MediaStore.MediaColumns.MIME_TYPE,"image/jpeg");
        image.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/HarmonogramBackup");
        Uri imageUri = contentResolver.insert(MediaStore.Files.getContentUri("external"),image);
        try {
            OutputStream out = contentResolver.openOutputStream(imageUri);
            copyFileToStream(f, out);
            intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.putExtra("sms_body", getResources().getString(R.string.send_send_message));
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.send_send_message));
            intent.setType("image/jpg");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.send_send_chooser)));
        } catch (Exception e) {
            show_error(getResources().getString(R.string.error_nosave), e);
        }
    }

    /**
     * OK continues to shareSettings; Cancel only closes the dialog.
     */
    void shareSettingsInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.send_settings);
        builder.setMessage(R.string.send_settings_info);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            shareSettings();
        });

        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * An existing settings file must be deleted first; if that fails, the method returns without a
     * message. All values are stored as strings: the type, nine names, and year, month and day for
     * each of squads A to E.
     */
    void shareSettings() {
        File f = new File(this.getFilesDir(), "ustawieniagrafiku.schconf");
        if (f.exists())
            if(!f.delete())
                return;
        SharedPreferences prefs = ProfileManager.getActiveProfilePrefs(this);

        int system = prefs.getInt("TYPE", PREFS.TYPE_DEFAULT);

        Map<String, String> vp = new HashMap<>();
        vp.put("TYPE", Integer.toString(system));
        vp.put("NAME_A", prefs.getString("NAME_A", "A"));
        vp.put("NAME_B", prefs.getString("NAME_B", "B"));
        vp.put("NAME_C", prefs.getString("NAME_C", "C"));
        vp.put("NAME_D", prefs.getString("NAME_D", "D"));
        vp.put("NAME_E", prefs.getString("NAME_E", "E"));
        vp.put("NAME_1", prefs.getString("NAME_1", "1"));
        vp.put("NAME_2", prefs.getString("NAME_2", "2"));
        vp.put("NAME_3", prefs.getString("NAME_3", "3"));
        vp.put("NAME_4", prefs.getString("NAME_4", "4"));

        int aYear = prefs.getInt("A_YEAR", PREFS.A_YEAR_DEFAULT);
        int aMonth = prefs.getInt("A_MONTH", PREFS.A_MONTH_DEFAULT);
        int aDay = prefs.getInt("A_DAY", PREFS.A_DAY_DEFAULT);
        int bYear = prefs.getInt("B_YEAR", PREFS.B_YEAR_DEFAULT);
        int bMonth = prefs.getInt("B_MONTH", PREFS.B_MONTH_DEFAULT);
        int bDay = prefs.getInt("B_DAY", PREFS.B_DAY_DEFAULT);
        int cYear = prefs.getInt("C_YEAR", PREFS.C_YEAR_DEFAULT);
        int cMonth = prefs.getInt("C_MONTH", PREFS.C_MONTH_DEFAULT);
        int cDay = prefs.getInt("C_DAY", PREFS.C_DAY_DEFAULT);
        int dYear = prefs.getInt("D_YEAR", PREFS.D_YEAR_DEFAULT);
        int dMonth = prefs.getInt("D_MONTH", PREFS.D_MONTH_DEFAULT);
        int dDay = prefs.getInt("D_DAY", PREFS.D_DAY_DEFAULT);
        int eYear = prefs.getInt("E_YEAR", PREFS.E_YEAR_DEFAULT);
        int eMonth = prefs.getInt("E_MONTH", PREFS.E_MONTH_DEFAULT);
        int eDay = prefs.getInt("E_DAY", PREFS.E_DAY_DEFAULT);

        vp.put("A_YEAR", Integer.toString(aYear));
        vp.put("A_MONTH", Integer.toString(aMonth));
        vp.put("A_DAY", Integer.toString(aDay));
        vp.put("B_YEAR", Integer.toString(bYear));
        vp.put("B_MONTH", Integer.toString(bMonth));
        vp.put("B_DAY", Integer.toString(bDay));
        vp.put("C_YEAR", Integer.toString(cYear));
        vp.put("C_MONTH", Integer.toString(cMonth));
        vp.put("C_DAY", Integer.toString(cDay));
        vp.put("D_YEAR", Integer.toString(dYear));
        vp.put("D_MONTH", Integer.toString(dMonth));
        vp.put("D_DAY", Integer.toString(dDay));
        vp.put("E_YEAR", Integer.toString(eYear));
        vp.put("E_MONTH", Integer.toString(eMonth));
        vp.put("E_DAY", Integer.toString(eDay));

        // Jeśli własne ustawienia
        if (system == 7) {
            vp.put("TYPE_CUSTOM", prefs.getString("TYPE_CUSTOM", ""));
            int squad = prefs.getInt("TYPE_CUSTOM_SQUAD_COUNT", PREFS.TYPE_CUSTOM_SQUAD_COUNT_DEFAULT);
            int hours = prefs.getInt("TYPE_CUSTOM_HOURSDAY", PREFS.TYPE_CUSTOM_HOURSDAY_DEFAULT);
            int changes = prefs.getInt("TYPE_CUSTOM_CHANGES", PREFS.TYPE_CUSTOM_CHANGES_DEFAULT);
            boolean holidays_off = prefs.getBoolean("TYPE_CUSTOM_HOLIDAY_OFF", false);
            boolean sat_sun_off = prefs.getBoolean("TYPE_CUSTOM_SAT_SUN_OFF", false);

            vp.put("TYPE_CUSTOM_SQUAD_COUNT", Integer.toString(squad));
            vp.put("TYPE_CUSTOM_HOURSDAY", Integer.toString(hours));
            vp.put("TYPE_CUSTOM_CHANGES", Integer.toString(changes));
            vp.put("TYPE_CUSTOM_HOLIDAY_OFF", Boolean.toString(holidays_off));
            vp.put("TYPE_CUSTOM_SAT_SUN_OFF", Boolean.toString(sat_sun_off));
        }

        // The file is shared only when Map2File.save reports success.
        if(Map2File.save(vp, f))
            send_settings(f);
    }

    /**
     * Follows the same MediaStore copy-then-share steps as send_mms, but with a binary MIME type
     * and a subject line.
     */
    void send_settings(File f) {
        ContentResolver contentResolver = getContentResolver();
        ContentValues file = new ContentValues();
        file.put(MediaStore.MediaColumns.DISPLAY_NAME,f.getName());
        file.put(MediaStore.MediaColumns.MIME_TYPE,"application/octet-stream");
        file.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/HarmonogramBackup");
        Uri settingsUri = contentResolver.insert(MediaStore.Files.getContentUri("external"),file);
        try {
            OutputStream out = contentResolver.openOutputStream(settingsUri);
            copyFileToStream(f, out);
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, "");
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.send_subject));
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.send_send_message));
            intent.setType("application/octet-stream");
            intent.putExtra(Intent.EXTRA_STREAM, settingsUri);
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.send_send_chooser)));
        } catch (Exception e) {
            show_error(getResources().getString(R.string.error_nosave), e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the storage request is handled here. A denial with
        // shouldShowRequestPermissionRationale false means the system will no longer ask, so a
        // different toast is shown.
        switch (requestCode) {
            case RETURN_FROM_PERMISSION_STORAGE: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, R.string.permission_add, Toast.LENGTH_LONG).show();
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            Toast.makeText(this, R.string.permission_del, Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(this, R.string.permission_never, Toast.LENGTH_LONG).show();
                    }
                }
            } break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The target path is the EditText's text. Missing parent folders are created and any file
     * already there is deleted before the copy.
     */
    private void saveCopyToSd(EditText et, File f, DialogInterface dialog, int whichButton) {
        try {
            File sdcard = new File(et.getText().toString());

            File sddir = sdcard.getParentFile();
            if (!sddir.exists())
                sddir.mkdirs();

            if (sdcard.exists())
                sdcard.delete();

            copyFile(f, sdcard);
            Toast.makeText(this.getApplicationContext(), R.string.send_saveok, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            show_error(getResources().getString(R.string.error_nosave), e);
        }
    }

    /**
     * Stores the JPEG in Downloads/HarmonogramBackup through MediaStore and names that folder in
     * the success dialog.
     */
    void send_save_to_SD(File f) {
        ContentResolver contentResolver = getContentResolver();
        ContentValues image = new ContentValues();
        image.put(MediaStore.MediaColumns.DISPLAY_NAME,f.getName());
        image.put(MediaStore.MediaColumns.MIME_TYPE,"application/octet-stream");
        image.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/HarmonogramBackup");
        Uri imageUri = contentResolver.insert(MediaStore.Files.getContentUri("external"),image);
        try {
            OutputStream out = contentResolver.openOutputStream(imageUri);
            copyFileToStream(f, out);
            show_Info(getResources().getString(R.string.send_saveok) + "\n\nFolder:\nDownload/HarmonogramBackup");
        } catch (Exception e) {
            show_error(getResources().getString(R.string.error_nosave), e);
        }
    }

    void show_Info(String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(android.R.string.dialog_alert_title);
        alert.setIcon(android.R.drawable.ic_dialog_info);
        alert.setMessage(msg);
        alert.setPositiveButton(android.R.string.ok, null);
        alert.show();
    }

    /**
     * The alert text is msg followed directly by the exception's message.
     */
    void show_error(String msg, Exception e) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(android.R.string.dialog_alert_title);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.setMessage(msg + e.getMessage());
        alert.setPositiveButton(android.R.string.ok, null);
        alert.show();
    }

    /**
     * Copies in 1 KB chunks until read returns -1, then closes both streams, including the
     * caller's destination stream.
     */
    void copyFileToStream(File srcFile, OutputStream destStream) throws IOException {
        InputStream input = new FileInputStream(srcFile);
        byte[] buf = new byte[1024];
        int len;
        while ((len = input.read(buf)) != -1)
            destStream.write(buf, 0, len);
        input.close();
        destStream.close();
    }

    /**
     * The loop stops when read returns 0 or -1; the output is flushed before closing.
     */
    void copyFile(File srcFile, File destFile) throws IOException {
        // Open bytes streams to the source and destination.
        InputStream in = Files.newInputStream(srcFile.toPath());
        OutputStream out = Files.newOutputStream(destFile.toPath());

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.flush();
        out.close();
    }

    /**
     * Renders the month that is currently shown. On error the dialog is shown but the file is
     * still returned, so callers check that it exists.
     */
    private File generate_jpg() {
        GenerateJPG g = new GenerateJPG(this);
        File f = g.schedule(sel_year, sel_month);
        if(g.isError())
            show_error(getResources().getString(R.string.error_gen), g.getException());
        return f;
    }

    /**
     * A no-op with the DialogInterface.OnClickListener signature, usable as a method reference for
     * a button that only closes its dialog.
     */
    private static void doNothing(DialogInterface dialog, int which) {
    }

    /**
     * START_DATE_INFO has three states. 0 is unset and stores now. A positive value is a
     * timestamp: the prompt appears once more than 14 days have passed. -1 means never ask again.
     * Example: stored on day 0 gives a prompt date of day 14, so a launch on day 15 shows the
     * prompt and a launch on day 10 does not.
     */
    private void show_info_evaluation(Calendar now) {
        final Calendar promptDate = Calendar.getInstance();
        SharedPreferences globalPrefs = ProfileManager.getGlobalPrefs(this);
        long dateStart = globalPrefs.getLong("START_DATE_INFO", 0);
        if(dateStart == 0) {
            SharedPreferences.Editor editor = globalPrefs.edit();
            editor.putLong("START_DATE_INFO", now.getTimeInMillis());
            editor.apply();
        }
        else if(dateStart > 0) {
            promptDate.setTimeInMillis(dateStart);
            // +14 dni
            promptDate.add(Calendar.DAY_OF_MONTH, 14);
            if(promptDate.compareTo(now) < 0) {
                // Wyświetl pytanie
                AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setMessage(getResources().getString(R.string.ocena_info));
                // Rating writes -1 before opening the store page. If no app can open the market
                // URI, an error dialog is shown and the prompt still stays off.
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ocena_ocen),
                        (dialog1, which) -> {
                            try {
                                SharedPreferences.Editor editor = ProfileManager.getGlobalPrefs(this).edit();
                                editor.putLong("START_DATE_INFO", -1);
                                editor.apply();
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse("market://details?id=pl.org.zenvotia.harmonogram4"));
                                startActivity(i);
                            } catch(Exception ex) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setTitle(R.string.infobox_error);
                                builder.setMessage(R.string.infobox_nomarket);
                                builder.show();
                            }
                        });
                // Postponing stores the current time, which restarts the 14-day wait.
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.ocena_przeloz),
                        (dialog12, which) -> {
                            SharedPreferences.Editor editor = ProfileManager.getGlobalPrefs(this).edit();
                            editor.putLong("START_DATE_INFO", Calendar.getInstance().getTimeInMillis());
                            editor.apply();
                        });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.ocena_nie),
                        (dialog13, which) -> {
                            SharedPreferences.Editor editor = ProfileManager.getGlobalPrefs(this).edit();
                            editor.putLong("START_DATE_INFO", -1);
                            editor.apply();
                        });
                dialog.show();
            }
        }
    }

    /**
     * The install date is written once, when the key is still 0 after replace_old_prefs.
     */
    private void setDateInstall(Calendar now) {
        SharedPreferences prefs = ProfileManager.getGlobalPrefs(this);
        long v = prefs.getLong("DATE_INSTALL", 0);
        // Jeśli po raz pierwszy
        if(v == 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("DATE_INSTALL", now.getTimeInMillis());
            editor.apply();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if (id == R.id.toggle_view) {
            toggleViewDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Linear search that returns the first note whose day matches, or null if there is none. notes
     * must not be null.
     */
    Note getNote(int day) {
        for (Note n : notes) {
            if (n.getDayInt() == day)
                return n;
        }
        return null;
    }

    /**
     * A SEL_PROFILE of 0 marks preferences from before profiles existed. Profile 1 is then
     * selected, and the user's email and serial are copied from the profile preferences to the
     * global ones. For custom type 7 without a squad count, one is derived: TYPE_CUSTOM_SYSTEM 0
     * gives 4 and any other value gives 5.
     */
    void replace_old_prefs() {
        SharedPreferences prefs = ProfileManager.getGlobalPrefs(this);
        SharedPreferences.Editor editor = prefs.edit();
        long selProfile = prefs.getLong("SEL_PROFILE", 0);
        if(selProfile == 0) {
            editor.putLong("SEL_PROFILE", 1);
        }
        SharedPreferences profilePrefs = ProfileManager.getActiveProfilePrefs(this);
        int type = profilePrefs.getInt("TYPE", PREFS.TYPE_DEFAULT);
        if(type == 7 && profilePrefs.getInt("TYPE_CUSTOM_SQUAD_COUNT", 0) == 0) {
            int squad;
            int typeCustomSystem = profilePrefs.getInt("TYPE_CUSTOM_SYSTEM", PREFS.TYPE_CUSTOM_SYSTEM_OLD_DEFAULT);
            if(typeCustomSystem == 0)
                squad = 4;
            else
                squad = 5;
            SharedPreferences.Editor editor1 = profilePrefs.edit();
            editor1.putInt("TYPE_CUSTOM_SQUAD_COUNT", squad);
            editor1.apply();
        }
        // Stare preferencje użytkownika
        if(selProfile == 0) {
            String userEmail = profilePrefs.getString("USER_EMAIL", null);
            String userSN = profilePrefs.getString("USER_SN", null);
            editor.putString("USER_EMAIL", userEmail);
            editor.putString("USER_SN", userSN);
        }

        // The rating and install dates are copied from profile 1 only when the global key is
        // missing. A copied 0 still counts as unset in show_info_evaluation and setDateInstall.
        long dateStart = prefs.getLong("START_DATE_INFO", 0);
        if(dateStart == 0) {
            long dateStartOld = ProfileManager.getProfilePrefs(this, 1).getLong("START_DATE_INFO", 0);
            editor.putLong("START_DATE_INFO", dateStartOld);
        }
        long dateInstall = prefs.getLong("DATE_INSTALL", 0);
        if(dateInstall == 0) {
            long dateInstallOld = ProfileManager.getProfilePrefs(this, 1).getLong("DATE_INSTALL", 0);
            editor.putLong("DATE_INSTALL", dateInstallOld);
        }
        // All global changes go in one apply; the squad-count change goes through a separate
        // editor on the profile preferences.
        editor.apply();
    }

    private void toggleViewDialog() {
        SharedPreferences prefs = ProfileManager.getActiveProfilePrefs(this);
        int viewType = prefs.getInt("VIEW_TYPE", PREFS.VIEW_MULTISQUAD);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.toggleview_title);

        // The chosen index is stored directly as VIEW_TYPE, and the stored value is used as the
        // checked index. The order of R.array.viewtype must therefore match the PREFS.VIEW_*
        // values.
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.viewtype),
                viewType,
                (dialog, which) -> {
                    SharedPreferences.Editor editor = ProfileManager.getActiveProfilePrefs(this).edit();
                    editor.putInt("VIEW_TYPE", which);
                    editor.apply();
                    dialog.dismiss();
                    show_schedule();
                });
        builder.show();
    }

    private String getSquadName(SharedPreferences prefs, int squad) {
        // Squad 0 (none chosen) falls back to A's name. Any value outside 0 to 5 returns null.
        if(squad == 0 || squad == 1)
            return prefs.getString("NAME_A", "A");
        else if(squad == 2)
            return prefs.getString("NAME_B", "B");
        else if(squad == 3)
            return prefs.getString("NAME_C", "C");
        else if(squad == 4)
            return prefs.getString("NAME_D", "D");
        else if(squad == 5)
            return prefs.getString("NAME_E", "E");
        else
            return null;
    }

    /**
     * Uses the same placeholder as the note fragment, so replace leaves at most one of these
     * popups showing. The month is passed as given, with no conversion.
     */
    void showDayOffPopup(int year, int month, int day) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        Fragment popupDayoff = new PopupDayoff();
        Bundle args = new Bundle();
        args.putInt("V_YEAR", year);
        args.putInt("V_MONTH", month);
        args.putInt("V_DAY", day);
        popupDayoff.setArguments(args);
        fragmentTransaction.replace(R.id.note_placeholder, popupDayoff);
        fragmentTransaction.commitAllowingStateLoss();
    }
    /**
     * Works like showDayOffPopup, but opens the work-day popup in the same placeholder.
     */
    void showWdPopup(int year, int month, int day) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        Fragment popupWorkDay = new PopupWorkday();
        Bundle args = new Bundle();
        args.putInt("V_YEAR", year);
        args.putInt("V_MONTH", month);
        args.putInt("V_DAY", day);
        popupWorkDay.setArguments(args);
        fragmentTransaction.replace(R.id.note_placeholder, popupWorkDay);
        fragmentTransaction.commitAllowingStateLoss();
    }
}
