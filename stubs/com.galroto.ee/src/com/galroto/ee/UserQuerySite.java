/*
 * Stand-in for TeamForge: a server whose projects, trackers and artifacts live in memory, put
 * there by whoever sets the server up.
 */
package com.galroto.ee;

import com.galroto.ee.model.Query;

/** A query that a user made. */
public class UserQuerySite extends QuerySite {
  public UserQuerySite(String title, Query query) {
    super(title, query);
  }
}
