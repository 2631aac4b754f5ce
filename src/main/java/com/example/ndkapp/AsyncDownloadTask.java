/*
 * Runs one download off the main thread and reports it to a TaskCompleted listener on the main
 * thread. Fewer than five parameters selects the in-memory text mode, and five or more selects the
 * save-to-file mode. doInBackground keeps params[0] as the id. download copies the URL stream into
 * whichever OutputStream the mode chose, and onPostExecute hands the result and that id to the
 * listener.
 */
package com.example.ndkapp;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

// execute(title, url): the body of url, as UTF-8 text, to onTaskCompleted(body, title).
// execute("file", url, dir, fileName, result): url saved as dir/fileName, then
// onTaskCompleted(result, "file"); "" in place of the result when the download fails.
public class AsyncDownloadTask extends AsyncTask<String, Void, String> {

    private TaskCompleted mListener;

    /**
     * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards.
     */
    private String mId;

    public void SetListener(TaskCompleted listener) {
        mListener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        mId = params[0];
        if (params.length < 5) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                download(params[1], body);
            } catch (IOException e) {
                // A failed text download reports "" as the body, the same as an empty reply.
                return "";
            }
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        }
        File file = new File(params[2], params[3]);
        try (OutputStream os = new FileOutputStream(file)) {
            download(params[1], os);
        } catch (IOException e) {
            // Removes the partly written file, so a failed download leaves no file behind.
            file.delete();
            return "";
        }
        return params[4];
    }

    private static void download(String url, OutputStream os) throws IOException {
        try (InputStream is = new URL(url).openStream()) {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = is.read(buffer)) > 0) {
                os.write(buffer, 0, count);
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // With no listener set, the result is dropped.
        if (mListener != null) {
            mListener.onTaskCompleted(result, mId);
        }
    }
}
