/*
 * Shows a modal, resizable dialog in which the user picks one or more artifacts from a tree whose
 * root is the given SourceForgeSite. A filtering content provider fetches the tree's children
 * under a busy cursor. The OK button turns on only while every selected node is an ArtifactSite.
 * The second button ends the dialog through the same okPressed path with selectFromMylyn set, and
 * then no artifacts are recorded. The dialog's position and size go into the plugin's dialog
 * settings on OK or cancel and are read back the next time it opens.
 */
package com.galroto.subversion.merge.changeset;

import com.galroto.desktop.IGalroToSite;
import com.galroto.desktop.views.SiteViewLabelProvider;
import com.galroto.desktop.views.SiteViewSorter;
import com.galroto.desktop.wizards.ClosableWizardDialog;
import com.galroto.ee.ArtifactSite;
import com.galroto.ee.ProjectQueriesSite;
import com.galroto.ee.ProjectSite;
import com.galroto.ee.QueryCategorySite;
import com.galroto.ee.QuerySite;
import com.galroto.ee.SourceForgeSite;
import com.galroto.ee.TrackersSite;
import com.galroto.ee.UserQuerySite;
import com.galroto.ee.model.Query;
import com.galroto.ee.wizard.TrackerQueryWizard;
import com.galroto.subversion.Activator;
import com.galroto.subversion.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.model.WorkbenchContentProvider;

public class TeamForgeArtifactSelectionDialog extends Dialog {
	
	/**
	 * Tree input and target of the add-query button; queries are stored under it and it is
	 * refreshed afterwards.
	 */
	private SourceForgeSite teamForgeSite;

	/**
	 * Set in createButton, which the base Dialog runs when it builds the button bar after
	 * createDialogArea; the listeners read this field only when events fire, by which time it is
	 * set.
	 */
	private Button okButton;

	private TreeViewer treeViewer;

	/**
	 * Filled only by okPressed when selectFromMylyn is false, so it stays null after a cancel or
	 * the second button.
	 */
	private ArtifactSite[] selectedArtifacts;
	
	/**
	 * Written by the content provider's busy-cursor runnable and returned from getChildren.
	 */
	private Object[] childSites;
	
	/**
	 * Plugin-wide settings store, so every key used here starts with the class name.
	 */
	private IDialogSettings settings = Activator.getDefault().getDialogSettings();
	private boolean selectFromMylyn;
	
	public TeamForgeArtifactSelectionDialog(Shell parentShell, SourceForgeSite teamForgeSite) {

		super(parentShell);
		int shellStyle = getShellStyle();
		// Adds SWT.RESIZE to the default style so the remembered size can be changed by the user.
		setShellStyle(shellStyle | SWT.RESIZE);
		this.teamForgeSite = teamForgeSite;
		
	}

