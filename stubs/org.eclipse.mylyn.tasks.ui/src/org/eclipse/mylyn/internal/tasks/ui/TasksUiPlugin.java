/*
 * Stand-in for Mylyn Tasks UI's plug-in, which no registry serves: it sets up the real Mylyn Tasks
 * core (task list, activity with its activation history, task data and repositories with the local connector and the
 * connectors contributed to org.eclipse.mylyn.tasks.ui.repositories) and hands it out.
 */
package org.eclipse.mylyn.internal.tasks.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.mylyn.internal.tasks.core.AbstractTask;
import org.eclipse.mylyn.internal.tasks.core.LocalRepositoryConnector;
import org.eclipse.mylyn.internal.tasks.core.RepositoryModel;
import org.eclipse.mylyn.internal.tasks.core.TaskActivityManager;
import org.eclipse.mylyn.internal.tasks.core.TaskList;
import org.eclipse.mylyn.internal.tasks.core.TaskRepositoryManager;
import org.eclipse.mylyn.internal.tasks.core.data.SynchronizationManger;
import org.eclipse.mylyn.internal.tasks.core.data.TaskDataManager;
import org.eclipse.mylyn.internal.tasks.core.data.TaskDataStore;
import org.eclipse.mylyn.tasks.core.AbstractRepositoryConnector;
import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.core.TaskActivationAdapter;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Builds the Mylyn Tasks core when the bundle starts and keeps each part in a static field that
 * its getter returns, so the getters give null until start has run. The task list starts empty
 * each time in this stub, unlike Mylyn, which restores the saved task list on start.
 */
public class TasksUiPlugin extends AbstractUIPlugin {
  public static final String ID_PLUGIN = "org.eclipse.mylyn.tasks.ui"; //$NON-NLS-1$
  private static TaskRepositoryManager repositoryManager;
  private static TaskList taskList;
  private static TaskActivityManager taskActivityManager;
  private static TaskDataManager taskDataManager;

  public void start(BundleContext context) throws Exception {
    super.start(context);
    repositoryManager = new TaskRepositoryManager();
    repositoryManager.addRepositoryConnector(new LocalRepositoryConnector());
    for (IConfigurationElement element : Platform.getExtensionRegistry()
        .getConfigurationElementsFor(ID_PLUGIN + ".repositories")) { //$NON-NLS-1$
      try {
        repositoryManager.addRepositoryConnector(
            (AbstractRepositoryConnector) element.createExecutableExtension("class")); //$NON-NLS-1$
      } catch (CoreException e) {
        getLog().log(Status.error(e.getMessage(), e));
      }
    }
    TaskRepository local = new TaskRepository(LocalRepositoryConnector.CONNECTOR_KIND,
        LocalRepositoryConnector.REPOSITORY_URL);
    local.setRepositoryLabel(LocalRepositoryConnector.REPOSITORY_LABEL);
    repositoryManager.addRepository(local);
    taskList = new TaskList();
    taskActivityManager = new TaskActivityManager(repositoryManager, taskList);
    taskActivityManager.addActivationListener(new TaskActivationAdapter() {
      public void taskActivated(ITask task) {
        taskActivityManager.getTaskActivationHistory().addTask((AbstractTask) task);
      }
    });
    taskDataManager = new TaskDataManager(new TaskDataStore(repositoryManager), repositoryManager, taskList,
        taskActivityManager, new SynchronizationManger(new RepositoryModel(taskList, repositoryManager)));
    taskDataManager.setDataPath(getStateLocation().toOSString());
  }

  public static TaskRepositoryManager getRepositoryManager() {
    return repositoryManager;
  }

  public static TaskList getTaskList() {
    return taskList;
  }

  public static TaskActivityManager getTaskActivityManager() {
    return taskActivityManager;
  }

  public static TaskDataManager getTaskDataManager() {
    return taskDataManager;
  }
}
