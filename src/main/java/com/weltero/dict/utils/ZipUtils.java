/*
 * Extracts a zip archive, given by file path, into a directory by streaming each entry to a file
 * at its entry path under that directory.
 */
package com.weltero.dict.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Extracts every entry of zipFile under outDir, keeping the entry paths.
     */
    public static void unZipFolder(String zipFile, String outDir) throws Exception {
        File root = new File(outDir);
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            // Each getNextEntry positions the stream at that entry's data, and read returns -1 at
            // the entry's end, so the inner loop copies exactly one entry.
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(root, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // An archive can list a file without its directory entries, so the parent
                // directories are created before writing.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    // The output is closed even when a write fails. The exception then passes
                    // through the outer finally, which closes the archive.
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
