/*
 * Stand-in for TeamForge: a server whose projects, trackers and artifacts live in memory, put
 * there by whoever sets the server up.
 */
package com.galroto.ee;

import com.galroto.desktop.GalroToSiteRoot;
import com.galroto.desktop.IGalroToSite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A TeamForge server; its children are its projects. */
public class SourceForgeSite extends GalroToSiteRoot {
  private static final Map<String, SourceForgeSite> servers = new ConcurrentHashMap<String, SourceForgeSite>();
  private final List<ProjectSite> projects = new ArrayList<ProjectSite>();
  final List<QuerySite> storedQueries = new ArrayList<QuerySite>();

  public SourceForgeSite(String url, String label) {
    setSiteUrl(url);
    setText(label);
    servers.put(url, this);
  }

  /** The server set up for a URL, or null. */
  public static SourceForgeSite getSite(String url) {
    return servers.get(url);
  }

  public ProjectSite addProject(String id, String title) {
    ProjectSite project = new ProjectSite(this, id, title);
    projects.add(project);
    return project;
  }

  public List<ProjectSite> getProjects() {
    return projects;
  }

  protected IGalroToSite[] getChildSites() {
    return projects.toArray(new IGalroToSite[0]);
  }

  public boolean discard() {
    return servers.remove(getSiteUrl(), this);
  }
}
