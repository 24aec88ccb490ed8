/*
 * Lets the user pick one Mylyn task to attach the merge output to, and enter a description that
 * defaults to the resource name plus ".mrg". The table's input joins the previously activated
 * tasks with every task from the task list and its queries. TaskFilter narrows the rows by
 * wildcard text, and the comparator puts activation-history tasks first. Each edit of the filter
 * box re-filters the table and selects the first row. The page is complete only when the
 * description is non-blank and a task is selected, and the wizard reads getDescription and getTask
 * at finish.
 */
package com.galroto.subversion.merge.changeset;

import com.galroto.subversion.merge.MergeOutput;
import com.galroto.subversion.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.mylyn.internal.tasks.core.AbstractTask;
import org.eclipse.mylyn.internal.tasks.core.RepositoryQuery;
import org.eclipse.mylyn.internal.tasks.core.TaskList;
import org.eclipse.mylyn.internal.tasks.ui.TasksUiPlugin;
import org.eclipse.mylyn.tasks.ui.TaskElementLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ExportMergeOutputWizardAttachmentPage extends WizardPage {

  private MergeOutput mergeOutput;
  private Text descriptionText;
  private TableViewer viewer;

  /**
   * Filters table rows by a wildcard pattern; when there is no pattern, only tasks from the
   * activation history pass.
   */
  private static class TaskFilter extends ViewerFilter {
    /**
     * Null while the filter text is blank.
     */
    private Pattern pattern;

    /**
     * Turns wildcard text into a case-insensitive regex. "*" matches any run, "?" matches zero or
     * one character and every other character, "." and brackets among them, matches itself.
     * Backslashes are doubled first so that the escapes added next are not doubled again.
     * Example: "bug*1.2" becomes "bug.*1\.2". Blank or whitespace-only text clears the pattern.
     */
    public void setFilterText(String filterText) {
      if (filterText.trim().equals("")) {
        pattern = null;
      } else {
        filterText = replace(filterText, "\\", "\\\\");
        filterText = replace(filterText, ".", "\\.");
        filterText = filterText.replaceAll("[\\[\\](){}+^$|]", "\\\\$0");
        filterText = replace(filterText, "*", ".*");
        filterText = replace(filterText, "?", ".?");
        pattern = Pattern.compile(filterText, Pattern.CASE_INSENSITIVE);
      }
    }

    /**
     * Compares one character at a time, so only a one-character target can ever match; a longer
     * target leaves the string unchanged. Example: replacing "." in "a.b" with a backslash and a
     * dot gives "a\.b".
     */
    public String replace(String string, String target, String replacement) {
      StringBuffer oldStringBuffer = new StringBuffer(string);
      StringBuffer newStringBuffer = new StringBuffer();
      for (int i = 0; i < oldStringBuffer.length(); i++) {
        String substring = oldStringBuffer.substring(i, i + 1);
        if (substring.equals(target)) {
          newStringBuffer.append(replacement);
        } else {
          newStringBuffer.append(substring);
        }
      }
      return newStringBuffer.toString();
    }

    /**
     * Uses find, so the pattern may match anywhere in "key: summary"; for example, the filter "12"
     * keeps a task whose key is 123. Elements that are not an AbstractTask are always rejected.
     */
    public boolean select(Viewer viewer, Object parentElement, Object element) {
      if (pattern == null) {
        // An empty filter shows only the previously activated tasks, not the whole task list.
        return TasksUiPlugin.getTaskActivityManager().getTaskActivationHistory().getPreviousTasks().contains(element);
      }
      if (element instanceof AbstractTask) {
        AbstractTask repositoryTask = (AbstractTask)element;
        String taskString = repositoryTask.getTaskKey() + ": " + repositoryTask.getSummary();
        return pattern.matcher(taskString).find();
      }
      if (element instanceof AbstractTask) {
        String taskString = ((AbstractTask) element).getSummary();
        return pattern.matcher(taskString).find();
      }
      return false;
    }

  }
  
  public ExportMergeOutputWizardAttachmentPage(String pageName, String title,
      ImageDescriptor titleImage) {
    super(pageName, title, titleImage);
  }

  public void createControl(Composite parent) {
    // The cast requires this page to belong to an ExportMergeOutputWizard, and getWizard must
    // already be set when controls are created.
    mergeOutput = ((ExportMergeOutputWizard) getWizard()).getMergeOutput();
    Composite outerContainer = new Composite(parent, SWT.NONE);
    outerContainer.setLayout(new GridLayout());
    outerContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    
    Group descriptionGroup = new Group(outerContainer, SWT.NONE);
    descriptionGroup.setText(Messages.ExportMergeOutputWizardAttachmentPage_attachmentDescription);
    GridLayout descriptionLayout = new GridLayout();
    descriptionLayout.numColumns = 1;
    descriptionGroup.setLayout(descriptionLayout);
    GridData data = new GridData(GridData.FILL_BOTH);
    descriptionGroup.setLayoutData(data);
    descriptionText = new Text(descriptionGroup, SWT.BORDER);
    data = new GridData(GridData.HORIZONTAL_ALIGN_FILL
        | GridData.GRAB_HORIZONTAL);
    data.widthHint = 350;
    descriptionText.setLayoutData(data);    
    // The pre-filled description lets canFinish pass as soon as a task is selected.
    descriptionText.setText(mergeOutput.getResource().getName() + ".mrg");
    
    descriptionText.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        setPageComplete(canFinish());
      }
    });

    Group area = new Group(outerContainer, SWT.NONE);
    area.setText(Messages.ExportMergeOutputWizardAttachmentPage_selectTask);
    GridLayout selectLayout = new GridLayout();
    selectLayout.numColumns = 1;
    area.setLayout(selectLayout);
    data = new GridData(GridData.FILL_BOTH);
    area.setLayoutData(data);
    final Text filterText = new Text(area, SWT.SINGLE | SWT.BORDER);
    filterText.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
    Label matches = new Label(area, SWT.NONE);
    matches.setText(Messages.ExportMergeOutputWizardAttachmentPage_matchingTasks);
    viewer = new TableViewer(area, SWT.SINGLE | SWT.BORDER);
    final Control control = viewer.getControl();
    GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    control.setLayoutData(gd);
    gd.widthHint = 400;
    gd.heightHint = 200;
    
    final TaskElementLabelProvider labelProvider = new TaskElementLabelProvider(true);
    viewer.setLabelProvider(labelProvider);
    viewer.setContentProvider(new ArrayContentProvider());

    
    // A set drops tasks that appear both in the task list and under a query.
    Set allTasks = new HashSet();
    TaskList taskList = TasksUiPlugin.getTaskList();
    allTasks.addAll(taskList.getAllTasks());
    Set queries = taskList.getQueries();
    for (Iterator iter = queries.iterator(); iter.hasNext();) {
        RepositoryQuery query = (RepositoryQuery) iter.next();
        allTasks.addAll(query.getChildren());
    }
    
    // Reversing the history and loading it into a LinkedHashSet first puts those tasks at the
    // front of the input. addAll leaves existing elements where they are, so duplicates from
    // allTasks do not move them.
    List taskHistory = new ArrayList(TasksUiPlugin.getTaskActivityManager().getTaskActivationHistory().getPreviousTasks());
    Collections.reverse(taskHistory);
    Set taskSet = new LinkedHashSet(taskHistory);
    taskSet.addAll(allTasks);

    viewer.setInput(taskSet);

    final TaskFilter filter = new TaskFilter();
    viewer.addFilter(filter);
    
    // History tasks sort before all others and, among themselves, by their index in the reversed
    // history; for example, indexes 0 and 2 give -2, so index 0 comes first. Other tasks sort by
    // label text. Elements that are not tasks map to null before the history lookup.
    viewer.setComparator(new ViewerComparator() {
      
      private AbstractTask getCorrespondingTask(Object o) {
        if (o instanceof AbstractTask) {
          return (AbstractTask) o;
        }
        return null;
      }
      
      public int compare(Viewer viewer, Object e1, Object e2) {
        AbstractTask t1 = getCorrespondingTask(e1);
        AbstractTask t2 = getCorrespondingTask(e2);
        
        boolean isInHistory1 = taskHistory.contains(t1);
        boolean isInHistory2 = taskHistory.contains(t2);
        
        if (isInHistory1 && !isInHistory2) {
          return -1;
        } else if (!isInHistory1 && isInHistory2) {
          return 1;
        } else if (isInHistory1 && isInHistory2) {
          return taskHistory.indexOf(t1) - taskHistory.indexOf(t2);
        } else {
          return labelProvider.getText(e1).compareTo(labelProvider.getText(e2));
        }
      }
    });
    // The down arrow moves focus from the filter box into the table, so the user can pick a match
    // with the keyboard.
    filterText.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.keyCode == SWT.ARROW_DOWN) {
          viewer.getControl().setFocus();
        }
      }
    });
    // This listener is registered before the filter box is pre-filled below, so the pre-fill also
    // runs the filter and selects the first match.
    filterText.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        filter.setFilterText(filterText.getText());
        // refresh(false) reapplies the filter and the sort without updating the labels of existing
        // items.
        viewer.refresh(false);
        // ensure the first one is always selected
        Object first = viewer.getElementAt(0);
        // Skipped when no row passes the filter.
        if (first != null) {
          viewer.setSelection(new StructuredSelection(first));
        }
      }
    });
    // use the current text selection for filtering
    IWorkbenchWindow window = PlatformUI.getWorkbench()
        .getActiveWorkbenchWindow();
    // Only a text selection is used, cut at its first newline so that the filter stays one line;
    // for example, "BUG-7 crash" followed by a newline and "stack" gives "BUG-7 crash". The whole
    // text is then selected, so typing replaces it.
    ISelection selection = window.getSelectionService().getSelection();
    if (selection instanceof ITextSelection) {
      String text = ((ITextSelection) selection).getText();
      int n = text.indexOf('\n');
      if (n > -1) {
        text = text.substring(0, n);
      }
      filterText.setText(text);
      filterText.setSelection(0, text.length());
    }

    // This listener is added after the pre-fill, so the explicit call below computes completeness
    // for the initial state.
    viewer.addSelectionChangedListener(new ISelectionChangedListener() {
      public void selectionChanged(SelectionChangedEvent event) {
        setPageComplete(canFinish());
      }
    });
    
    setPageComplete(canFinish());
    setMessage(Messages.ExportMergeOutputWizardAttachmentPage_message);
    setControl(outerContainer);
  }
  
  public String getDescription() {
    return descriptionText.getText().trim();
  }

  /**
   * Returns the first AbstractTask in the selection, or null when nothing is selected; the table
   * is single-select, so at most one element is examined.
   */
  public AbstractTask getTask() {
      ISelection selection = viewer.getSelection();
      Iterator iter = ((IStructuredSelection) selection).iterator();
      while (iter.hasNext()) {
          Object selectedObject = iter.next();
          if (selectedObject instanceof AbstractTask) {
              return (AbstractTask) selectedObject;
          }
      }
      return null;
  }

  /**
   * A whitespace-only description fails, just as a missing task selection does.
   */
  private boolean canFinish() {
    if (descriptionText.getText().trim().length() > 0
        && getTask() != null) {
      return true;
    }
    return false;
  }
  
}
