/*
 * Stand-in for TeamForge: a server whose projects, trackers and artifacts live in memory, put
 * there by whoever sets the server up.
 */
package com.galroto.ee;

import com.galroto.desktop.IGalroToSite;

import java.util.ArrayList;
import java.util.List;

/** The queries that the project shares with all its members. */
public class ProjectQueriesSite extends QueryCategorySite {
  private final List<QuerySite> queries = new ArrayList<QuerySite>();

  ProjectQueriesSite(ProjectSite project) {
    super(project, "Project Queries"); //$NON-NLS-1$
  }

  public void addQuery(QuerySite query) {
    query.setParent(this);
    queries.add(query);
  }

  protected IGalroToSite[] getChildSites() {
    return queries.toArray(new IGalroToSite[0]);
  }
}
