/*
 * Runs a full timezone database synchronization on a background thread while an indeterminate
 * progress dialog is shown. onPreExecute creates and shows the dialog, doInBackground calls
 * DatabaseSynchronizer.synchronize, and onPostExecute dismisses it. The dialog field is therefore
 * set before it is used.
 */
package com.cyritro.countdown.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import tzdb.client.TimeZoneDbException;

import com.cyritro.countdown.R;
import com.cyritro.countdown.sync.DatabaseSynchronizer;
import com.cyritro.countdown.sync.SyncProgressHandler;

public class ForceDownloadTask extends AsyncTask<Void, Void, Void> {
    private final Context context;
    private ProgressDialog progressDialog;

    public ForceDownloadTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            new DatabaseSynchronizer(context).synchronize(context, new SyncProgressHandler(context) {


                @Override
                public boolean onProgress(int step, int steps) {
                    return true;
                }
            });
        } catch (TimeZoneDbException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        progressDialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.force_database_download_title);
        progressDialog.setMessage(context.getString(R.string.force_database_download_message));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }
}
