/*
 * Shows the online help in a WebView. The integer extra V_HELP chooses between the main help page
 * and the custom-schedule help page, and the Czech device language adds a language query
 * parameter. On recreation the WebView state is restored from the saved bundle instead of loading
 * the page again.
 */
package pl.org.zenvotia.harmonogram4;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

public class Help extends AppCompatActivity {

    static final String V_HELP="help";
    static final int HELP_MAIN =0;
    static final int HELP_CUSTOM=1;
    WebView www;
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        www=findViewById(R.id.www);
        // A plain WebViewClient keeps link navigation inside this WebView.
        www.setWebViewClient(new WebViewClient());
        www.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each page load come from the network.
        www.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (savedInstanceState==null){
            // A type value other than HELP_MAIN or HELP_CUSTOM loads no page.
            int h_type = getIntent().getExtras().getInt(V_HELP);
            if(h_type==HELP_MAIN){
                String l = Locale.getDefault().getLanguage();
                String h_url="https://help.example/harmonogramplus/pomoc.php";
                if(l.equals("cs"))
                    h_url=h_url+"?lang=cs";
                www.loadUrl(h_url);
            }else if(h_type==HELP_CUSTOM){
                String l = Locale.getDefault().getLanguage();
                String h_url="https://help.example/harmonogramplus/ustawieniawlasne.php";
                if(l.equals("cs"))
                    h_url=h_url+"?lang=cs";
                www.loadUrl(h_url);
            }
        }else
            www.restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView history so onCreate and onRestoreInstanceState can restore it.
        www.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        www.restoreState(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
