package com.example.ndkapp;

/**
 * Callback for download tasks. id says which request finished, and str carries its result.
 */
public interface TaskCompleted {
    // Define data you like to return from AsyncTask
    void onTaskCompleted(String str, String id);
}
