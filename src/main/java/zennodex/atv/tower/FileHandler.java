/*
 * Keeps each string value as a whole UTF-8 file in the app's private files folder, named by its
 * key; saveValue writes the file afresh and loadValue reads it back to the end, giving null for a
 * key that has no file.
 */
package zennodex.atv.tower;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps string values as files named by their keys in the app's private storage.
 */
public class FileHandler {

    public Context context;

    public FileHandler(Context context) {
        this.context = context;
    }

    public void saveValue(String key, String value) {
        // Without MODE_APPEND the file is truncated first, so saving the same key twice keeps only
        // the second value; write errors are printed and not passed to the caller.
        try (FileOutputStream fos = context.openFileOutput(key, Context.MODE_PRIVATE)) {
            fos.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing was saved under the key.
     */
    public String loadValue(String key) {
        try (FileInputStream fis = context.openFileInput(key)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = fis.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            // Decoding once, after every chunk is collected, keeps a multi-byte character whole
            // even when it is split across two 4096-byte reads.
            return bytes.toString("UTF-8");
        } catch (FileNotFoundException e) {
            // A missing file is how a key that was never saved shows up; other read errors below
            // give the same null.
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
