/*
 * Streams each entry of a zip archive into a folder named after the archive, creating folders as
 * entries need them. The archive is deleted only after every entry has been written. An
 * IOException is logged and ends the work, which leaves the archive in place.
 */
package SOLNERIX;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a downloaded package archive, "<id>.zip", into the folder "<id>" beside it, then
 * removes the archive.
 */
public class Decompress {
    public static final String TAG = Decompress.class.getSimpleName();
    private final File zipFile;

    public Decompress(Context context, File zipFile) {
        this.zipFile = zipFile;
    }

    public void unzip() {
        // For "12.zip" in packages/, target is packages/12. It is created only through the mkdirs
        // calls made for its entries.
        File target = new File(zipFile.getParentFile(), zipFile.getName().replace(".zip", ""));
        try {
            ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile));
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File out = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A file entry can come before any entry for its folder, so the parent chain is
                // made here.
                out.getParentFile().mkdirs();
                FileOutputStream os = new FileOutputStream(out);
                // On a ZipInputStream, read returns -1 at the end of the current entry, so this
                // loop copies one file and then the outer loop moves on.
                for (int n; (n = zip.read(buffer)) > 0; ) {
                    os.write(buffer, 0, n);
                }
                os.close();
            }
            zip.close();
            zipFile.delete();
        } catch (IOException e) {
            Log.e(TAG, "unzip failed", e);
        }
    }
}
