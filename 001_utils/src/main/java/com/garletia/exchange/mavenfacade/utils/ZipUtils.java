/*
 * Writes a directory's contents recursively into a new zip file, with entry names relative to that
 * directory, so the directory itself gets no entry. compressDirectoryContent opens the streams and
 * hands off to zipDirectoryContent. That method adds an entry ending in "/" for each subdirectory
 * before recursing into it, and passes files to zipFile, which copies each non-hidden file. When
 * the source is not a directory, nothing is written and no zip file is created.
 */
package com.garletia.exchange.mavenfacade.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    public static void compressDirectoryContent(String sourcePath, String zipFilePath) throws IOException {
        File source = new File(sourcePath);

        if (source.isDirectory()) {
            // Resources close in reverse order: the zip stream, which writes the zip's central
            // directory, closes before the file is released, also when zipping fails.
            try (final FileOutputStream fileOutStream = new FileOutputStream(zipFilePath);
                 final ZipOutputStream zipOutStream = new ZipOutputStream(fileOutStream)) {
                zipDirectoryContent(source, "", zipOutStream);
            }
        }
    }

    private static void zipDirectoryContent(File directory, String relativePath, ZipOutputStream zipOut) throws IOException {
        // A hidden directory's contents are skipped; for a subdirectory, the caller has already
        // added its entry, so it appears in the zip as empty.
        if (directory.isHidden()) {
            return;
        }

        // listFiles gives no ordering guarantee, so entry order in the zip can vary between runs
        // or platforms.
        for (final File child : directory.listFiles()) {
            if (child.isDirectory()) {
                // A child "sub" at the top level gives the entry "sub/", and its files become
                // "sub/a.txt" and so on.
                String childRelativePath = relativePath + child.getName() + "/";
                putDirectoryEntry(childRelativePath, zipOut);
                zipDirectoryContent(child, childRelativePath, zipOut);
            } else {
                zipFile(child, relativePath + child.getName(), zipOut);
            }
        }
    }

    private static void putDirectoryEntry(String relativePath, ZipOutputStream zipOut) throws IOException {
        zipOut.putNextEntry(new ZipEntry(relativePath));
        zipOut.closeEntry();
    }

    private static void zipFile(File file, String relativePath, ZipOutputStream zipOut) throws IOException {
        if (file.isHidden()) {
            return;
        }

        zipOut.putNextEntry(new ZipEntry(relativePath));
        writeFileEntry(file, zipOut);
        zipOut.closeEntry();
    }

    private static void writeFileEntry(File file, ZipOutputStream zipOut) throws IOException {
        try (final FileInputStream fileInputStream = new FileInputStream(file)) {
            // Write the contents
            int length;
            byte[] bytes = new byte[1024];

            // read returns -1 at end of file, ending the loop; each chunk of up to 1024 bytes is
            // written exactly as read.
            while ((length = fileInputStream.read(bytes)) >= 0) {
                zipOut.write(bytes, 0, length);
            }
        }
    }
}
