/*
 * Checks the remaining menu features through their activities and providers: sharing the month as
 * a JPEG, saving a copy and exporting settings via MediaStore; entering a serial and the ads that
 * stay when it is wrong; the help and about screens; both home-screen widgets; and the rating
 * prompt. The shadow canvas TextCanvas fills rectangles and records every drawn string in the
 * bitmap's description, so both the JPEG pixels and the widget texts can be checked. Helpers start
 * the main screen from the launch intent, follow drawer items and dialog choices, and place
 * widgets as a launcher would. ctx and global are shared by all tests.
 */
package pl.org.zenvotia.harmonogram4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/** Share, registration and ads, help and about, widgets, rating prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareWidgetsTest.TextCanvas.class)
public class ShareWidgetsTest {
    /**
     * ctx is the test application, and global its global preferences, which the rating and
     * registration tests write before starting the app.
     */
    final Context ctx = RuntimeEnvironment.getApplication();
    final SharedPreferences global = ProfileManager.getGlobalPrefs(ctx);

    /** Legacy graphics (the only kind on Arm) outline rectangles and draw no glyphs: fill them, note the text. */
    @Implements(Canvas.class)
    public static class TextCanvas extends ShadowLegacyCanvas {
        /**
         * The base shadow only outlines the rectangle; filling the same area on the backing image,
         * with the paint's colour and alpha, gives the exported JPEG real colours to compare.
         */
        @Implementation
        protected void drawRect(float l, float t, float r, float b, Paint paint) {
            super.drawRect(l, t, r, b, paint);
            // The canvas shadow's private targetBitmap leads to that bitmap's shadow, whose
            // private bufferedImage is the image drawn on.
            Graphics2D g = ((BufferedImage) ReflectionHelpers.getField(Shadow.extract(
                    ReflectionHelpers.getField(this, "targetBitmap")), "bufferedImage")).createGraphics();
            g.setColor(new java.awt.Color(paint.getColor(), true));
            g.fill(new Rectangle2D.Float(l, t, r - l, b - t));
            g.dispose();
        }

        /**
         * Each drawn string goes after a newline in the bitmap's description, in drawing order,
         * which texts() later splits back into a list.
         */
        @Implementation
        protected void drawText(String text, float x, float y, Paint paint) {
            super.drawText(text, x, y, paint);
            ((ShadowLegacyBitmap) Shadow.extract(ReflectionHelpers.getField(this, "targetBitmap")))
                    .appendDescription("\n" + text);
        }
    }

    /**
     * Started with the launch intent, as from the home screen, which the rating tests rely on.
     */
    Harmonogram4 start() {
        return Robolectric.buildActivity(Harmonogram4.class,
                ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName())).setup().get();
    }

    /**
     * Runs a drawer item and idles the looper; the return value is the next started activity, and
     * for items that only open a dialog the callers ignore it.
     */
    static Intent drawer(Activity a, int item) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
        return shadowOf(a).getNextStartedActivity();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks list item which in the latest dialog, using it as both position and id, and idles so
     * the choice is acted on.
     */
    static void pick(int which) {
        dialog().getListView().performItemClick(null, which, which);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Compares blue, green and red (shifts 0, 8 and 16) within 9 steps each, since JPEG
     * compression moves pixel values a little; alpha is not compared, and a failure prints the
     * actual pixel in hex.
     */
    static void assertColour(int rgb, BufferedImage img, int x, int y) {
        int p = img.getRGB(x, y);
        for (int s = 0; s < 24; s += 8)
            assertTrue(Integer.toHexString(p), Math.abs((rgb >> s & 255) - (p >> s & 255)) < 10);
    }

    /**
     * The Uri the shadow resolver gives a MediaStore insert numbered id.
     */
    static Uri media(int id) {
        return ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id);
    }

    @Test
    public void shareSendsMonthJpegSavesCopyAndSharesSettings() throws Exception {
        // MY_SQUAD 2 makes squad B the user's own squad, whose column the colours below check.
        ProfileManager.getActiveProfilePrefs(ctx).edit().putInt("MY_SQUAD", 2).commit();
        Harmonogram4 a = start();
        ((TextView) a.findViewById(R.id.year)).setText("2025");
        ((Spinner) a.findViewById(R.id.months)).setSelection(0);
        ShadowLooper.idleMainLooper();
        ShadowContentResolver cr = shadowOf(a.getContentResolver());
        // Inserts are numbered from 1, so the JPEG, the saved copy and the settings file become
        // media(1), media(2) and media(3); out[0] stays unused so the index matches the id.
        cr.setNextDatabaseIdForInserts(1);
        ByteArrayOutputStream[] out = new ByteArrayOutputStream[4];
        for (int i = 1; i <= 3; i++)
            cr.registerOutputStream(media(i), out[i] = new ByteArrayOutputStream());

        drawer(a, R.id.item_send);
        // Choice 0 shares the month picture through a chooser.
        pick(0);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpg", send.getType());
        assertEquals(media(1), send.getParcelableExtra(Intent.EXTRA_STREAM));
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(out[1].toByteArray()));
        assertEquals(400, img.getWidth());
        // 95 + 31 * 30 = 1025 pixels: each day row is 30 pixels tall.
        assertEquals(95 + 31 * 30, img.getHeight());   // three header rows, 31 days of January
        assertColour(0x7BBAFD, img, 200, 15);           // title bar
        assertColour(0xD4E6FC, img, 200, 45);           // month bar
        assertColour(0xECF4FD, img, 10, 140);           // Thu 2nd: working day
        assertColour(0xECE6E4, img, 210, 140);          // Thu 2nd, my squad B
        assertColour(0xD4E6FC, img, 10, 230);           // Sun 5th: weekend
        assertColour(0xCFDBEC, img, 210, 230);          // Sun 5th, my squad B

        drawer(a, R.id.item_send);
        pick(1);
        // Choice 1 writes the same picture again, so the saved copy has the shared one's byte
        // count.
        assertEquals(out[1].size(), out[2].size());
        assertEquals("Download/HarmonogramBackup", cr.getInsertStatements().get(1).getContentValues()
                .getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("Zapisano.\n\nFolder:\nDownload/HarmonogramBackup",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());

        drawer(a, R.id.item_send);
        pick(2);
        // Choice 2 asks for a confirmation first; its positive button sends the settings file.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/octet-stream", send.getType());
        assertEquals(media(3), send.getParcelableExtra(Intent.EXTRA_STREAM));
        List<String> conf = Arrays.asList(out[3].toString().split("\n"));
        // The settings file is plain key=value lines, checked for a few of the expected entries.
        assertTrue(conf.toString(), conf.containsAll(Arrays.asList("TYPE=0", "NAME_A=A", "A_DAY=5", "D_DAY=17")));
        // A built-in system exports no custom pattern key.
        assertFalse(conf.toString().contains("TYPE_CUSTOM"));
    }

    @Test
    public void shareRules() throws Exception {
        // a leap February has 29 rows; a custom system also exports its pattern
        File f = new GenerateJPG(ctx).schedule(2024, 1);
        assertEquals(95 + 29 * 30, ImageIO.read(f).getHeight());
        ProfileManager.getActiveProfilePrefs(ctx).edit().putInt("TYPE", 7).putString("TYPE_CUSTOM", "11WW").commit();
        start().shareSettings();
        String conf = new String(Files.readAllBytes(new File(ctx.getFilesDir(), "ustawieniagrafiku.schconf").toPath()));
        // The exported custom system includes both its pattern and a squad count of 4, though only
        // the pattern was set here.
        assertTrue(conf, conf.contains("TYPE_CUSTOM=11WW") && conf.contains("TYPE_CUSTOM_SQUAD_COUNT=4"));
    }

    @Test
    public void wrongSerialIsRefusedAndAdsStay() {
        Harmonogram4 a = start();
        // While unregistered, the main layout's first child is an ad view.
        assertTrue(((LinearLayout) a.findViewById(R.id.mainLayout)).getChildAt(0) instanceof AdView);
        assertEquals(ConsentInformation.ConsentStatus.NOT_REQUIRED,
                UserMessagingPlatform.getConsentInformation(a).getConsentStatus());
        Donation d = Robolectric.buildActivity(Donation.class, drawer(a, R.id.item_donation)).setup().get();
        d.findViewById(R.id.d_link).performClick();
        // The link button opens the page given by Donation.donationWWW.
        assertEquals(Uri.parse(Donation.donationWWW), shadowOf(d).getNextStartedActivity().getData());

        d.findViewById(R.id.d_donate).performClick();
        android.app.AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dlg.findViewById(R.id.entersn_email)).setText("jan@example.com");
        ((EditText) dlg.findViewById(R.id.entersn_sn)).setText("QWER-TYUI");   // not hex: never a serial
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The rejected serial shows entersn_nok, leaves the screen open and stores no USER_SN.
        assertEquals(d.getString(R.string.entersn_nok), ShadowToast.getTextOfLatestToast());
        assertFalse(d.isFinishing());
        assertNull(global.getString("USER_SN", null));

        Information info = Robolectric.buildActivity(Information.class, drawer(a, R.id.item_info)).setup().get();
        // The information screen also puts an ad view first in its list.
        assertTrue(((LinearLayout) info.findViewById(R.id.list_dw)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void registrationRules() {
        CheckSN check = new CheckSN();
        // An empty serial and two serials that are not hex digits are all refused for the same
        // address.
        for (String sn : new String[]{"", "QWER-TYUI", "qwertyui"})
            assertFalse(sn, check.isCorrectSN("jan@example.com", sn));
        // a wrong serial stored in the settings leaves the app unregistered
        global.edit().putLong("SEL_PROFILE", 1).commit();   // settings already migrated
        // save(..., false) stores the wrong serial, which the next start must still treat as
        // unregistered.
        check.save(ctx, "jan@example.com", "QWER-TYUI", false);
        Harmonogram4 a = start();
        assertTrue(((LinearLayout) a.findViewById(R.id.mainLayout)).getChildAt(0) instanceof AdView);
        Donation d = Robolectric.buildActivity(Donation.class).setup().get();
        // Unregistered, Donation shows its scroll view and hides the registered box.
        assertTrue(d.findViewById(R.id.d_scrollview).isShown());
        assertFalse(d.findViewById(R.id.d_box_registered).isShown());
        d.findViewById(R.id.d_unreg).performClick();   // unregistering needs a valid serial
        // With no valid serial stored, the unregister button opens no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void helpLoadsHelpPageAndAboutShowsVersion() {
        Harmonogram4 a = start();
        Help h = Robolectric.buildActivity(Help.class, drawer(a, R.id.item_help)).setup().get();
        // From the drawer, Help opens the main page with no language parameter.
        assertEquals("https://help.example/harmonogramplus/pomoc.php",
                shadowOf((WebView) h.findViewById(R.id.www)).getLastLoadedUrl());
        ProgramAbout about = Robolectric.buildActivity(ProgramAbout.class, drawer(a, R.id.item_about)).setup().get();
        // The about screen shows the version text.
        assertEquals("Wersja 10.1", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void helpRules() {
        Locale old = Locale.getDefault();
        try {
            // Under a Czech default locale, both the main and custom pages gain a lang=cs
            // parameter.
            Locale.setDefault(new Locale("cs", "CZ"));
            assertEquals("https://help.example/harmonogramplus/pomoc.php?lang=cs", help(Help.HELP_MAIN));
            assertEquals("https://help.example/harmonogramplus/ustawieniawlasne.php?lang=cs", help(Help.HELP_CUSTOM));
        } finally {
            // The default locale is restored in finally, so a failed assertion leaves the later
            // tests unaffected.
            Locale.setDefault(old);
        }
        // After the restore, the custom page comes without the language parameter.
        assertEquals("https://help.example/harmonogramplus/ustawieniawlasne.php", help(Help.HELP_CUSTOM));
    }

    /**
     * Opens Help for the page chosen by which and returns the URL its WebView loaded.
     */
    String help(int which) {
        Help h = Robolectric.buildActivity(Help.class, new Intent(ctx, Help.class).putExtra(Help.V_HELP, which)).setup().get();
        return shadowOf((WebView) h.findViewById(R.id.www)).getLastLoadedUrl();
    }

    @Test
    public void placedWidgetsShowTodaysShift() {
        // The widget id equals minWidth: 40 for the small widget and 110 for the wide one.
        Bitmap b1 = place(Widget_1.class, 40, R.id.widget1_imageView);
        Bitmap b2 = place(Widget_2.class, 110, R.id.widget2_imageView);
        // Today's local date rebuilt at midnight GMT, the form passed to HarmonogramCalc here.
        Calendar t = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Calendar now = Calendar.getInstance();
        t.clear();
        t.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        HarmonogramCalc calc = new HarmonogramCalc(ctx, t, t, 1);
        String day = Integer.toString(t.get(Calendar.DATE));
        String wday = ctx.getResources().getStringArray(R.array.weekdays)[t.get(Calendar.DAY_OF_WEEK) - 1];
        // five rows from the day before yesterday: today is the middle one, in the "today" colour
        assertEquals(Arrays.asList(day, wday, calc.getChangeDayStr(1, t)), texts(b1).subList(6, 9));
        // The wide widget draws six texts per row (day, weekday, squads 1-4), so today's third row
        // is at indices 12 to 17.
        assertEquals(Arrays.asList(day, wday, calc.getChangeDayStr(1, t), calc.getChangeDayStr(2, t),
                calc.getChangeDayStr(3, t), calc.getChangeDayStr(4, t)), texts(b2).subList(12, 18));
        calc.close();
        // The pixels sit in today's row, painted by the filled rectangle in opaque green.
        assertEquals(0xFF00FF00, b1.getPixel(30, 18));
        assertEquals(0xFF00FF00, b2.getPixel(100, 18));
    }

    @Test
    public void titleOfAWidgetWhoseProfileIsGoneIsEmpty() {
        // The keys carry the widget ids 40 and 110 after the dash; both widgets point at profile 9
        // and have their title on.
        ProfileManager.getWidgetsPrefs(ctx).edit().putBoolean("WIDGET_1x1_IS_TITLE-40", true).putLong("WIDGET_1x1-40", 9)
                .putBoolean("WIDGET_2x1_IS_TITLE-110", true).putLong("WIDGET_2x1-110", 9).commit();
        // Profile 9 does not exist, so the first drawn text, the title, is empty.
        assertEquals("", texts(place(Widget_1.class, 40, R.id.widget1_imageView)).get(0));
        assertEquals("", texts(place(Widget_2.class, 110, R.id.widget2_imageView)).get(0));
    }

    static List<String> texts(Bitmap b) {
        // The description starts with the bitmap's own text before the first recorded string, so
        // element 0 is dropped.
        String[] d = shadowOf(b).getDescription().split("\n");
        return Arrays.asList(d).subList(1, d.length);
    }

    /** As a launcher does: bind an id to the provider and send that provider the update. */
    Bitmap place(Class<? extends AppWidgetProvider> provider, int minWidth, int imageView) {
        // Installing the provider and binding an id to it is what lets getViewFor return the views
        // the update pushes.
        ShadowAppWidgetManager awm = shadowOf(AppWidgetManager.getInstance(ctx));
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(ctx, provider);
        info.minWidth = minWidth;
        info.minHeight = 40;
        awm.addInstalledProvider(info);
        awm.bindAppWidgetId(minWidth, info.provider);
        // straight to the provider: Robolectric's broadcast would reach both providers
        ReflectionHelpers.callConstructor(provider).onReceive(ctx, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{minWidth}));
        // getViewFor builds the views last set for that id; the image view's drawable holds the
        // bitmap the provider drew.
        return ((BitmapDrawable) ((ImageView) awm.getViewFor(minWidth).findViewById(imageView)).getDrawable()).getBitmap();
    }

    @Test
    public void updateWidgetsAndAlarmsAddressesEachProvidersWidgets() {
        Harmonogram4 a = start();
        place(Widget_1.class, 40, R.id.widget1_imageView);
        place(Widget_2.class, 110, R.id.widget2_imageView);
        shadowOf(a.getApplication()).clearBroadcastIntents();
        // With both widgets placed, Update is expected to send exactly three broadcasts.
        UpdateWidgetsAndAlarms.Update(a);
        List<Intent> sent = shadowOf(a.getApplication()).getBroadcastIntents();
        assertEquals(3, sent.size());
        // The wide widget's provider is addressed first, with only its own id, then the small one
        // with its id, and the alarm update comes last.
        assertEquals(Widget_2.class.getName(), sent.get(0).getComponent().getClassName());
        assertArrayEquals(new int[]{110}, sent.get(0).getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        assertEquals(Widget_1.class.getName(), sent.get(1).getComponent().getClassName());
        assertArrayEquals(new int[]{40}, sent.get(1).getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        assertEquals("pl.org.zenvotia.harmonogram4.UPDATE_ALARM", sent.get(2).getAction());
    }

    @Test
    public void ratingPromptAfterFourteenDays() {
        // A first-start time 15 days back is past the 14-day mark, so this start asks for a
        // rating.
        global.edit().putLong("START_DATE_INFO", System.currentTimeMillis() - 15 * 86400000L).commit();
        start();
        assertEquals(ctx.getString(R.string.ocena_info),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Agreeing stores -1, which the next test shows stops the prompt, and the application then
        // opens the store page.
        assertEquals(-1, global.getLong("START_DATE_INFO", 0));
        assertEquals(Uri.parse("market://details?id=pl.org.zenvotia.harmonogram4"),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
    }

    @Test
    public void ratingRules() {
        long now = System.currentTimeMillis();
        // With no START_DATE_INFO, the first start stores the current time, within 60 seconds, and
        // shows no dialog.
        start();   // first start: the count begins, nothing asked
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(Math.abs(global.getLong("START_DATE_INFO", 0) - now) < 60000);
        // 13 days is short of the mark, and -1 means the prompt was already settled; neither shows
        // a dialog.
        for (long days : new long[]{13, -1}) {
            global.edit().putLong("START_DATE_INFO", days < 0 ? -1 : now - days * 86400000L).commit();
            start();
            assertNull(ShadowDialog.getLatestDialog());
        }
        // Neutral restarts the count from now, while negative stores -1 like agreeing.
        for (int button : new int[]{DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE}) {
            global.edit().putLong("START_DATE_INFO", now - 15 * 86400000L).commit();
            start();
            dialog().getButton(button).performClick();
            ShadowLooper.idleMainLooper();
            long stored = global.getLong("START_DATE_INFO", 0);
            assertTrue(button == DialogInterface.BUTTON_NEGATIVE ? stored == -1 : Math.abs(stored - now) < 60000);
            // Clears the recorded latest dialog, so the next round reads only the dialog its own
            // start shows.
            ShadowDialog.reset();
        }
    }
}
