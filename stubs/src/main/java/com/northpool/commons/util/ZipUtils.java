/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * packs a folder into a zip file (entries under the folder's name) and unpacks one into a folder.
 */
package com.northpool.commons.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Writes the folder src to zip; its entries are named base + folder name + "/" + path.
     */
    public static void doCompress(File src, File zip, String base) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            add(out, src, base + src.getName());
        }
    }

    private static void add(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            for (File child : children == null ? new File[0] : children) {
                add(out, child, name + "/" + child.getName());
            }
        } else {
            out.putNextEntry(new ZipEntry(name));
            Files.copy(file.toPath(), out);
            out.closeEntry();
        }
    }

    /**
     * Unpacks zip into dir.
     */
    public static void unzip(File zip, File dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
