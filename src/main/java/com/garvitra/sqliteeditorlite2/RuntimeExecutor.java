package com.garvitra.sqliteeditorlite2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/** Provides functions to execute various shell commands
 */
final class RuntimeExecutor {

    private static final Runtime runtime = Runtime.getRuntime();
    private static boolean hasRootAccess;
    /**
     * The su shell started by requestRootAccess stays open and is shared by every root command.
     * Each command is written to output, then its reply is read from input, one command at a time.
     */
    private static Process process;
    private static InputStream input;
    private static OutputStream output;
    /**
     * Written after every root command. readInputStream(in, false) stops at the line containing
     * this text, so a reply is only what the shell printed before it.
     */
    private static final byte[] harietteBytes = "00hariette09\n".getBytes();
    /**
     * Scratch buffer shared by every read and copy in this class. A single read takes at most 3000
     * bytes.
     */
    private static final byte[] tempBytes = new byte[3000];

    /**
     * RESULT_STARTED means su echoed the marker back, RESULT_DENIED means su ran but the marker
     * did not come back, and RESULT_NOTROOTED means su could not be started.
     */
    final static int RESULT_STARTED = 0;
    final static int RESULT_DENIED = 1;
    final static int RESULT_NOTROOTED = 2;
    /**
     * Opens the su shell. This is the only place hasRootAccess is set to true, and every root
     * branch below depends on it.
     */
    final static int requestRootAccess() {

        int result = RESULT_STARTED;
        try {
            // Error output is merged so that shell error messages arrive on the same stream as
            // normal output and are read in the same way.
            process = new ProcessBuilder(new String[]{"su"}).redirectErrorStream(true).start();
            input = process.getInputStream();
            output = process.getOutputStream();

            // The marker is sent as the first line to the new shell; root access is assumed only
            // if its text comes back.
            output.write(harietteBytes);
            output.flush();

            // Did ProcessBuilder get root access? read waits until the shell prints, and gives -1
            // if it exits without a word.
            int chars = input.read(tempBytes);
            // contains rather than equals, because the marker may come back inside a longer line
            // printed by the shell.
            if (chars > 0 && (new String(tempBytes, 0, chars)).contains("00hariette09")) {
                hasRootAccess = true;
            } else {
                // The shell is destroyed here, so hasRootAccess stays false and later calls take
                // the non-root branches.
                process.destroy();
                result = RESULT_DENIED;
            }
        } catch (IOException e) {
            // An IOException here means su itself could not be run or talked to.
            if (process != null) process.destroy();
            result = RESULT_NOTROOTED;
        }
        return result;
    }

    // Wraps an argument in single quotes so the shell takes it literally
    private static String quote(String s) {
        // Example: it's becomes 'it'\''s, which closes the quote, adds an escaped quote and
        // reopens it. Every path or argument passed to the root shell goes through this.
        return "'" + s.replace("'", "'\\''") + "'";
    }

