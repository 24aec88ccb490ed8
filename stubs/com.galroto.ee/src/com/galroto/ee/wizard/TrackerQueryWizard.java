/*
 * Stand-in for TeamForge: a server whose projects, trackers and artifacts live in memory, put
 * there by whoever sets the server up.
 */
package com.galroto.ee.wizard;

import com.galroto.desktop.IGalroToSite;
import com.galroto.ee.ProjectSite;
import com.galroto.ee.SourceForgeSite;
import com.galroto.ee.TrackerSite;
import com.galroto.ee.model.Query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for a new tracker query: its title, the tracker, and the criteria that artifacts are
 * matched on (status, priority, assigned to, submitted by). Criteria it does not ask for are null.
 */
public class TrackerQueryWizard extends Wizard {
  private static final String TITLE = "title"; //$NON-NLS-1$
  private static final Map<String, String> CRITERIA = new LinkedHashMap<String, String>();
  static {
    CRITERIA.put("status", "Status:"); //$NON-NLS-1$ //$NON-NLS-2$
    CRITERIA.put("priority", "Priority:"); //$NON-NLS-1$ //$NON-NLS-2$
    CRITERIA.put("assignedTo", "Assigned to:"); //$NON-NLS-1$ //$NON-NLS-2$
    CRITERIA.put("submittedBy", "Submitted by:"); //$NON-NLS-1$ //$NON-NLS-2$
  }
  private final Query query;
  private final List<TrackerSite> trackers = new ArrayList<TrackerSite>();
  private final Map<String, Text> fields = new HashMap<String, Text>();
  private final Map<String, String> values = new HashMap<String, String>();
  private Combo trackerCombo;
  private TrackerSite tracker;

  /**
   * @param query a query whose criteria the page starts from, or null
   * @param server the server whose trackers are offered
   * @param scope the server or one of its projects: only its trackers are offered
   */
  public TrackerQueryWizard(Query query, SourceForgeSite server, IGalroToSite scope) {
    this.query = query;
    setWindowTitle("New Tracker Query"); //$NON-NLS-1$
    for (ProjectSite project : server.getProjects()) {
      if (scope == server || scope == project) {
        trackers.addAll(project.getTrackers().getTrackers());
      }
    }
  }

  public void addPages() {
    addPage(new WizardPage("query", "Tracker Query", null) { //$NON-NLS-1$ //$NON-NLS-2$
      public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        addField(composite, TITLE, "Title:"); //$NON-NLS-1$
        new Label(composite, SWT.NONE).setText("Tracker:"); //$NON-NLS-1$
        trackerCombo = new Combo(composite, SWT.READ_ONLY);
        for (TrackerSite each : trackers) {
          trackerCombo.add(each.getProject().getText() + " / " + each.getText()); //$NON-NLS-1$
          if (query != null && each.getTrackerId().equals(query.get(Query.TRACKER_ID))) {
            trackerCombo.select(trackerCombo.getItemCount() - 1);
          }
        }
        trackerCombo.addModifyListener(e -> setPageComplete(isComplete()));
        for (Map.Entry<String, String> criterion : CRITERIA.entrySet()) {
          addField(composite, criterion.getKey(), criterion.getValue());
        }
        setPageComplete(isComplete());
        setControl(composite);
      }

      private void addField(Composite composite, String name, String label) {
        new Label(composite, SWT.NONE).setText(label);
        Text text = new Text(composite, SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        if (query != null && query.get(name) != null) {
          text.setText(query.get(name));
        }
        text.addModifyListener(e -> setPageComplete(isComplete()));
        fields.put(name, text);
      }
    });
  }

  private boolean isComplete() {
    return fields.get(TITLE).getText().trim().length() > 0 && trackerCombo.getSelectionIndex() >= 0;
  }

  /** Keeps the answers, since the page's widgets are gone once the dialog closes. */
  public boolean performFinish() {
    for (Map.Entry<String, Text> field : fields.entrySet()) {
      String value = field.getValue().getText().trim();
      values.put(field.getKey(), value.length() == 0 ? null : value);
    }
    tracker = trackers.get(trackerCombo.getSelectionIndex());
    return true;
  }

  public String getTitle() { return values.get(TITLE); }
  public String getStatus() { return values.get("status"); } //$NON-NLS-1$
  public String getPriority() { return values.get("priority"); } //$NON-NLS-1$
  public String getAssignedTo() { return values.get("assignedTo"); } //$NON-NLS-1$
  public String getSubmittedBy() { return values.get("submittedBy"); } //$NON-NLS-1$
  public String getTrackerId() { return tracker.getTrackerId(); }
  public String getTracker() { return tracker.getText(); }
  public String getProjectId() { return tracker.getProject().getProjectId(); }
  public String getProject() { return tracker.getProject().getText(); }
  public String getCategory() { return null; }
  public String getCustomer() { return null; }
  public String getGroup() { return null; }
  public boolean isPlanningFolderQuery() { return false; }
  public String getPlanningFolderId() { return null; }
  public String getPlanningFolder() { return null; }
  public String getReportedInReleaseId() { return null; }
  public String getReportedInReleaseText() { return null; }
  public String getResolvedInReleaseId() { return null; }
  public String getResolvedInReleaseText() { return null; }
  public String getModifiedAfter() { return null; }
  public String getModifiedBefore() { return null; }
  public String getSubmittedAfter() { return null; }
  public String getSubmittedBefore() { return null; }
  public int getModifiedDays() { return 0; }
  public int getSubmittedDays() { return 0; }
  public String getFlexFieldCriteria() { return null; }
}
