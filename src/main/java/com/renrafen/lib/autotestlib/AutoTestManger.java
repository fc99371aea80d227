/*
 * Appends a record of each sent event to a log file that automated checks read.
 */
package com.renrafen.lib.autotestlib;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

public class AutoTestManger {
    /**
     * Appends a line for the sent event to the app's files/auto_test.log, where automated checks
     * read which events were sent.
     */
    public static void setAutoTestLog(Context context, String name, Map<String, String> params) {
        try {
            // The true argument opens the file in append mode, so each call adds a line and
            // earlier lines are kept. The file is created on the first write.
            FileWriter writer = new FileWriter(new File(context.getFilesDir(), "auto_test.log"), true);
            // Each line is the event name, a space, then the Map's toString, or null when there
            // are no parameters.
            writer.write(name + " " + params + "\n");
            writer.close();
        } catch (IOException e) {
            // A failed write is only printed. The caller is never told.
            e.printStackTrace();
        }
    }
}
