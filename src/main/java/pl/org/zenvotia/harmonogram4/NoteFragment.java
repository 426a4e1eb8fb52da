/*
 * Shows the note for one day in a fragment and handles its buttons. The buttons toggle inline
 * editing, save, delete or close the note, or hand the day to the host activity's day-off or
 * working-day popup. The note id, date and text come from the argument bundle, and an id of 0
 * means the day has no note yet. Every action ends by removing the fragment from its host. Save
 * and delete also call the host's show_schedule, so the host must be Harmonogram4.
 */
package pl.org.zenvotia.harmonogram4;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

// Fragment - Notatki

public class NoteFragment extends Fragment {

    // Aktualna notatka
    final static String V_YEAR = "V_YEAR";
    final static String V_MONTH = "V_MONTH";
    final static String V_DAY = "V_DAY";
    final static String V_NOTE_ID = "V_NOTE_ID";
    final static String V_NOTE_STR = "V_NOTE_STR";

    boolean editMode = false;   // Tryb edycji tekstu notatki?
    /**
     * Inside the anonymous listeners, `this` would mean the listener, so the fragment is kept here
     * for the remove transactions.
     */
    final Fragment thisFragment = this;     // Przechowanie referencji do fragmentu

    // Parametry przesylane do fragmentu
    long id;            // 0 - brak notatki 1.. id notatki w bazie
    int year,month,day; // Data notatki
    String noteStr;     // Tekst notatki

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.note_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Przyciski + pola edytowalne
        final TextView tv_noteStr = view.findViewById(R.id.note_text);
        final TextView headerView = view.findViewById(R.id.note_header);
        final Button delButton = view.findViewById(R.id.note_del);
        final Button b_edit = view.findViewById(R.id.note_edit);
        final Button closeButton = view.findViewById(R.id.note_close);
        final Button dayOffButton = view.findViewById(R.id.note_dayoff);
        final Button wdButton = view.findViewById(R.id.note_wd);
        final EditText editText = view.findViewById(R.id.note_edittext);

        // The edit field stays hidden until the Edit button switches modes.
        editText.setVisibility(View.GONE);

        // Parametry przekazane przy wywolaniu fragmentu
        id = getArguments().getLong(V_NOTE_ID);
        year = getArguments().getInt(V_YEAR);
        month = getArguments().getInt(V_MONTH);
        day = getArguments().getInt(V_DAY);
        noteStr = getArguments().getString(V_NOTE_STR);

        // The month is printed exactly as received. Unlike NoteAddEdit, no offset is added here,
        // and the insert below uses the same value.
        headerView.setText(String.format("%04d-%02d-%02d:", year,month,day));   // Naglowek: wpisz date

        // Pokaz dane
        if (id == 0){
            tv_noteStr.setText(getResources().getString(R.string.note_none));
            delButton.setVisibility(View.GONE);
        } else {
            tv_noteStr.setText(noteStr);
            delButton.setVisibility(View.VISIBLE);
        }


        // Button "Edytuj/Zapamietaj" - przelaczaj pole edytowalne + pole tekstowe
        b_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first press switches to editing and prefills the existing text; a new note
                // starts empty. The second press saves.
                if (! editMode) {
                    if (id != 0) editText.setText(noteStr);
                    tv_noteStr.setVisibility(View.GONE);
                    editText.setVisibility(View.VISIBLE);
                    editMode = true;
                    b_edit.setText(R.string.note_save);
                } else {
                    String newNote = editText.getText().toString();
                    // Empty text shows an error toast and writes nothing. The fragment is still
                    // closed by the remove call after this block.
                    if (newNote.length() == 0) {
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.note_err), Toast.LENGTH_LONG).show();
                    } else {
                        Db_DataSource db = new Db_DataSource(getContext());
                        db.open_RW();
                        // A new note is inserted with its date string. An existing note is updated
                        // by id and text only.
                        if (id == 0) {
                            db.insertNote(String.format("%04d-%02d-%02d", year,month,day), newNote);
                        } else {
                            db.updateNote(id,newNote);
                        }
                        db.close();

                        ((Harmonogram4) getActivity()).show_schedule();

                    }
                    // Zamknij przy zapamietaniu
                    getActivity().getSupportFragmentManager().beginTransaction().remove(thisFragment).commit();
                }
            }
        });

        // Button "Zamknij"
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(thisFragment).commit();
            }
        });

        // Button "Kasuj notatke"
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The button is hidden when id is 0, but the check also keeps the delete call from
                // running without a row.
                if (id != 0) {
                    // Jesli notatka ma wpis w bazie - kasuj
                    Db_DataSource db = new Db_DataSource(getContext());
                    db.open_RW();
                    db.deleteNote(id);
                    db.close();
                }
                ((Harmonogram4)getActivity()).show_schedule();
                getActivity().getSupportFragmentManager().beginTransaction().remove(thisFragment).commit();
            }
        });

        // Button "Ustaw wolne" (dzien wolny/dzien wolny za swieto) dla dnia aktualnej notatki
        dayOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The fragment is removed before the host shows its day-off popup for the same
                // date; the working-day button below does the same.
                getActivity().getSupportFragmentManager().beginTransaction().remove(thisFragment).commit();
                ((Harmonogram4)getActivity()).showDayOffPopup(year,month,day);
            }
        });

        // Button "Ustaw dzien pracujacy" (dzien pracujacy/dzien pracujacy za dzien wolny) dla dnia aktualnej notatki
        wdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(thisFragment).commit();
                ((Harmonogram4)getActivity()).showWdPopup(year,month,day);
            }
        });

    }



}
