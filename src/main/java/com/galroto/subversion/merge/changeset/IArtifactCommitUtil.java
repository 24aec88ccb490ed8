package com.galroto.subversion.merge.changeset;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.Set;

/**
 * Access to tracker tasks and documents and to the repository revisions merged into them.
 * getTrackerTaskCommits maps each repository to its set of revisions.
 */
public interface IArtifactCommitUtil {
  /**
   * Fetch a list of repository merges and find tasks and documents with
   * merges that have been applied to this task.
   * 
   * @param taskId - id of this task
   * @return List of revisions where a merge was applied to this task grouped by repository.
   * 
   * @throws RemoteException
   */
  public abstract Map<String, Set<String>> getTrackerTaskCommits(String taskId)
      throws RemoteException;

  /**
   * Returns a list known tracker/document ids.
   * @return List of document ids.
   */
  public abstract String[] getArtifactIds();

  /**
   * Fetches a task title or document title for this id.
   * 
   * @param id - id of the task or document
   * 
   * @return the title
   */
  public abstract String getArtifactTitle(String id);

  public abstract void initialize();

}
