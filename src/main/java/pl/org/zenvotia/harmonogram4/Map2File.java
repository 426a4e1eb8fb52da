/*
 * Writes a string map to a file as one key=value line per entry and reads such lines back from a
 * content Uri into a HashMap. Both methods report failure instead of throwing: save returns false
 * and load returns null.
 */
package pl.org.zenvotia.harmonogram4;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.StringTokenizer;

class Map2File {

    /**
     * Returns false on any exception or write error, and the file may then be left partly written. Keys
     * containing '=' are not split back correctly on load.
     */
    static boolean save(Map<String,String> inputMap, File file ) {
        try {
            FileOutputStream fileOut = new FileOutputStream(file);
            PrintWriter pw = new PrintWriter(fileOut);
            for(Map.Entry<String,String> entry : inputMap.entrySet())
                pw.println(entry.getKey() + "=" + entry.getValue());
            pw.flush();
            pw.close();
            fileOut.close();
            // PrintWriter never throws IOException itself; checkError reports whether any println,
            // flush or close failed.
            if (pw.checkError())
                return false;
        } catch(Exception e) {
            return false;
        }
        return true;
    }

    static Map<String, String> load(Context context, Uri fileUri) {
        try {
            InputStream fi = context.getContentResolver().openInputStream(fileUri);
            Scanner scan = new Scanner(fi);
            Map<String, String> m = new HashMap<>();
            while(scan.hasNextLine()) {
                String line = scan.nextLine();
                // An empty line, a line without '=' or one with an empty value yields fewer than
                // two tokens, so nextToken throws and load returns null for the whole file; a
                // value containing '=' keeps only its text up to that '='.
                StringTokenizer st = new StringTokenizer(line, "=", false);
                m.put(st.nextToken(), st.nextToken());
            }
            fi.close();
            return m;
        } catch( Exception e ) {
            return null;
        }
    }

}
