package com.branorio.util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

/**
 * Contains utilities for interacting with Windows OS, such as opening files in
 * their associated application.
 *
 */
public class WindowsUtils {

    /**
     * Only static methods are offered, so no instances are made.
     */
    private WindowsUtils() {}

    public static boolean isRunningOnWindows() {
        // matches() requires the whole string to match, so the leading and trailing ".*" let
        // "Windows" appear anywhere. Only the first letter may be in either case.
        return System.getProperty("os.name").matches(".*[Ww]indows.*");
    }

    /**
     * Opens a file using the default application associated with the file's
     * type or library file extension.
     *
     * @param filename The full or relative path of the file to open. The file is
     * assumed to be located in the current directory if the path is not supplied.
     * @throws IOException If an I/O problem occurs when executing the system command
     */
    public static void openFileInDefaultApp(String filename) throws IOException {
        // The file is handed to the desktop as a path, which resolves a relative
        // name against the current directory and launches the associated application.
        Desktop.getDesktop().open(new File(filename));
    }

    /**
     * Opens the specified directory in Windows Explorer.
     *
     * @param dirName the full or relative path of a directory
     * @throws IOException if an I/O problem occurs when executing the system command
     */
    public static void openExplorerInDirectory(String dirName) throws IOException {
        // The directory name is passed as a single argument, so blanks in the
        // directory title are kept together
        new ProcessBuilder("explorer", dirName).start();
    }

}