	protected Control createDialogArea(Composite parent) {
		getShell().setText(Messages.TeamForgeArtifactSelectionDialog_selectArtifacts);

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		treeViewer = new TreeViewer(composite);
		treeViewer.setSorter(new SiteViewSorter());
		treeViewer.setLabelProvider(new SiteViewLabelProvider());
		treeViewer.setContentProvider(new ArtifactContentProvider());
		// Hash lookup speeds up finding the tree item for an element, but it relies on the site
		// objects keeping equals and hashCode stable while shown.
		treeViewer.setUseHashlookup(true);

		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.verticalAlignment = GridData.FILL;
		layoutData.minimumHeight = 300;
		layoutData.minimumWidth = 300;
		treeViewer.getControl().setLayoutData(layoutData);
		
		// The input's children, not the input itself, become the top-level rows, through
		// getElements.
		treeViewer.setInput(teamForgeSite);
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				// OK is enabled only for a non-empty selection made up wholly of ArtifactSite
				// nodes: one tracker node among two artifacts disables it. This keeps the array
				// copy in okPressed from meeting other types.
				boolean okEnabled = false;
				IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
				if (!selection.isEmpty()) {
					okEnabled = true;
					for (Iterator iter = selection.iterator(); iter.hasNext();) {
						Object next = iter.next();
						if (!(next instanceof ArtifactSite)) {
							okEnabled = false;
							break;
						}
					}
				}
				okButton.setEnabled(okEnabled);
			}
		});
		treeViewer.addOpenListener(new IOpenListener() {

			public void open(OpenEvent event) {
				// A double-click or Enter acts like OK, but only when the current selection
				// already enabled the button.
				if (okButton.isEnabled()) {
					okPressed();
				}
			}
		});

		Composite buttonComposite = new Composite(composite, SWT.NONE);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.numColumns = 2;
		buttonLayout.makeColumnsEqualWidth = true;
		buttonComposite.setLayout(buttonLayout);
		buttonComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

		Button addButton = new Button(buttonComposite, SWT.PUSH);
		addButton.setText(Messages.TeamForgeArtifactSelectionDialog_addQuery);
		addButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// The wizard is opened on the same site, and the created query is assembled only
				// if the wizard finishes with OK.
				TrackerQueryWizard wizard = new TrackerQueryWizard(null, teamForgeSite, teamForgeSite);
				WizardDialog wizardDialog = new ClosableWizardDialog(getShell(), wizard);
				int result = wizardDialog.open();

				if (result == IDialogConstants.OK_ID) {
					Query query = new Query();
					query.setAssignedTo(wizard.getAssignedTo());
					query.setCategory(wizard.getCategory());
					query.setCustomer(wizard.getCustomer());
					query.setGroup(wizard.getGroup());
					query.setPriority(wizard.getPriority());
					query.setProjectId(wizard.getProjectId());
					query.setProjectText(wizard.getProject());
					query.setStatus(wizard.getStatus());
					query.setPlanningFolderQuery(wizard.isPlanningFolderQuery());
					query.setPlanningFolderId(wizard.getPlanningFolderId());
					query.setPlanningFolderText(wizard.getPlanningFolder());
					query.setReportedInReleaseId(wizard.getReportedInReleaseId());
					query.setReportedInReleaseText(wizard.getReportedInReleaseText());
					query.setResolvedInReleaseId(wizard.getResolvedInReleaseId());
					query.setResolvedInReleaseText(wizard.getResolvedInReleaseText());
					query.setSubmittedBy(wizard.getSubmittedBy());
					query.setTrackerId(wizard.getTrackerId());
					query.setTrackerText(wizard.getTracker());
					query.setModifiedAfter(wizard.getModifiedAfter());
					query.setModifiedBefore(wizard.getModifiedBefore());
					query.setSubmittedAfter(wizard.getSubmittedAfter());
					query.setSubmittedBefore(wizard.getSubmittedBefore());
					query.setMaximumDaysSinceModified(wizard.getModifiedDays());
					query.setMaximumDaysSinceSubmitted(wizard.getSubmittedDays());
					query.setFlexFieldCriteria(wizard.getFlexFieldCriteria());
					UserQuerySite querySite = new UserQuerySite(wizard.getTitle(), query);
	
					// The query is stored and the site refreshed before the viewer refresh, so the
					// new query node can appear in the tree.
					QuerySite.storeQuery(querySite, teamForgeSite);
					teamForgeSite.refresh();
					// Expanded nodes are saved before the refresh and restored after it so that
					// the tree the user opened does not collapse.
					Object[] expandedElements = treeViewer.getExpandedElements();
					treeViewer.refresh();
					treeViewer.setExpandedElements(expandedElements);
				}
			}
		});
		
		Button mylynButton = new Button(buttonComposite, SWT.PUSH);
		mylynButton.setText(Messages.TeamForgeArtifactSelectionDialog_selectFromMylyn);
		mylynButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		mylynButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// The flag must be set before okPressed, because okPressed reads it to skip
				// copying the tree selection.
				selectFromMylyn = true;
				okPressed();
			}
		});


		return composite;
	}

	protected void okPressed() {
		// Saved while the shell still exists, since super.okPressed closes it.
		saveLocation();
		if (!selectFromMylyn) {
			IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
			// Safe to put into an ArtifactSite array because the OK button and the open listener
			// both require an all-artifact selection.
			List artifacts = selection.toList();
			selectedArtifacts = new ArtifactSite[artifacts.size()];
			artifacts.toArray(selectedArtifacts);
		}
		super.okPressed();
	}

	protected void cancelPressed() {
		// Cancel also remembers position and size, so the next opening matches either way of
		// closing.
		saveLocation();
		super.cancelPressed();
	}
	
	public boolean isSelectFromMylyn() {
		return selectFromMylyn;
	}
	
	public boolean isSelectionEmpty() {
		// True after a cancel or the second button, where the array was never filled, and also
		// when it was filled but has no entries.
		if (selectedArtifacts == null || selectedArtifacts.length == 0) {
			return true;
		} else {
			return false;
		}
	}

	public ArtifactSite[] getSelectedArtifacts() {
		return selectedArtifacts;
	}

	/**
	 * Joins artifact ids with single spaces; two selected artifacts with ids a and b give "a b".
	 * It expects selectedArtifacts to have been filled by okPressed.
	 */
	public String getSelection() {
		StringBuffer selection = new StringBuffer();
		for (int i = 0; i < selectedArtifacts.length; i++) {
			if (i > 0) {
				selection.append(" "); //$NON-NLS-1$
			}
			selection.append(selectedArtifacts[i].getArtifactId());
		}
		return selection.toString();
	}

	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		Button button = super.createButton(parent, id, label, defaultButton);
		if (id == IDialogConstants.OK_ID) {
			okButton = button;
			// Starts disabled because the tree opens with nothing selected; the selection listener
			// enables it later.
			okButton.setEnabled(false);
		}
		return button;
	}
	
	private void saveLocation() {
		int x = getShell().getLocation().x;
		int y = getShell().getLocation().y;
		// Location and size go under separate keys so each can be read back alone.
		settings.put("TeamForgeArtifactSelectionDialog.location.x", x); //$NON-NLS-1$
		settings.put("TeamForgeArtifactSelectionDialog.location.y", y); //$NON-NLS-1$
		x = getShell().getSize().x;
		y = getShell().getSize().y;
		settings.put("TeamForgeArtifactSelectionDialog.size.x", x); //$NON-NLS-1$
		settings.put("TeamForgeArtifactSelectionDialog.size.y", y); //$NON-NLS-1$
	}

	protected Point getInitialLocation(Point initialSize) {
		// On first use the keys are absent, getInt fails with NumberFormatException, and the base
		// class places the dialog.
		try {
			int x = settings.getInt("TeamForgeArtifactSelectionDialog.location.x"); //$NON-NLS-1$
			int y = settings.getInt("TeamForgeArtifactSelectionDialog.location.y"); //$NON-NLS-1$
			return new Point(x, y);
		} catch (NumberFormatException e) {
			return super.getInitialLocation(initialSize);
		}
	}

	protected Point getInitialSize() {
		// Same fallback as the location: a missing or unparsable size gives the dialog's computed
		// default size.
		try {
			int x = settings.getInt("TeamForgeArtifactSelectionDialog.size.x"); //$NON-NLS-1$
			int y = settings.getInt("TeamForgeArtifactSelectionDialog.size.y"); //$NON-NLS-1$
			return new Point(x, y);
		} catch (NumberFormatException e) {
			return super.getInitialSize();
		}
	}

	/**
	 * Narrows the site tree to the artifact path: under a project only tracker and query-category
	 * nodes stay, and under a query category only query nodes stay.
	 */
	class ArtifactContentProvider extends WorkbenchContentProvider {
	
		public Object[] getChildren(final Object parentElement) {
			// Cleared first because the runnable can leave it unset (a parent that is not an
			// IGalroToSite); the shared field carries the result out of the runnable, so this
			// provider is not reentrant.
			childSites = null;
			BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
				public void run() {
					if (parentElement instanceof IGalroToSite) {
						Object[] children = ((IGalroToSite) parentElement).getChildren();

						// Project level: other kinds of child are dropped so only trackers and
						// query categories can be browsed.
						if (parentElement instanceof ProjectSite) {
							List<Object> childList = new ArrayList<Object>();
							for (Object child : children) {
								if (child instanceof TrackersSite || child instanceof QueryCategorySite) {
									childList.add(child);
								}
								childSites = new Object[childList.size()];
								childList.toArray(childSites);
							}
	
						} else if (parentElement instanceof QueryCategorySite && !(parentElement instanceof ProjectQueriesSite)) {
							List<Object> childList = new ArrayList<Object>();
							for (Object child : children) {
								if (child instanceof QuerySite) {
									childList.add(child);
								}
								childSites = new Object[childList.size()];
								childList.toArray(childSites);
							}
	
						} else {
							// Any other site, such as a tracker or a query, passes all its
							// children through, and these hold the ArtifactSite leaves.
							childSites = children;
						}
					}
				}
			});
			return childSites;
		}
	
		public Object[] getElements(Object inputElement) {
			// The root rows are the SourceForgeSite's children, filtered by the same rules.
			return getChildren(inputElement);
		}
	
		public boolean hasChildren(Object element) {
			// Any node that is not an artifact reports children without fetching them, so its
			// expand arrow may lead to an empty list.
			if (element instanceof ArtifactSite) {
				return false;
			}
			return true;
		}
	}

}
