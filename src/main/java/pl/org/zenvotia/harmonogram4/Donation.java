/*
 * Screen for supporting the app and entering a serial number. On open it asks CheckSN whether a
 * stored registration is valid; if so, it shows the registered box with the user name and hides
 * the scroll view. The link opens the shop page in a browser. The donate text opens a dialog,
 * prefilled from the global USER_EMAIL and USER_SN preferences, that saves a valid pair and
 * finishes with result code 2. The unregister button works only when registered: it sends the
 * installation id, stored serial and version code to a server and clears the saved pair on any
 * response.
 */
package pl.org.zenvotia.harmonogram4;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class Donation extends AppCompatActivity {

    /**
     * The short form is what the link text shows; the full form adds a query naming the program
     * and is what the browser opens.
     */
    static final String donationWWWshort = "https://shop.example/zakup/";
    static final String donationWWW = donationWWWshort + "index.php?f_program=Harmonogram4";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_donation);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        final TextView registered = findViewById(R.id.d_registered);
        final LinearLayout box_registered = findViewById(R.id.d_box_registered);
        final TextView link = findViewById(R.id.d_link);
        TextView donate = findViewById(R.id.d_donate);
        Button unreg = findViewById(R.id.d_unreg);
        final ScrollView scrollView = findViewById(R.id.d_scrollview);

        // One checker serves both the initial state check and the unregister listener, which
        // checks again at tap time.
        final CheckSN check = new CheckSN();
        // When the check fails nothing is changed here, so the layout's default visibility stays.
        if (check.isCorrectSN(this)) {
            box_registered.setVisibility(View.VISIBLE);
            registered.setText(getResources().getString(R.string.donation_OK) + check.getUSER(this));
            scrollView.setVisibility(View.GONE);
        }

        link.setText(donationWWWshort);
        link.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(donationWWW));
            startActivity(intent);
        });


        donate.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(Donation.this);
            builder.setTitle(getApplicationContext().getResources().getString(R.string.entersn_title));
            LayoutInflater inflater = (LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE );
            View v2 = inflater.inflate(R.layout.enter_sn, findViewById(R.id.entersn_layout));
            builder.setView(v2);

            // The fields are prefilled with the last saved pair; getString gives null when a key
            // is absent, and setText(null) shows an empty field.
            SharedPreferences pref = ProfileManager.getGlobalPrefs(Donation.this);
            String email = pref.getString("USER_EMAIL", null);
            String sn = pref.getString("USER_SN", null);

            final EditText editTextEmail = v2.findViewById(R.id.entersn_email);
            editTextEmail.setText(email);

            final EditText editTextSN = v2.findViewById(R.id.entersn_sn);
            editTextSN.setText(sn);

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Input is trimmed before validation, so leading or trailing spaces do not
                    // make a correct pair fail.
                    String email = editTextEmail.getText().toString().trim();
                    String sn = editTextSN.getText().toString().trim();
                    CheckSN check = new CheckSN();
                    if (check.isCorrectSN(email, sn)) {
                        check.save(Donation.this, email, sn, false);
                        Toast.makeText(Donation.this, R.string.entersn_ok, Toast.LENGTH_SHORT).show();
                        // Result code 2 reaches the caller only on a valid pair; an invalid pair
                        // just shows a toast, and the screen stays open.
                        setResult(2);
                        finish();
                    } else {
                        Toast.makeText(Donation.this, R.string.entersn_nok, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();
        });

        final Donation activity = this;
        unreg.setOnClickListener(v -> {
            // The check runs again at tap time; when no valid registration is stored, the button
            // does nothing.
            if (check.isCorrectSN(activity)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(getApplicationContext().getResources().getString(R.string.entersn_title));
                builder.setMessage(R.string.donation_unreg_info);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String id = Identity.getInstallationId(activity);
                        String sn = ProfileManager.getGlobalPrefs(activity).getString("USER_SN", null);
                        // A new Volley queue is created for each confirmed unregister.
                        RequestQueue queue = Volley.newRequestQueue(activity);
                        int ver = getSoftwareVersion();
                        // String.format inserts the values as given, so a missing serial appears
                        // as the text "null".
                        String url = String.format("https://shop.example/harmonogram4/check/unreg.php?id=%s&sn=%s&ver=%d", id, sn, ver);

                        // Any successful response, whatever its body, clears the saved email and
                        // serial and swaps the boxes back. A network or server error leaves the
                        // registration in place and shows an info dialog instead.
                        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
                            check.save(activity, "", "", false);
                            Toast.makeText(activity, "Wyrejestrowanie przeprowadzone poprawnie", Toast.LENGTH_LONG).show();
                            box_registered.setVisibility(View.GONE);
                            scrollView.setVisibility(View.VISIBLE);
                        }, error -> show_Info(activity, "Błąd połączenia, spróbuj ponownie później."));
                        queue.add(stringRequest);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow is enabled in onCreate; pressing it closes this screen instead of
        // navigating to a parent activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the package versionCode, sent as the ver parameter, or 0 if the package cannot be
     * looked up.
     */
    private int getSoftwareVersion() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Shows a plain information dialog whose single OK button only dismisses it.
     */
    void show_Info(Context activity, String info) {
        final androidx.appcompat.app.AlertDialog.Builder adb = new androidx.appcompat.app.AlertDialog.Builder(activity);
        adb.setTitle(android.R.string.dialog_alert_title);
        adb.setIcon(android.R.drawable.ic_dialog_info);
        adb.setMessage(info);
        adb.setPositiveButton(android.R.string.ok, null);
        adb.show();
    }
}
