/*
 * Stand-in for TeamForge: a server whose projects, trackers and artifacts live in memory, put
 * there by whoever sets the server up.
 */
package com.galroto.ee;

import com.galroto.desktop.GalroToSite;
import com.galroto.desktop.IGalroToSite;

/** A project: its trackers, its documents, the user's queries and the project's queries. */
public class ProjectSite extends GalroToSite {
  private final String projectId;
  private final TrackersSite trackers;
  private final IGalroToSite[] children;

  ProjectSite(SourceForgeSite server, String projectId, String title) {
    this.projectId = projectId;
    setText(title);
    setParent(server);
    trackers = new TrackersSite(this);
    GalroToSite documents = new GalroToSite() {
    };
    documents.setText("Documents"); //$NON-NLS-1$
    documents.setParent(this);
    children = new IGalroToSite[] { trackers, documents, new QueryCategorySite(this, "My Queries"), //$NON-NLS-1$
        new ProjectQueriesSite(this) };
  }

  public String getProjectId() {
    return projectId;
  }

  public TrackersSite getTrackers() {
    return trackers;
  }

  protected IGalroToSite[] getChildSites() {
    return children;
  }
}
