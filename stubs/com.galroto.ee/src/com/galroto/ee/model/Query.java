/*
 * Stand-in for TeamForge: a server whose projects, trackers and artifacts live in memory, put
 * there by whoever sets the server up.
 */
package com.galroto.ee.model;

import com.galroto.ee.ArtifactSite;

import java.util.HashMap;
import java.util.Map;

/**
 * A tracker query: criteria by name. An artifact matches when each set criterion equals its field
 * of the same name, ignoring case; a criterion that artifacts carry no field for matches none.
 */
public class Query {
  public static final String PROJECT_ID = "projectId"; //$NON-NLS-1$
  public static final String TRACKER_ID = "trackerId"; //$NON-NLS-1$
  private final Map<String, String> criteria = new HashMap<String, String>();

  /** A criterion's value, or null when it is not set. */
  public String get(String name) {
    return criteria.get(name);
  }

  public void set(String name, String value) {
    if (value == null || value.trim().length() == 0) {
      criteria.remove(name);
    } else {
      criteria.put(name, value.trim());
    }
  }

  public boolean matches(ArtifactSite artifact) {
    for (Map.Entry<String, String> criterion : criteria.entrySet()) {
      if (!criterion.getValue().equalsIgnoreCase(artifact.getField(criterion.getKey()))) {
        return false;
      }
    }
    return true;
  }

  public void setAssignedTo(String value) { set("assignedTo", value); } //$NON-NLS-1$
  public void setCategory(String value) { set("category", value); } //$NON-NLS-1$
  public void setCustomer(String value) { set("customer", value); } //$NON-NLS-1$
  public void setGroup(String value) { set("group", value); } //$NON-NLS-1$
  public void setPriority(String value) { set("priority", value); } //$NON-NLS-1$
  public void setProjectId(String value) { set(PROJECT_ID, value); }
  public void setProjectText(String value) { set("projectText", value); } //$NON-NLS-1$
  public void setStatus(String value) { set("status", value); } //$NON-NLS-1$
  public void setPlanningFolderQuery(boolean value) { set("planningFolderQuery", value ? "true" : null); } //$NON-NLS-1$ //$NON-NLS-2$
  public void setPlanningFolderId(String value) { set("planningFolderId", value); } //$NON-NLS-1$
  public void setPlanningFolderText(String value) { set("planningFolderText", value); } //$NON-NLS-1$
  public void setReportedInReleaseId(String value) { set("reportedInReleaseId", value); } //$NON-NLS-1$
  public void setReportedInReleaseText(String value) { set("reportedInReleaseText", value); } //$NON-NLS-1$
  public void setResolvedInReleaseId(String value) { set("resolvedInReleaseId", value); } //$NON-NLS-1$
  public void setResolvedInReleaseText(String value) { set("resolvedInReleaseText", value); } //$NON-NLS-1$
  public void setSubmittedBy(String value) { set("submittedBy", value); } //$NON-NLS-1$
  public void setTrackerId(String value) { set(TRACKER_ID, value); }
  public void setTrackerText(String value) { set("trackerText", value); } //$NON-NLS-1$
  public void setModifiedAfter(String value) { set("modifiedAfter", value); } //$NON-NLS-1$
  public void setModifiedBefore(String value) { set("modifiedBefore", value); } //$NON-NLS-1$
  public void setSubmittedAfter(String value) { set("submittedAfter", value); } //$NON-NLS-1$
  public void setSubmittedBefore(String value) { set("submittedBefore", value); } //$NON-NLS-1$
  public void setMaximumDaysSinceModified(int days) { set("maximumDaysSinceModified", days > 0 ? String.valueOf(days) : null); } //$NON-NLS-1$
  public void setMaximumDaysSinceSubmitted(int days) { set("maximumDaysSinceSubmitted", days > 0 ? String.valueOf(days) : null); } //$NON-NLS-1$
  public void setFlexFieldCriteria(String value) { set("flexFieldCriteria", value); } //$NON-NLS-1$
}
