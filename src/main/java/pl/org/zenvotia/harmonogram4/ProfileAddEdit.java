/*
 * Lists the stored profiles and lets the user add, rename, activate and delete them. After every
 * change, show_profiles rebuilds the list from the profiles database. Each rebuilt Profile records
 * whether it matches the SEL_PROFILE id held in the default shared preferences. Adding and
 * renaming share one name dialog in add_edit, while the long-press context menu sends delete, edit
 * and activate through onContextItemSelected. Deleting a profile also removes its day-off database
 * and preference files and then asks UpdateWidgetsAndAlarms to refresh, but profile id 1 is never
 * deleted.
 */
package pl.org.zenvotia.harmonogram4;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;

public class ProfileAddEdit extends AppCompatActivity
{
    /**
     * The profile list, read back in onContextItemSelected to find the Profile under a
     * long-pressed row, so it must be set before any context menu can open.
     */
    ListView lv;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profileaddedit);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        // A null profile makes add_edit insert a new row instead of renaming an existing one.
        findViewById(R.id.btn_add).setOnClickListener(v -> add_edit(null));
        lv = findViewById(R.id.profilelist);
        // Registering lets a long press on a row open the menu built in onCreateContextMenu.
        registerForContextMenu(lv);
        show_profiles();
    }

    /**
     * Opens the database read-only just long enough to copy all rows into an ArrayList, so closing
     * it after setAdapter leaves the adapter with its own data. A fresh adapter on each call also
     * recomputes every row's active flag from SEL_PROFILE.
     */
    void show_profiles()
    {
        ProfileDb_DataSource profileds = new ProfileDb_DataSource(this);
        profileds.open_R();
        ArrayList<ProfileManager.Profile> profiles = profileds.getProfiles();
        ProfileAE_ScheduleAdapter adapter = new ProfileAE_ScheduleAdapter(this, R.layout.profileae_row, profiles);
        lv.setAdapter(adapter);
        profileds.close();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.profileae_context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // info.position is the index of the long-pressed row in the adapter, so this is the
        // Profile shown on that row.
        ProfileManager.Profile _item = (ProfileManager.Profile) lv.getItemAtPosition(info.position);
        final long profileID = _item.getID();
        switch (item.getItemId())
        {
            case R.id.profileae_context_item_del:
                // Id 1 is the row seeded when the database is created and the fallback value for
                // SEL_PROFILE, so it is kept and only a toast is shown.
                if (profileID == 1)
                {
                    Toast.makeText(this, R.string.profileae_edit_nodel, Toast.LENGTH_SHORT).show();
                    break;
                }
                // ask
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(android.R.string.dialog_alert_title);
                dialog.setMessage(R.string.profileae_context_qdel);
                dialog.setPositiveButton
                (
                    android.R.string.yes,
                    new DialogInterface.OnClickListener()
                    {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // fall back to the main profile if the deleted one was active
                        SharedPreferences globalPrefs = ProfileManager.getGlobalPrefs(ProfileAddEdit.this);
                        if (globalPrefs.getLong("SEL_PROFILE", 1) == profileID)
                        {
                            SharedPreferences.Editor globalPrefsEditor = globalPrefs.edit();
                            globalPrefsEditor.putLong("SEL_PROFILE", 1);
                            // commit writes synchronously, so SEL_PROFILE already points at 1
                            // before the row and its files go away; for example, deleting active
                            // profile 3 leaves SEL_PROFILE at 1.
                            globalPrefsEditor.commit();
                        }

                        // delete from DB
                        ProfileDb_DataSource profileds = new ProfileDb_DataSource(ProfileAddEdit.this);
                        profileds.open_RW();
                        profileds.deleteProfile(profileID);
                        profileds.close();

                        // delete daysoff DB
                        getApplicationContext().deleteDatabase("dayofflist-" + profileID + ".db");

                        // delete prefs file
                        File profilePrefsFile = new File(getFilesDir(), "../shared_prefs/Harmonogram4Prefs-"+profileID+".xml");
                        // These paths step from the files directory into the sibling shared_prefs
                        // directory and match the name getProfilePrefs gives any id other than 1,
                        // so profile 3 maps to Harmonogram4Prefs-3.xml; the .bak companion goes
                        // too, and a file that does not exist is just skipped.
                        File profilePrefsBakFile = new File(getFilesDir(), "../shared_prefs/Harmonogram4Prefs-"+profileID+".xml.bak");
                        if (profilePrefsFile.exists())
                        {
                            profilePrefsFile.delete();
                        }
                        if (profilePrefsBakFile.exists())
                        {
                            profilePrefsBakFile.delete();
                        }

                        // refresh the list
                        show_profiles();
                        // Widgets and alarms are refreshed last, once SEL_PROFILE, the database
                        // and the files all reflect the deletion.
                        Toast.makeText(ProfileAddEdit.this, R.string.profileae_context_del_done, Toast.LENGTH_SHORT).show();

                        // refresh widgets and alarms
                        UpdateWidgetsAndAlarms.Update(ProfileAddEdit.this);
                    }
                }
                );
                dialog.setNegativeButton
                (
                    android.R.string.cancel,
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // no action
                        }
                    }
                );
                dialog.show();
                break;
            case R.id.profileae_context_item_edit:
                if (profileID == 1)
                {
                    add_edit(_item);
                    break;
                }
                add_edit(_item);
                break;
            case R.id.profileae_context_item_act:
                SharedPreferences globalPrefs = ProfileManager.getGlobalPrefs(this);
                long activeProfile = globalPrefs.getLong("SEL_PROFILE", 1);
                // Writing only when the choice changes avoids a needless commit and list rebuild;
                // the rebuild moves the active marker to the chosen row.
                if (activeProfile != profileID)
                {
                    SharedPreferences.Editor globalPrefsEditor = globalPrefs.edit();
                    globalPrefsEditor.putLong("SEL_PROFILE", profileID);
                    globalPrefsEditor.commit();
                    // refresh the list
                    show_profiles();
                }
                break;
        }

        // Every item, including any id not matched above, is reported as handled.
        return true;
    }

    /**
     * Shows one name dialog for both cases: a null profile inserts a new row, otherwise the name
     * is prefilled and the row with that profile's id is renamed.
     */
    void add_edit(final ProfileManager.Profile profile)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.profileae_edit_title);
        LayoutInflater inflater = (LayoutInflater) getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.profileae_edit,
                findViewById(R.id.profileae_edit_LinearLayout));
        dialog.setView(layout);
        final EditText name = layout.findViewById(R.id.profileae_edit_name);
        if (profile != null)
        {
            name.setText(profile.getName());
        }
        dialog.setPositiveButton
                (
                        android.R.string.ok,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                String s_name = name.getText().toString();
                                // An empty name writes nothing and only shows an error toast; the
                                // dialog has already closed, so the user has to open it again.
                                if (s_name.length() > 0)
                                {
                                    // update DB
                                    ProfileDb_DataSource profileds = new ProfileDb_DataSource(ProfileAddEdit.this);
                                    profileds.open_RW();
                                    if (profile == null)
                                    {
                                        profileds.insertProfile(s_name);
                                    }
                                    else
                                    {
                                        profileds.updateProfile(profile.getID(), s_name);
                                    }
                                    profileds.close();
                                    // refresh the list
                                    show_profiles();
                                }
                                else // error
                                {
                                    Toast.makeText(ProfileAddEdit.this, R.string.profileae_edit_err, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                );
        dialog.setNegativeButton
                (
                        android.R.string.cancel,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // no action
                            }
                        }
                );
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home)
        {
            // Up reports Harmonogram4.RESULT_FROM_PROFILE as the result code before finishing,
            // instead of the superclass handling the item.
            setResult(Harmonogram4.RESULT_FROM_PROFILE);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
