/*
 * Registered through @Config in the plug-in tests, it replaces PrintManager.print so each call
 * appends the job name to the static jobs list. It returns null instead of a PrintJob and never
 * runs the adapter, and callers clear the list themselves.
 */
package com.norsavel.androidvideoplayerlibrary;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric has no print service: this records the jobs that reach PrintManager. */
@Implements(PrintManager.class)
public class ShadowPrintManager {
    public static final List<String> jobs = new ArrayList<>();

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        jobs.add(printJobName);
        return null;
    }
}
