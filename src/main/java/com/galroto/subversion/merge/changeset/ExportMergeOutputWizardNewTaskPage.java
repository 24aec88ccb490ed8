/*
 * Lets the user of the export wizard pick one task repository for a new task. When its control is
 * created, it fills a single-selection table from Mylyn's repository manager, so the list is fixed
 * at that moment. The page reports itself complete only while a row is selected, and it is
 * recomputed on each selection change.
 */
package com.galroto.subversion.merge.changeset;

import com.galroto.subversion.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.mylyn.internal.tasks.core.TaskRepositoryManager;
import org.eclipse.mylyn.internal.tasks.ui.TasksUiPlugin;
import org.eclipse.mylyn.tasks.core.AbstractRepositoryConnector;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Page choosing the task repository of the new task. Only the repositories that the filter
 * accepts are listed, each with its connector, in TaskRepositoriesSorter's order.
 */
public class ExportMergeOutputWizardNewTaskPage extends WizardPage {

  /**
   * Consulted once per repository and connector pair at control creation; never asked about a
   * repository whose connector kind has no connector.
   */
  private ITaskRepositoryFilter filter;
  /**
   * Null until createControl runs.
   */
  private TableViewer viewer;

  public ExportMergeOutputWizardNewTaskPage(String pageName, String title,
      ImageDescriptor titleImage, ITaskRepositoryFilter filter) {
    super(pageName, title, titleImage);
    this.filter = filter;
  }

  public void createControl(Composite parent) {
    final TaskRepositoryManager manager = TasksUiPlugin.getRepositoryManager();
    viewer = new TableViewer(parent, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
    viewer.setContentProvider(new ArrayContentProvider());
    viewer.setLabelProvider(new LabelProvider() {
      public String getText(Object element) {
        TaskRepository repository = (TaskRepository) element;
        // A row reads label and connector label, e.g. A tracker (X) for a connector labelled X;
        // the lookup finds a connector because only repositories with one reach the table.
        return repository.getRepositoryLabel() + " (" //$NON-NLS-1$
            + manager.getRepositoryConnector(repository.getConnectorKind()).getLabel() + ")"; //$NON-NLS-1$
      }
    });
    viewer.setSorter(new TaskRepositoriesSorter());
    List<TaskRepository> repositories = new ArrayList<TaskRepository>();
    for (TaskRepository repository : manager.getAllRepositories()) {
      AbstractRepositoryConnector connector = manager.getRepositoryConnector(repository.getConnectorKind());
      // A repository whose connector kind has no connector is skipped before the filter sees it.
      if (connector != null && filter.accept(repository, connector)) {
        repositories.add(repository);
      }
    }
    viewer.setInput(repositories);
    // Nothing is selected yet, so the page starts incomplete and becomes complete on the first
    // selection.
    viewer.addSelectionChangedListener(event -> setPageComplete(canFinish()));
    setPageComplete(false);
    setMessage(Messages.ExportMergeOutputWizardNewTaskPage_message);
    setControl(viewer.getControl());
  }

  /**
   * True once a repository is chosen.
   */
  public boolean canFinish() {
    // canFinish may be asked before createControl has run, while viewer is still null.
    return viewer != null && !viewer.getSelection().isEmpty();
  }

  /**
   * No page follows the repository choice. WizardPage would ask the wizard, which asks this page.
   */
  public IWizardPage getNextPage() {
    return null;
  }
}
