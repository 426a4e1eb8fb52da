/*
 * Dialog where the user types a colour as six hex digits and sees a preview swatch. The set button
 * parses the text again and repaints the swatch. getColor() also parses the current text, so a
 * caller gets what was typed even if set was never pressed.
 */
package pl.org.zenvotia.harmonogram4;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class ColorNumDialog extends AlertDialog {
    Button set;
    private ImageView preview;
    private TextView numtext;

    ColorNumDialog(Context context, int initialColor) {
        super(context);
        init(initialColor);
    }

    private void init(int initialColor) {
        LayoutInflater factory = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = factory.inflate(R.layout.dialog_colornumpicker, null);
        setView(layout);

        preview = layout.findViewById(R.id.dialog_colornum_color);
        numtext = layout.findViewById(R.id.dialog_colornum_num);
        set = layout.findViewById(R.id.dialog_colornum_set);
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int color = getColorFromHexStr(numtext.getText().toString());
                setImageButtonColor(preview, color);
            }
        });
        setImageButtonColor(preview, initialColor);
        // Only the RGB part is shown and alpha is dropped. For example, 0xFF336699 appears as
        // "336699".
        numtext.setText(String.format("%06X", 0xFFFFFF & initialColor));
    }

    private int getColorFromHexStr(String num) {
        int result = 0;
        try {
            // Parsing as a long lets eight hex digits fit before the cast. Text that cannot be
            // parsed leaves 0, which becomes opaque black after the alpha step.
            result = (int) Long.parseLong(num, 16);
        } catch (Exception e) {

        }
        // Alpha is always forced to full, so "80FF0000" gives 0xFFFF0000.
        result |= 0xFF000000;
        return result;
    }

    private void setImageButtonColor(ImageView imageButton, final int color) {
        // The swatch is a single pixel filled with the colour. ARGB_4444 keeps 4 bits per channel,
        // so the preview is close to the colour but not exact.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
        bitmap.eraseColor(color);
        imageButton.setImageBitmap(bitmap);
    }

    public int getColor() {
        return getColorFromHexStr(numtext.getText().toString());
    }
}
