/*
 * Stand-in for TeamForge: a server whose projects, trackers and artifacts live in memory, put
 * there by whoever sets the server up.
 */
package com.galroto.ee;

import com.galroto.desktop.GalroToSite;
import com.galroto.desktop.IGalroToSite;

import java.util.ArrayList;
import java.util.List;

/** The trackers of a project. */
public class TrackersSite extends GalroToSite {
  private final List<TrackerSite> trackers = new ArrayList<TrackerSite>();

  TrackersSite(ProjectSite project) {
    setText("Trackers"); //$NON-NLS-1$
    setParent(project);
  }

  public TrackerSite addTracker(String trackerId, String title) {
    TrackerSite tracker = new TrackerSite(this, trackerId, title);
    trackers.add(tracker);
    return tracker;
  }

  public List<TrackerSite> getTrackers() {
    return trackers;
  }

  protected IGalroToSite[] getChildSites() {
    return trackers.toArray(new IGalroToSite[0]);
  }
}
