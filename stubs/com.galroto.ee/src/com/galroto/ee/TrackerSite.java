/*
 * Stand-in for TeamForge: a server whose projects, trackers and artifacts live in memory, put
 * there by whoever sets the server up.
 */
package com.galroto.ee;

import com.galroto.desktop.GalroToSite;
import com.galroto.desktop.IGalroToSite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A tracker and its artifacts. */
public class TrackerSite extends GalroToSite {
  private final String trackerId;
  private final List<ArtifactSite> artifacts = new ArrayList<ArtifactSite>();

  TrackerSite(TrackersSite trackers, String trackerId, String title) {
    this.trackerId = trackerId;
    setText(title);
    setParent(trackers);
  }

  public String getTrackerId() {
    return trackerId;
  }

  public ProjectSite getProject() {
    return (ProjectSite) getParent().getParent();
  }

  /** Adds an artifact; fields are criteria such as status, priority, assignedTo or submittedBy. */
  public ArtifactSite addArtifact(String artifactId, String title, Map<String, String> fields) {
    ArtifactSite artifact = new ArtifactSite(this, artifactId, title, fields);
    artifacts.add(artifact);
    return artifact;
  }

  public List<ArtifactSite> getArtifacts() {
    return artifacts;
  }

  protected IGalroToSite[] getChildSites() {
    return artifacts.toArray(new IGalroToSite[0]);
  }
}
