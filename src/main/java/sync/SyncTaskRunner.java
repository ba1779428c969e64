/*
 * Runs one sync through Android's AsyncTask. doInBackground builds a SyncManager from the config
 * and a SyncResult created in the constructor, runs it, and records either started or the
 * exception message. onCancelled asks the same SyncManager to stop. onPostExecute is empty, so
 * nothing happens on completion here.
 */
package sync;

import android.os.AsyncTask;

import app.sync.SyncManager;

import com.ixlalix.operations.utils.ClientException;

import app.host.AppContext;

public class SyncTaskRunner extends AsyncTask<Void, Void, SyncResult> {

    private final String tag = SyncTaskRunner.class.getSimpleName();

    private SyncConfig config;
    private SyncResult result;
    private SyncManager syncer;

    public SyncTaskRunner(SyncConfig config) {
        this.config = config;
        this.result = new SyncResult(config.getType());
    }

    @Override
    protected SyncResult doInBackground(Void... voids) {
        try {
            this.syncer = new SyncManager(AppContext.getInstance(), this.config, result);
            this.syncer.runSync();
            // Set only after runSync returns. An exception from the SyncManager constructor or
            // from runSync leaves started false, so isComplete is false.
            this.result.setStarted(true);
        } catch (Exception ex) {
            this.result.setErrorMessage(ex.getMessage());
        }
        return result;
    }

    @Override
    protected void onPostExecute(SyncResult result) {
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this on the UI thread in place of onPostExecute. When syncer was never
        // created, neither cancelSync runs nor the cancelled flag is set.
        try {
            if (this.syncer != null) {
                this.syncer.cancelSync();
                this.result.setCancelled(true);
            }
        } catch (ClientException ex) {
            this.result.setErrorMessage(ex.getMessage());
        }
    }
}
