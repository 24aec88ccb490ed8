/*
 * Stand-in for TeamForge: a server whose projects, trackers and artifacts live in memory, put
 * there by whoever sets the server up.
 */
package com.galroto.ee;

import com.galroto.desktop.GalroToSite;
import com.galroto.desktop.IGalroToSite;
import com.galroto.ee.model.Query;

import java.util.ArrayList;
import java.util.List;

/** A query; its children are the server's artifacts that match it. */
public abstract class QuerySite extends GalroToSite {
  private final Query query;

  protected QuerySite(String title, Query query) {
    this.query = query;
    setText(title);
  }

  public Query getQuery() {
    return query;
  }

  /** Keeps a user's query on the server, under the My Queries folder of its project. */
  public static void storeQuery(QuerySite query, SourceForgeSite server) {
    server.storedQueries.add(query);
  }

  protected IGalroToSite[] getChildSites() {
    IGalroToSite server = getParent();
    while (server != null && !(server instanceof SourceForgeSite)) {
      server = server.getParent();
    }
    List<IGalroToSite> matches = new ArrayList<IGalroToSite>();
    if (server != null) {
      for (ProjectSite project : ((SourceForgeSite) server).getProjects()) {
        for (TrackerSite tracker : project.getTrackers().getTrackers()) {
          for (ArtifactSite artifact : tracker.getArtifacts()) {
            if (query.matches(artifact)) {
              matches.add(artifact);
            }
          }
        }
      }
    }
    return matches.toArray(new IGalroToSite[0]);
  }
}