    /**
     * With hasBeenFinished false, reads lines up to the marker line and joins them with \n, with
     * no trailing newline. With true, reads to the end of the process's output, so it may run
     * before the process is waited for. Both forms return
     * "" on no output or on an IOException.
     */
    private static final String readInputStream(InputStream in, boolean hasBeenFinished) {

        String s = "";
        try {

            if (!hasBeenFinished) {
                // since we can't look ahead one line,
                // read one line ahead to know which line is the last

                // Create a temporary string to take a line
                String tempLine;
                // Create a reader to help us read lines
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));

                // Initialize the reader and read the very first line
                String line;
                // If the very first line holds the marker, the loop breaks at once and "" is
                // returned. Callers treat that as success.
                line = bufferedReader.readLine();
                while (true) {

                    // end the loop if harietteBytes is read
                    if (line.contains("00hariette09")) break;

                    // Otherwise try to read one more line
                    tempLine = bufferedReader.readLine();
                    // The line holding the marker is dropped entirely. Example: lines a, b, marker
                    // give "a\nb".
                    if (tempLine.contains("00hariette09")) {
                        // If so, then the read line is the last
                        // End the loop when this happens
                        s += line;
                        break;
                    } else {
                        // If not, then we add the line followed by a line break
                        s += line + "\n";
                        // Then set line to templine
                        // Then read a new templine again
                        line = tempLine;
                    }
                }
            } else {

                // read gives -1 at the end of the output.
                int chars;
                while ((chars = in.read(tempBytes)) > 0) {
                    s += new String(tempBytes, 0, chars);
                }
                // The last line ends with \n fed by ls or cat, but we need to remove it, lest it
                // produce a blank line as the result. Example: "x.db\ny.db\n" becomes "x.db\ny.db".
                s = s.replaceFirst("\\n$", "");
            }

        } catch (IOException e) { }

        return s;
    }

    /**
     * Returns the names printed by ls -a, or an empty array if the entry cannot be resolved, ls
     * fails or an exception occurs.
     */
    final static String[] getSubfiles(File file) {

        // Follows links first so that ls lists the target directory rather than the link entry.
        String cp = getActualFilePath(file);
        String[] subfiles;

        // Directory-like link does not exist
        if (cp == null) {

            subfiles = new String[0];

        } else {

            String output = "";

            try {

                if (hasRootAccess) {

                    String rpath = quote(cp);
                    RuntimeExecutor.output.write(
                                            String.format("ls -a %s\n", rpath)
                                                                .getBytes());
                    RuntimeExecutor.output.flush();
                    RuntimeExecutor.output.write(harietteBytes);
                    RuntimeExecutor.output.flush();
                    output = readInputStream(input, false);
                } else {

                    // exec with an array does not go through a shell, so the path is passed
                    // unquoted as a single argument.
                    String[] command = {"ls", "-a", ""};
                    command[2] = cp;
                    process = runtime.exec(command);
                    // The listing is read before the wait, since ls can't finish while the pipe
                    // is full. A non-zero exit leaves output empty, which yields an empty array.
                    String listing = readInputStream(process.getInputStream(), true);
                    if (process.waitFor() == 0)
                        output = listing;
                    process.destroy();
                }
            } catch (Exception e) { e.printStackTrace(); }

            subfiles = output.length() > 0 ?
                                            output.split("\\n") : new String[0];
        }

        return subfiles;
    }

    final static String[] getSubfilesWithDetails(File file) {

        // Stays null if an exception is thrown below. Unlike getSubfiles, this method can return
        // null.
        String[] subfiles = null;
        String cp = getActualFilePath(file);

        // Directory-like link does not exist
        if (cp == null) {

            subfiles = new String[0];

        } else {

            try {

                String output = "";
                if (hasRootAccess) {

                    cp = quote(cp);
                    RuntimeExecutor.output.write(String.format("ls -al %s\n", cp).getBytes());
                    RuntimeExecutor.output.flush();
                    RuntimeExecutor.output.write(harietteBytes);

                    RuntimeExecutor.output.flush();
                    output = readInputStream(input, false);
                } else {

                    String[] command = {"ls", "-al", ""};
                    command[2] = cp;
                    Process process = runtime.exec(command);
                    // Read before the wait, as in getSubfiles.
                    String listing = readInputStream(process.getInputStream(), true);
                    if (process.waitFor() == 0)
                        output = listing;
                    else
                        G.log("error result: ", readInputStream(process.getErrorStream(), true));
                    if (process != null) process.destroy();
                }

                // Each element is one raw line of ls -al output.
                subfiles = output.length() > 0 ? output.split("\\n") : new String[0];

            } catch (Exception e) { G.log("error in getting subfiles with details of ", cp, " : ", e.getMessage()); }
        }
        return subfiles;
    }

    final static boolean copyFile(File origin, File dest) {

        boolean result = false;
				String path = origin.getAbsolutePath();
				String destpath = dest.getAbsolutePath();
        try {

            // File.canWrite is false for a file that does not exist yet, so a missing destination
            // is written here when its folder is writable. Other cases go to cat under root.
            if (origin.canRead() && (dest.canWrite() || !dest.exists() && dest.getParentFile().canWrite())) {

                FileInputStream fs = new FileInputStream(origin);
                FileOutputStream fd = new FileOutputStream(dest);

                int chars;
                while (fs.available() > 0) {
                    chars = fs.read(tempBytes);
                    fd.write(tempBytes, 0, chars);
                }
                fd.flush(); result = true;
                try { fs.close(); fd.close(); } catch (IOException e) { }
            } else if (hasRootAccess) {
                String[] rpaths = {quote(path),
									                quote(destpath)};
                String command = String.format("cat %s > %s\n", (Object[])rpaths);
                output.write(command.getBytes());
                output.flush();
                output.write(harietteBytes);
                output.flush();

                String output = readInputStream(input, false);
                // For every root command in this class, an empty reply counts as success. Any
                // error text printed by the command, including merged error output, makes the
                // reply non-empty and the result false.
                result = (output.length() == 0);
            }
        } catch (Exception e) { G.log("error in copying ", path, " to ", destpath, " : ", e.getMessage()); }

        return result;
    }

    final static boolean deleteFile(File file) {

        // rm under root is tried only if the plain delete fails.
        boolean result = file.delete();
				String path = file.getAbsolutePath();
        if (!result && hasRootAccess) {
            try {
                String command = String.format("rm %s\n",
                                quote(path));
                output.write(command.getBytes());
                output.flush();
                output.write(harietteBytes);
                output.flush();
                String output = readInputStream(input, false);
                result = (output.length() == 0);
            } catch (Exception e) {G.log("error in deleting file ", path, " : ", e.getMessage()); }
        }
        return result;
    }

    final static String[] getFileProperties(File file) {

        String[] fp = null;
		    String output = null;
        String path = file.getAbsolutePath();
        try {
            if (hasRootAccess) {
                String command = String.format("ls -ld %s\n",
                            quote(path));

                RuntimeExecutor.output.write(command.getBytes());
                RuntimeExecutor.output.flush();

                RuntimeExecutor.output.write(harietteBytes);
                RuntimeExecutor.output.flush();
                output = readInputStream(input, false);
            } else {

                String[] command = {"ls", "-ld", ""};
                command[2] = path;
                Process process = runtime.exec(command);
                if (process.waitFor() == 0)
                    output = readInputStream(process.getInputStream(), true);
                else
                    G.log("error result: ", readInputStream(process.getErrorStream(), true));

                if (process != null) process.destroy();
            }
        } catch (Exception e) { G.log("error in getting file properties of ", path, " : ", e.getMessage()); }
        // Only a line that opens with a mode string is a listing; under root, an error message
        // comes on the same stream.
        if (output != null && output.matches("(?s).[-rwxsStT]{9}.*")) {
            // The first character of the mode string selects the layout. Any type other than l, d
            // or - leaves fp null.
            switch (output.charAt(0)) {
                default : break;
                case 'l': {
                    fp = new String[7];
                    // With a limit of 6, fields 0 to 4 are split on whitespace and fp[5] keeps the
                    // rest of the line, including its spaces.
                    String[] pre = output.split("\\s+", 6);
                    for (int i = 0; i < 5; i++) fp[i] = pre[i];
                    // The remainder splits at " -> ". fp[6] becomes the link target and fp[5] the
                    // text before it.
                    String[] post = pre[5].split("\\s+->\\s+");
                    fp[5] = post[0]; fp[6] = post[1];
                    break;
                }
                case 'd': fp = output.split("\\s+", 6); break;
                // Regular files are split into up to 7 fields, and the last field keeps the
                // remaining text.
                case '-': fp = output.split("\\s+", 7); break;
            }
        }
        return fp;
    }

    final static boolean createDirectory(File file) {

        // mkdir -p under root runs only if mkdirs fails.
        boolean result = file.mkdirs();
				String path = file.getAbsolutePath();
        if (!result && hasRootAccess) {
            try {
                String command = String.format("mkdir -p %s\n",
                                quote(path));
                output.write(command.getBytes());
                output.flush();
                output.write(harietteBytes);
                output.flush();
                String output = readInputStream(input, false);
                result = (output.length() == 0);
            } catch (Exception e) { G.log("error in creating directory ", path, " : ", e.getMessage()); }
        }
        return result;
    }

    final static boolean deleteDirectory(File file) {

        // File.delete fails on a non-empty directory, which is when rm -r under root runs.
        boolean result = file.delete();
				String path = file.getAbsolutePath();
        if (!result && hasRootAccess) {
            try {
                String command = String.format("rm -r %s\n",
                            quote(path));
                output.write(command.getBytes());
                output.flush();
                output.write(harietteBytes);
                output.flush();
                String output = readInputStream(input, false);
                result = (output.length() == 0);
            } catch (Exception e) { G.log("error in deleting file ", path, " : ", e.getMessage()); }
        }
        return result;
    }

    final static boolean renameFile(File orig, File dest) {

				String origpath = orig.getAbsolutePath();
				String destpath = dest.getAbsolutePath();
        // mv under root is tried only if renameTo fails.
        boolean result = orig.renameTo(dest);
        if (!result && hasRootAccess) {
            try {
                Object[] commands = {quote(origpath),
									           quote(destpath)};
                String command = String.format("mv %s %s\n", commands);
                output.write(command.getBytes());
                output.flush();

                output.write(harietteBytes);
                output.flush();

                String output = readInputStream(input, false);
                result = (output.length() == 0);
            } catch (Exception e) { G.log("error in renaming ", origpath, " to ", destpath, " : ", e.getMessage()); }
        }

        return result;
    }

    /**
     * Changes the permission of an existing file or directory to particular permission mode.
     *
     * @param mode A string representing the new mode.
     *             In octal format, it is in the form XXX, where each X represents a filemode setting
     *              with the general form being the addition of the numbers for Read, Write, and Execute.
     *             For literal format, it is [ugoa]{+|-|=}[rwx]
     * @return true if the change of the mode of the file or directory is successful.
     */
    final static boolean changeFilePermission(File file, String mode) {

        boolean result = false;
				String path = file.getAbsolutePath();
        // There is no non-root path, so this always returns false without root access. The same
        // holds for changeFileGroup and changeFileOwner.
        if (hasRootAccess) {
            try {
                Object[] commands = {quote(mode), quote(path)};
                String command = String.format("chmod %s %s\n", commands);
                output.write(command.getBytes());
                output.flush();
                output.write(harietteBytes);
                output.flush();
                String output = readInputStream(input, false);
                result = (output.length() == 0);
            } catch (Exception e) { G.log("error in changing permission of ", path, " to ", mode, " : ", e.getMessage()); }
        }
        return result;
    }

    /**
     * Changes the group of an existing file or directory. The string can be in name or number form.
     *
     * @param group The name or number of the group
     * @return true if the change of the group of the file or directory is successful.
     */
    final static boolean changeFileGroup(File file, String group) {

        boolean result = false;
				String path = file.getAbsolutePath();
        if (hasRootAccess) {
            try {
                Object[] commands = {quote(group), quote(path)};
                String command = String.format("chgrp %s %s\n", commands);
                output.write(command.getBytes());
                output.flush();
                output.write(harietteBytes);
                output.flush();
                String output = readInputStream(input, false);
                result = (output.length() == 0);
            } catch (Exception e) { G.log("error in changing group of ", path, " to ", group, " : ", e.getMessage()); }
        }
        return result;
    }

    /**
     * Changes the owner of an existing file or directory. The string can be in name or number form.
     *
     * @param owner The name or number of the user
     * @return true if the change of the owner of the file is successful.
     */
    final static boolean changeFileOwner(File file, String owner) {

        boolean result = false;
        String path = file.getAbsolutePath();
        if (hasRootAccess) {
            try {
                Object[] commands = {quote(owner), quote(path)};
                String command = String.format("chown %s %s\n", commands);

                output.write(command.getBytes());
                output.flush();
                output.write(harietteBytes);

                output.flush();

                String output = readInputStream(input, false);
                result = (output.length() == 0);

            } catch (Exception e) { G.log("error in changing owner of ", path, " to ", owner, " : ", e.getMessage()); }
        }

        return result;
    }

    /**
     * Checks whether the file starts with the SQLite header,
     * reading its first 15 bytes with "dd".
     */
    final static boolean isValidDatabase(String path) {

        boolean result = false;

        try {
            if (hasRootAccess) {

                // The SQLite header is "SQLite format 3" followed by a NUL byte. Reading 15 bytes
                // leaves the NUL out.
                String command = String.format("dd if=%s bs=1 count=15\n",
                                        quote(path));
                output.write(command.getBytes());
                output.flush();

                output.write(harietteBytes);
                output.flush();

                String output = readInputStream(input, false);
                // Under root, dd's transfer report arrives on the merged stream after the data, so
                // only the first 15 characters are compared. A file shorter than that makes
                // substring throw, and the result stays false.
                output = output.substring(0, 15);
                result = output.equals("SQLite format 3");

            } else {

                String[] command = {"dd", "", "bs=1", "count=15"};
                // The path goes in as "if=" plus the path, unquoted, because no shell parses it.
                command[1] = "if=" + path;
                process = runtime.exec(command);
                int pResult = process.waitFor();
                String output = readInputStream(process.getInputStream(), true);
                process.destroy();
                output = output.substring(0, 15);
                result = (pResult == 0 && output.equals("SQLite format 3"));
            }
        } catch (Exception e) { G.log("error while verifying header of ", path, " : ", e.getMessage()); }

        return result;
    }

	/**
     * Gets the actual file path of a link.
     *
     * @return the absolute path of the file the links resolve to, or null if it does not exist.
     */
    final static String getActualFilePath(File file) {

        // Follows a chain of links one step at a time until the entry is not a link. It returns
        // null when getFileProperties does, which includes types other than l, d and -.
        while (true) {

            String[] fp = getFileProperties(file);
            if (fp == null) { return null; }
            // fp[6] is the target text exactly as ls printed it; a relative one is taken from the
            // link's folder.
            if (fp[0].charAt(0) == 'l')	{ file = new File(fp[6]).isAbsolute() ? new File(fp[6]) : new File(file.getParentFile(), fp[6]); }
            	else return file.getAbsolutePath();
        }
    }

    public RuntimeExecutor() {}
}
