/*
 * Stand-in for TeamForge: a server whose projects, trackers and artifacts live in memory, put
 * there by whoever sets the server up.
 */
package com.galroto.ee;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.mylyn.tasks.core.AbstractRepositoryConnector;
import org.eclipse.mylyn.tasks.core.IRepositoryQuery;
import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.core.data.TaskData;
import org.eclipse.mylyn.tasks.core.data.TaskDataCollector;
import org.eclipse.mylyn.tasks.core.sync.ISynchronizationSession;

/**
 * The Mylyn connector for TeamForge trackers: it offers new tasks; task URLs are the repository
 * URL, "/tracker/" and the artifact ID. It keeps no task data and runs no queries.
 */
public class TrackerConnector extends AbstractRepositoryConnector {
  public static final String CONNECTOR_KIND = "galroto.tracker"; //$NON-NLS-1$
  private static final String TASK_PATH = "/tracker/"; //$NON-NLS-1$

  public String getConnectorKind() {
    return CONNECTOR_KIND;
  }

  public String getLabel() {
    return "TeamForge Tracker"; //$NON-NLS-1$
  }

  public boolean canCreateNewTask(TaskRepository repository) {
    return true;
  }

  public boolean canCreateTaskFromKey(TaskRepository repository) {
    return false;
  }

  public String getTaskUrl(String repositoryUrl, String taskId) {
    return repositoryUrl + TASK_PATH + taskId;
  }

  public String getRepositoryUrlFromTaskUrl(String taskUrl) {
    int index = taskUrl.lastIndexOf(TASK_PATH);
    return index < 0 ? null : taskUrl.substring(0, index);
  }

  public String getTaskIdFromTaskUrl(String taskUrl) {
    int index = taskUrl.lastIndexOf(TASK_PATH);
    return index < 0 ? null : taskUrl.substring(index + TASK_PATH.length());
  }

  public TaskData getTaskData(TaskRepository repository, String taskId, IProgressMonitor monitor) throws CoreException {
    throw new CoreException(Status.error("This TeamForge stand-in keeps no task data")); //$NON-NLS-1$
  }

  public boolean hasTaskChanged(TaskRepository repository, ITask task, TaskData taskData) {
    return false;
  }

  public IStatus performQuery(TaskRepository repository, IRepositoryQuery query, TaskDataCollector collector,
      ISynchronizationSession session, IProgressMonitor monitor) {
    return Status.error("This TeamForge stand-in runs no task queries"); //$NON-NLS-1$
  }

  public void updateRepositoryConfiguration(TaskRepository repository, IProgressMonitor monitor) {
    // the stand-in's repositories have no configuration
  }

  public void updateTaskFromTaskData(TaskRepository repository, ITask task, TaskData taskData) {
    TaskAttribute summary = taskData.getRoot().getMappedAttribute(TaskAttribute.SUMMARY);
    if (summary != null) {
      task.setSummary(summary.getValue());
    }
  }
}
