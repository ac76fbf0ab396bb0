/*
 * Reads, writes and deletes text files in the app's private files directory, one file name at a
 * time. Each method locks on the object Interner returns for the name, so calls on the same file
 * run one after another while different files don't block each other. Failures are logged rather
 * than thrown: readFile returns null, and writeFile gives no sign to its caller.
 */
package app.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Arrays;

import app.log.Logger;

public class FileStorage {
    private final Context context;
    /**
     * Holds the per-name lock objects; equal names yield the same object while any caller still
     * holds it.
     */
    private final Interner<String> locks;

    public FileStorage(Context context) {
        this.context = context;
        this.locks = new Interner<String>();
    }

    public boolean deleteFile(String fileName) {
        synchronized (locks.intern(fileName)) {
            // Returns false when nothing was deleted, for example when the file does not exist.
            return new File(context.getFilesDir(), fileName).delete();
        }
    }

    public String readFile(String fileName) {
        synchronized (locks.intern(fileName)) {
            FileInputStream inputStream = null;
            char[] inputBuffer = new char[1000];
            StringBuilder builder = new StringBuilder();
            int charRead;

            try {
                inputStream = context.openFileInput(fileName);
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
                // read returns -1 at end of stream, which ends the loop; an empty file yields an
                // empty string.
                while ((charRead = streamReader.read(inputBuffer, 0, 1000)) > 0) {
                    // Only the first charRead chars are copied, because the buffer still holds
                    // stale chars from earlier reads.
                    builder.append(Arrays.copyOfRange(inputBuffer, 0, charRead));
                }
                return builder.toString();
            } catch (FileNotFoundException exception) {
                Logger.error("File not found: " + fileName, exception);
                return null;
            } catch (IOException exception) {
                Logger.error("Unable to read file " + fileName, exception);
                return null;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException exception) {
                        Logger.error("Unable to close inputStream on file: " + fileName, exception);
                    }
                }
            }
        }
    }

    public void writeFile(String data, String fileName) {
        synchronized (locks.intern(fileName)) {
            FileOutputStream outputStream = null;
            try {
                // MODE_PRIVATE replaces any existing content rather than appending to it.
                outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                // getBytes uses the platform default charset, while readFile decodes as UTF-8.
                outputStream.write(data.getBytes());
            } catch (FileNotFoundException exception) {
                Logger.error("Unable to open file " + fileName, exception);
            } catch (IOException exception) {
                Logger.error("Unable write to file " + fileName, exception);
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException exception) {
                        Logger.error("Unable to close outputStream in FileStorage", exception);
                    }
                }
            }
        }
    }
}
