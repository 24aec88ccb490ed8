/*
 * Stand-in for TeamForge: a server whose projects, trackers and artifacts live in memory, put
 * there by whoever sets the server up.
 */
package com.galroto.ee;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.Set;

/**
 * The artifacts of one tracker on one server, and the repository revisions committed for each;
 * it serves com.galroto.subversion's IArtifactCommitUtil through ArtifactCommitUtilProviderFactory.
 */
public class ArtifactCommitUtil {
  private final String serverUrl;
  private final String projectId;
  private final String trackerId;
  private TrackerSite tracker;

  public ArtifactCommitUtil(String serverUrl, String projectId, String trackerId) {
    this.serverUrl = serverUrl;
    this.projectId = projectId;
    this.trackerId = trackerId;
  }

  /** Finds the tracker on its server. */
  public void initialize() {
    SourceForgeSite server = SourceForgeSite.getSite(serverUrl);
    for (ProjectSite project : server == null ? java.util.List.<ProjectSite>of() : server.getProjects()) {
      for (TrackerSite each : project.getTrackers().getTrackers()) {
        if (project.getProjectId().equals(projectId) && each.getTrackerId().equals(trackerId)) {
          tracker = each;
        }
      }
    }
  }

  public String[] getArtifactIds() {
    return tracker.getArtifacts().stream().map(ArtifactSite::getArtifactId).toArray(String[]::new);
  }

  public String getArtifactTitle(String id) {
    ArtifactSite artifact = find(id);
    return artifact == null ? null : artifact.getField("title"); //$NON-NLS-1$
  }

  public Map<String, Set<String>> getTrackerTaskCommits(String taskId) throws RemoteException {
    ArtifactSite artifact = find(taskId);
    if (artifact == null) {
      throw new RemoteException("No artifact " + taskId + " in tracker " + trackerId); //$NON-NLS-1$ //$NON-NLS-2$
    }
    return artifact.getCommits();
  }

  private ArtifactSite find(String id) {
    for (ArtifactSite artifact : tracker.getArtifacts()) {
      if (artifact.getArtifactId().equals(id)) {
        return artifact;
      }
    }
    return null;
  }
}
