/*
 * Extends FileService, so an implementation must also provide every file method. Jobs are
 * addressed by project id, job name and a type string. The run methods countRuns, startRun and
 * listRuns also take a BlobRequestType. fetchRuns and countJobs take no project id, and fetchRuns
 * is the only method here that declares no ClientException.
 */
package dataaccess;

import app.config.BlobMetadataRecord;
import app.config.BlobPathEntry;
import app.config.ClearScope;
import app.config.ComponentMetadata;
import sync.BlobRequestType;
import sync.SyncTask;

import com.ixlalix.operations.utils.ClientException;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface JobService extends FileService {

   /**
    * The flags map has a wildcard value type, so callers may pass a map with any value type, but
    * an implementation can read its values only as Object.
    */
   void configureJob(Integer projectId, String jobName, String type,
                      String schedule, String command, Map<String, ?> flags, Integer limit, Long offset) throws ClientException;

   List<BlobPathEntry> listJobs(Integer projectId, String jobName, String type) throws ClientException;

   void updateJob(Integer projectId, String jobName, String type, String schedule, Long timeout) throws ClientException;

   void removeJob(Integer projectId, String jobName, String type, String state) throws ClientException;

   int countRuns(BlobRequestType eventType, Integer projectId, String jobName, String type) throws ClientException;

   void cancelJob(Integer projectId) throws ClientException;

   void startRun(BlobRequestType eventType, Integer projectId, String jobName, String type, String state, Integer priority) throws ClientException;

   /**
    * Task ids arrive as a Set, so duplicate ids are already collapsed before an implementation
    * sees them.
    */
   List<SyncTask> fetchRuns(Set<Integer> taskIds);

   Long createJob(Integer projectId, String jobName, String command, String params) throws ClientException;

   /**
    * The boolean nested is the only primitive parameter here; every other argument is a boxed or
    * reference type and so may be null at the type level.
    */
   ComponentMetadata getJobStatus(Integer projectId, String jobName, String state, String jobId, boolean nested) throws ClientException;

   void setSchedule(Integer projectId, ClearScope schedule) throws ClientException;

   /**
    * listRuns takes the same leading arguments as countRuns, plus a trailing Integer version.
    */
   List<SyncTask> listRuns(BlobRequestType eventType, Integer projectId, String jobName, String type, Integer version) throws ClientException;

   Integer countJobs() throws ClientException;

   BlobMetadataRecord getJob(Integer projectId, String jobName, String type, String state) throws ClientException;

}
