/*
 * Tests the DorveRix text search by building a small file tree in a JUnit temporary folder,
 * sending System.out into a byte buffer and checking the printed lines. Each test starts from the
 * same four files written in setup: two that contain the phrase and must match, plus a .svn entry
 * and a .jpg that the assertions require to be skipped. output() returns the buffer and clears it,
 * so one test can run several searches in turn. The real stream is put back after every test.
 */
package dorveRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DorveRixTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Saved before any redirect so restoreOutput can put back the console; without it later tests
     * would keep printing into this instance's buffer.
     */
    private final PrintStream originalOut = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private File root;

    @Before
    public void captureOutputAndMakeTree() throws IOException {
        System.setOut(new PrintStream(printed, true));
        root = temp.newFolder("root");
        write("notes.txt", "nothing here\n  Hello World  \n");
        write("sub/Deep.java", "// hello world in java\n");
        write(".svn/entries.txt", "hello world\n");
        write("photo.jpg", "hello world\n");
    }

    @After
    public void restoreOutput() {
        System.setOut(originalOut);
    }

    private void write(String path, String text) throws IOException {
        File file = new File(root, path);
        // Creates the sub and .svn folders; for root-level files the parent already exists.
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
    }

    private String output() {
        String text = printed.toString();
        printed.reset();
        return text;
    }

    /**
     * Builds the expected line format, e.g. root/notes.txt, then ": 2:", a tab and "Hello World",
     * using getPath so separators match the platform.
     */
    private String match(String path, int lineNumber, String line) {
        return new File(root, path).getPath() + ": " + lineNumber + ":\t" + line;
    }

    private void assertSkipsIgnored(String text) {
        assertFalse(text, text.contains(".svn"));
        assertFalse(text, text.contains("photo.jpg"));
    }

    @Test
    public void commandLineSearchFiltersAndJoinsPhrase() throws IOException {
        // The words after the extension are expected to be joined into one phrase, and "all"
        // applies no extension filter, so only notes.txt and Deep.java are counted.
        DorveRix.main(new String[] {root.getPath(), "all", "hello", "WORLD"});
        String text = output();
        assertTrue(text, text.contains(match("notes.txt", 2, "Hello World")));
        assertTrue(text, text.contains(match("sub/Deep.java", 1, "// hello world in java")));
        assertSkipsIgnored(text);
        assertTrue(text, text.contains("Checked 2 files"));

        // With extension txt only notes.txt qualifies, giving a count of 1.
        DorveRix.main(new String[] {root.getPath(), "txt", "hello world"});
        text = output();
        assertTrue(text, text.contains(match("notes.txt", 2, "Hello World")));
        assertFalse(text, text.contains("Deep.java"));
        assertTrue(text, text.contains("Checked 1 files"));
    }

    @Test
    public void tooFewArgumentsPrintUsage() throws IOException {
        DorveRix.main(new String[] {root.getPath(), "txt"});
        assertEquals("Usage: DorveRix rootDirectory extension targetString", output().trim());
    }

    @Test
    public void missingRootIsReported() throws IOException {
        String missing = new File(root, "missing").getPath();
        DorveRix.main(new String[] {missing, "all", "hello"});
        String text = output();
        assertTrue(text, text.contains("Attempting to open [" + missing + "] returned NULL"));
        assertTrue(text, text.contains("Checked 0 files"));
    }

    @Test
    public void recursiveSearchPrintsSameMatches() throws IOException {
        // Calls the recursive search directly with an empty extension and expects the same two
        // matches as the "all" run.
        new DorveRix().dorveRix(root, "", "hello world");
        String text = output();
        assertTrue(text, text.contains(match("notes.txt", 2, "Hello World")));
        assertTrue(text, text.contains(match("sub/Deep.java", 1, "// hello world in java")));
        assertSkipsIgnored(text);
    }

    @Test
    public void extensionIsTextAfterLastDot() {
        assertEquals("txt", DorveRix.getExtensionFromFilename("blah.txt"));
        assertEquals("gz", DorveRix.getExtensionFromFilename("a.tar.gz"));
        // A trailing dot yields an empty extension, the same as a name with no dot.
        assertEquals("", DorveRix.getExtensionFromFilename("notes."));
        assertEquals("", DorveRix.getExtensionFromFilename("README"));
    }

    @Test
    public void queueSearchRejectsPlainFile() throws IOException {
        try {
            new DorveRix().dorveRixQ(new File(root, "notes.txt"), "", "hello");
            // AssertionError is not a RuntimeException, so it escapes the catch below and fails
            // the test when no exception was thrown.
            throw new AssertionError("expected a RuntimeException");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Not a directory:"));
        }
    }
}
