/*
 * Stand-in for TeamForge: a server whose projects, trackers and artifacts live in memory, put
 * there by whoever sets the server up.
 */
package com.galroto.ee;

import com.galroto.desktop.GalroToSite;
import com.galroto.desktop.IGalroToSite;

import java.util.ArrayList;
import java.util.List;

import com.galroto.ee.model.Query;

/** A project's folder of the user's stored queries. */
public class QueryCategorySite extends GalroToSite {
  private final ProjectSite project;

  QueryCategorySite(ProjectSite project, String title) {
    this.project = project;
    setText(title);
    setParent(project);
  }

  public ProjectSite getProject() {
    return project;
  }

  /** The queries stored on this server for this project. */
  protected IGalroToSite[] getChildSites() {
    List<IGalroToSite> queries = new ArrayList<IGalroToSite>();
    for (QuerySite query : ((SourceForgeSite) project.getParent()).storedQueries) {
      if (project.getProjectId().equals(query.getQuery().get(Query.PROJECT_ID))) {
        query.setParent(this);
        queries.add(query);
      }
    }
    return queries.toArray(new IGalroToSite[0]);
  }
}
