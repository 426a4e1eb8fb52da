/*
 * Packs a list of files into one flat zip archive, and extracts an archive into a directory. Both
 * methods report success as a boolean and print the exception instead of throwing it.
 */
package pl.org.zenvotia.harmonogram4;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

class CompressFiles {
    private static final int BUFFER = 2048;

    /**
     * Each entry is named by the text after the last '/', so folders are dropped. Two files with
     * the same name in different folders make a duplicate entry, which ZipOutputStream rejects,
     * and the method returns false.
     */
    boolean zip(String[] _files, String zipFileName) {
        try {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(zipFileName);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[BUFFER];

            // An empty array gives an archive with no entries.
            for (int i = 0; i < _files.length; i++) {
                FileInputStream fi = new FileInputStream(_files[i]);
                origin = new BufferedInputStream(fi, BUFFER);

                ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            // Closing the zip stream writes the archive's central directory and closes the file
            // stream under it.
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    boolean unZip(File zipFile, File targetDirectory) {
        // The flag becomes true only after an entry is extracted, so an archive with no entries
        // returns false.
        boolean zipOK = false;
        try {
            InputStream is = Files.newInputStream(zipFile.toPath());
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[BUFFER];
            while ((ze = zis.getNextEntry()) != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                String filename = ze.getName();
                // Subdirectories are not created. An entry inside a folder needs that folder to
                // exist already, and a directory entry cannot be opened as a file, so either case
                // ends in the catch and returns false.
                File file = new File(targetDirectory, filename);
                // An entry whose canonical path falls outside the target directory, such as one
                // using "..", stops extraction with false. Files written before it are left in
                // place.
                if (!file.getCanonicalPath().startsWith(targetDirectory.getCanonicalPath() + File.separator)) {
                    zis.close();
                    return false;
                } else {
                    FileOutputStream fout = new FileOutputStream(file);

                    // read() returns -1 at the end of the current entry, not the end of the
                    // archive. Each chunk passes through the byte buffer unchanged.
                    while ((count = zis.read(buffer)) != -1) {
                        baos.write(buffer, 0, count);
                        byte[] bytes = baos.toByteArray();
                        fout.write(bytes);
                        baos.reset();
                    }

                    fout.close();
                    zis.closeEntry();
                    zipOK = true;
                }
            }
            zis.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return zipOK;
    }
}
