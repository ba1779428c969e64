/*
 * Cache entries to upload, plus a full flag fixed at construction. Whenever an upload batch is
 * present, SyncConfig's download decisions return this flag. getEntries hands back the live list,
 * so additions made through it show here.
 */
package sync;

import app.config.CacheEntry;

import java.util.ArrayList;
import java.util.List;

public class UploadBatch {

    private boolean full;
    private List<CacheEntry> entries;

    public UploadBatch(boolean full) {
        this.full = full;
        this.entries = new ArrayList<>();
    }

    public void addEntry(CacheEntry entry) {
        this.entries.add(entry);
    }

    public List<CacheEntry> getEntries() {
        return entries;
    }

    public boolean isFull() {
        return this.full;
    }

}
