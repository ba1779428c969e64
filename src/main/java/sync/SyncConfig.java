/*
 * Describes one sync run: its type, its settings, and an optional upload batch, task list and
 * download batch. The has* methods only test those parts for null. shouldDownload and
 * shouldDownloadBusinessObjects decide from the parts first and fall back to the type. The server
 * URL is not stored here but read from the AppContext singleton.
 */
package sync;

import app.host.AppContext;

import java.net.URL;
import java.util.List;

public class SyncConfig {

    private SyncType type;
    private SyncSettings settings;
    private UploadBatch upload;
    private DownloadBatch downloads;
    private List<SyncTask> tasks;

    /**
     * Tasks come before downloads in the argument order, unlike the field order.
     */
    public SyncConfig(SyncType type, SyncSettings settings, UploadBatch upload, List<SyncTask> tasks, DownloadBatch downloads) {
        this.type = type;
        this.settings = settings;
        this.upload = upload;
        this.tasks = tasks;
        this.downloads = downloads;
    }

    /**
     * A missing upload batch counts as not full.
     */
    private boolean isUploadFull() {
        return this.upload != null ? this.upload.isFull() : false;
    }

    public List<SyncTask> getTasks() {
        return tasks;
    }

    public UploadBatch getUpload() {
        return upload;
    }

    public DownloadBatch getDownloads() {
        return downloads;
    }

    public SyncSettings getSettings() {
        return settings;
    }

    public SyncType getType() {
        return type;
    }

    /**
     * Read from AppContext.getInstance() on every call rather than captured at construction.
     */
    public URL getUrl() {
        return AppContext.getInstance().getServerUrl();
    }

    public boolean hasTasks() {
        return this.tasks != null;
    }

    public boolean hasUpload() {
        return this.upload != null;
    }

    public boolean hasDownloads() {
        return this.downloads != null;
    }

    /**
     * An upload batch decides alone, and only a full one allows a download. Otherwise a task list
     * or download batch blocks the download, even when it is empty, because only null is tested.
     * Only when all three are absent does the type decide. Examples: FULL_SYNC with an empty task
     * list gives false; DOWNLOAD_BUNDLES_ONLY with no parts gives true.
     */
    public boolean shouldDownload() {
        if (this.hasUpload()) {
            return this.isUploadFull();
        }
        else if (this.hasTasks()) {
            return false;
        }
        else if (this.hasDownloads()) {
            return false;
        }
        else if (this.type != null) {
            switch (this.type) {
                case FULL_SYNC:
                case DOWNLOAD_ONLY:
                case DOWNLOAD_BUNDLES_ONLY:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Same precedence as shouldDownload. The only difference is that DOWNLOAD_BUSINESSOBJECTS_ONLY
     * takes the place of DOWNLOAD_BUNDLES_ONLY, so DOWNLOAD_BUNDLES_ONLY gives false here.
     */
    public boolean shouldDownloadBusinessObjects() {
        if (this.hasUpload()) {
            return this.isUploadFull();
        }
        else if (this.hasTasks()) {
            return false;
        }
        else if (this.hasDownloads()) {
            return false;
        }
        else if (this.type != null) {
            switch (this.type) {
                case FULL_SYNC:
                case DOWNLOAD_ONLY:
                case DOWNLOAD_BUSINESSOBJECTS_ONLY:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }
}
