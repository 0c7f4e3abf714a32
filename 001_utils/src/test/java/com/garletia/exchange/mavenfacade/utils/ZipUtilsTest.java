/*
 * Checks that ZipUtils.compressDirectoryContent stores a directory's content under names relative
 * to that directory, with directories as empty entries ending in a slash. Hidden files are
 * expected to be left out, while a hidden directory still appears as an empty entry without its
 * files; a source that is a plain file yields no archive.
 */
package com.garletia.exchange.mavenfacade.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest {

    /**
     * Gives each test a fresh folder that JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void zipsTheContentWithRelativeNamesAndNoHiddenFiles() throws Exception {
        File source = folder.newFolder("source");
        Files.write(new File(source, "a.txt").toPath(), "alpha".getBytes());
        Files.write(new File(source, ".secret").toPath(), "hidden".getBytes());
        new File(source, "sub").mkdir();
        Files.write(new File(source, "sub/b.txt").toPath(), "beta".getBytes());
        new File(source, ".git").mkdir();
        Files.write(new File(source, ".git/config").toPath(), "hidden".getBytes());
        File zip = new File(folder.getRoot(), "out.zip");

        ZipUtils.compressDirectoryContent(source.getPath(), zip.getPath());

        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // At the end of the current entry the stream reports end of input, so readAllBytes
                // reads just this entry.
                entries.put(entry.getName(), new String(in.readAllBytes()));
            }
        }
        // Compared for equality, so any extra entry, such as .secret or .git/config, fails the
        // test.
        Map<String, String> expected = new HashMap<>();
        expected.put("a.txt", "alpha");
        expected.put("sub/", "");
        expected.put("sub/b.txt", "beta");
        expected.put(".git/", "");
        assertEquals(expected, entries);
    }

    @Test
    public void writesNoZipForASourceThatIsNoDirectory() throws Exception {
        File file = folder.newFile("plain.txt");
        File zip = new File(folder.getRoot(), "out.zip");

        ZipUtils.compressDirectoryContent(file.getPath(), zip.getPath());

        assertFalse(zip.exists());
    }
}
