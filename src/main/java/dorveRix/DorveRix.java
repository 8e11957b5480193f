/*
 * Searches a directory tree for a text string and prints every matching line with its file path
 * and 1-based line number. main reads the root, extension filter and target from the arguments,
 * then runs the queue-based walk, which lets FileMatcher pick subdirectories and candidate files.
 * Each candidate is read line by line with a case-insensitive match. checkedFiles is per instance
 * and counts the files opened, and main reports it along with the elapsed time.
 */
package dorveRix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

public class DorveRix {
    private int checkedFiles = 0;
    private static Set<String> ignoredFileExtensions = new HashSet<>();
    /**
     * Directory names are lowercased before lookup, so ".SVN" is skipped as well.
     */
    private static final String[] ignoreDirectories = new String[] {".svn", ".metadata", ".history"};
    private static List<String> ignoreDirectoriesList = Arrays.asList(ignoreDirectories);
    /**
     * File names are lowercased before their extension is taken, so these lowercase entries match
     * in any case.
     */
    private static String[] ignoreAbleExtensions = new String[] {"aar","ear","war","jar","zip","aar","exe","svn-base","svnproviderstate","swf","avi","mov","bmp","gif","jpg","jpeg","class","db","rpm","tar"};

    static {
        List<String> ignoreableList = Arrays.asList(ignoreAbleExtensions);
        ignoredFileExtensions = new HashSet<>(ignoreableList);
    }

    public static String getExtensionFromFilename(String fileName) {
        // returns extension without the "."
        // e.g., blah.txt returns txt
        int lastDot = fileName.lastIndexOf('.');
        // No dot, or a trailing dot, yields "": "README" and "archive." both give "". "a.tar.gz"
        // gives "gz", so it is not ignored as "tar".
        if ( (lastDot == -1) || (lastDot == fileName.length()-1) ) return "";
        String extension = fileName.substring(lastDot+1);
        return extension;
    }

    /**
     * De-Recursion-ized
     * a queue-based equivalent of dorveRix()
     *
    */
    public void dorveRixQ(File rootDirectory, String targetExtension, String targetString) throws IOException {
        // main checks listFiles() for null first, so from there this only fires for direct
        // callers.
        if ( !rootDirectory.isDirectory() ) throw new RuntimeException("Not a directory: "+rootDirectory.getCanonicalPath());
        // The FIFO queue makes the walk breadth-first: every entry of one directory is handled
        // before any of its subdirectories are listed, and recursion depth cannot grow.
        Queue<File> directoryQueue = new ArrayDeque<>();
        directoryQueue.add(rootDirectory);
        FileMatcher fileMatcher = new FileMatcher(targetExtension, ignoreDirectoriesList, ignoredFileExtensions);
        while ( !directoryQueue.isEmpty() ) {
            File directory = directoryQueue.remove();
            // The matcher has already dropped ignored directories, unreadable files, ignored
            // extensions and files without the target extension. A null result (I/O error) just
            // skips that directory.
            File[] contents = directory.listFiles(fileMatcher);
            if ( contents != null ) {
                List<File> filesInDirectory = Arrays.asList(contents);
                for ( File currentFile : filesInDirectory ) {
                    if ( currentFile.isDirectory() ) directoryQueue.add(currentFile);
                    else
                       searchFileForString(currentFile, targetString);
                }
            }
        }
    }

    /**
     * Recursive variant of the same filtering, done inline instead of through FileMatcher. main
     * does not call it.
     */
    public void dorveRix(File rootDirectory, String targetExtension, String targetString) throws IOException {
        File[] contents = rootDirectory.listFiles();
        if ( contents == null ) return;
        for ( int i=0; i < contents.length; i++ ) {
            File current = contents[i];
            String currentFileName = current.getName().toLowerCase();
            if ( current.isDirectory() ) {
                if ( !ignoreDirectoriesList.contains(currentFileName.toLowerCase()) )
                    dorveRix(current, targetExtension, targetString);
            }
            else {
                String extension = getExtensionFromFilename(currentFileName);
                if ( ignoredFileExtensions.contains(extension) || !current.canRead() ) continue;
                // The name here is already lowercased, so target "txt" matches "Notes.TXT".
                if ( !isEmpty(targetExtension) && !currentFileName.endsWith("."+targetExtension) ) continue;
                searchFileForString(current, targetString);
            }
        }
    }

    private void searchFileForString(File currentFile, String targetString) throws FileNotFoundException, IOException {
        // Both the target and each line are lowercased, so "Foo" matches "FOO".
        targetString = targetString.toLowerCase();
        int lineNumber = 1;
        // Counted before opening; if FileReader throws, the exception leaves the traversal and
        // ends the whole search.
        ++checkedFiles;
        BufferedReader in = new BufferedReader(new FileReader(currentFile.getAbsoluteFile()));

        try {
            String currentLine = in.readLine();
            while ( currentLine != null ) {
                if ( currentLine.toLowerCase().contains(targetString) ) {
                    // Output format is "path: n:\tline", with the line trimmed only for display.
                    System.out.println(currentFile.getPath()+": "+lineNumber+":\t"+currentLine.trim());
                }
                currentLine = in.readLine();
                ++lineNumber;
            }
        }
        finally {
            // The finally block closes the reader even when readLine throws.
            in.close();
        }
    }

    protected static boolean isEmpty(String s) {
        if ( s == null || s.trim().length() == 0 ) return true; else return false;
    }

    private void usage() {
        System.out.println("Usage: DorveRix rootDirectory extension targetString");
    }

    public static void main(String [] args) throws IOException {
        DorveRix finder = new DorveRix();
        if ( args.length < 3) {
            finder.usage();
        }
        else {
            long start = System.currentTimeMillis();
            File root = new File( args[0] );
            // A null listing means the root is missing, not a directory, or unreadable; this
            // reports it instead of letting dorveRixQ throw.
            if ( root.listFiles() == null ) {
                System.out.println("Attempting to open ["+args[0]+"] returned NULL");
            }
            else {
                String extension = args[1];
                // A blank value, "*" or "all" (any case) becomes "", which disables the extension
                // check in FileMatcher.
                if ( isEmpty(extension) || extension.equals("*") || extension.equalsIgnoreCase("all") ) {
                    extension = "";
                }
                // Extra arguments are joined with single spaces, so args "src java foo bar" search
                // for "foo bar" without quoting.
                StringBuilder findTarget = new StringBuilder(args[2]);
                if ( args.length > 3 ) {
                    for ( int i=3;i<args.length;i++ ) findTarget.append(" "+args[i]);
                }
                System.out.println("Searching for target ["+findTarget.toString()+"] in files with extension ["+extension+"]");
                finder.dorveRixQ(root, extension, findTarget.toString());
            }
            // The timing and counts print even when the root could not be listed, showing zero
            // files.
            long finish = System.currentTimeMillis();
            long duration = finish-start;
            System.out.println("-------------------------------------------");
            System.out.println("Completed in "+duration+" milliseconds");
            System.out.println("Checked "+finder.checkedFiles+" files");
        }
    }

}
