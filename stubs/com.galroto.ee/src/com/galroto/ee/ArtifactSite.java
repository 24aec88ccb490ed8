/*
 * Stand-in for TeamForge: a server whose projects, trackers and artifacts live in memory, put
 * there by whoever sets the server up.
 */
package com.galroto.ee;

import com.galroto.desktop.GalroToSite;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/** An artifact: its ID, its title, its fields and the repository revisions committed for it. */
public class ArtifactSite extends GalroToSite {
  private final String artifactId;
  private final Map<String, String> fields = new HashMap<String, String>();
  private final Map<String, Set<String>> commits = new TreeMap<String, Set<String>>();

  ArtifactSite(TrackerSite tracker, String artifactId, String title, Map<String, String> fields) {
    this.artifactId = artifactId;
    setText(artifactId + ": " + title); //$NON-NLS-1$
    setParent(tracker);
    this.fields.putAll(fields);
    this.fields.put("title", title); //$NON-NLS-1$
    this.fields.put("trackerId", tracker.getTrackerId()); //$NON-NLS-1$
    this.fields.put("trackerText", tracker.getText()); //$NON-NLS-1$
    this.fields.put("projectId", tracker.getProject().getProjectId()); //$NON-NLS-1$
    this.fields.put("projectText", tracker.getProject().getText()); //$NON-NLS-1$
  }

  public String getArtifactId() {
    return artifactId;
  }

  /** A field's value, or null. */
  public String getField(String name) {
    return fields.get(name);
  }

  public void addCommit(String repository, String revision) {
    commits.computeIfAbsent(repository, key -> new TreeSet<String>()).add(revision);
  }

  public Map<String, Set<String>> getCommits() {
    return commits;
  }

  public boolean hasChildren() {
    return false;
  }
}
