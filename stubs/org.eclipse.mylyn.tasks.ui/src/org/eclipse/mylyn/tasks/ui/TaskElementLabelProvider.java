/*
 * Stand-in for Mylyn Tasks UI's task label provider: a task shows as "key: summary", other task
 * list elements by their summary. It draws no images, so the wide-image choice changes nothing.
 */
package org.eclipse.mylyn.tasks.ui;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.mylyn.tasks.core.IRepositoryElement;
import org.eclipse.mylyn.tasks.core.ITask;

public class TaskElementLabelProvider extends LabelProvider {
  public TaskElementLabelProvider(boolean wideImages) {
  }

  public String getText(Object element) {
    if (element instanceof ITask && ((ITask) element).getTaskKey() != null) {
      return ((ITask) element).getTaskKey() + ": " + ((ITask) element).getSummary(); //$NON-NLS-1$
    }
    if (element instanceof IRepositoryElement) {
      return ((IRepositoryElement) element).getSummary();
    }
    return super.getText(element);
  }
}
