/*
 * Decides which entries of a listed directory the search keeps. It keeps directories whose
 * lowercase names are not on the ignore list. It keeps files that are readable, have no ignored
 * extension and, when a target extension is set, end with it.
 */
package dorveRix;

import java.io.File;
import java.io.FileFilter;
import java.util.List;
import java.util.Set;

class FileMatcher implements FileFilter {
    private String targetExtension;
    List<String> ignoredDirectories;
    Set<String> ignoredFileExtensions;

    public FileMatcher(String extension, List<String> ignoredDirectories, Set<String> ignoredFileExtensions) {
        targetExtension = extension;
        this.ignoredDirectories = ignoredDirectories;
        this.ignoredFileExtensions = ignoredFileExtensions;
    }
    public boolean accept(File file) {
        if ( file.isDirectory() ) {
            if ( !ignoredDirectories.contains(file.getName().toLowerCase()) ) return true;
            return false;
        }
        String fileName = file.getName();
        String extension = DorveRix.getExtensionFromFilename(fileName.toLowerCase());
        if (!file.canRead() || ignoredFileExtensions.contains(extension)) return false;
        // The original-case name is tested here, so target "txt" accepts "a.txt" but not "a.TXT".
        // An empty target accepts any remaining file.
        if (!DorveRix.isEmpty(targetExtension) && !fileName.endsWith("." + targetExtension)) {
            return false;
        }
        return true;
    }
}
