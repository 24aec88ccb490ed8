/*
 * Seeds the running workbench with sample data at startup. It builds an in-memory server model
 * with one project, one tracker and three artifacts, and registers a task repository for the
 * tracker connector. It then adds three tasks, each with status data, to Mylyn's task list and
 * makes sure a workspace project holds one text file. The server, the repository and the file are
 * kept in static fields that ExampleHandler reads when it opens its wizard and dialogs, so those
 * fields hold null until earlyStartup has run.
 */
package com.galroto.subversion.example;

import com.galroto.ee.SourceForgeSite;
import com.galroto.ee.TrackerConnector;
import com.galroto.ee.TrackerSite;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.mylyn.internal.tasks.core.TaskTask;
import org.eclipse.mylyn.internal.tasks.ui.TasksUiPlugin;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.core.data.TaskAttributeMapper;
import org.eclipse.mylyn.tasks.core.data.TaskData;
import org.eclipse.ui.IStartup;

/**
 * Puts sample data where the hosts keep it: a TeamForge server with a project, a tracker and
 * artifacts; a task repository with tasks in Mylyn's task list; a file in a workspace project.
 */
public class ExampleData implements IStartup {
  /**
   * The same URL keys the server model, the task repository, every task and every task data
   * object, so the tasks and their data match the repository by connector kind and URL.
   */
  static final String SERVER_URL = "https://teamforge.example/sf"; //$NON-NLS-1$
  /**
   * Read by ExampleHandler; each stays null until earlyStartup assigns it.
   */
  static SourceForgeSite server;
  static TaskRepository repository;
  static IFile file;

  /**
   * The server model and repository are set up before the try block; the try covers the task-data
   * and workspace calls, which declare CoreException.
   */
  public void earlyStartup() {
    server = new SourceForgeSite(SERVER_URL, "TeamForge Example"); //$NON-NLS-1$
    TrackerSite tracker = server.addProject("proj1001", "Example Project").getTrackers() //$NON-NLS-1$ //$NON-NLS-2$
        .addTracker("tracker1001", "Defects"); //$NON-NLS-1$ //$NON-NLS-2$
    tracker.addArtifact("artf1001", "Merge loses line endings", Map.of("status", "Open", "assignedTo", "alice")); //$NON-NLS-1$
    tracker.addArtifact("artf1002", "Wrong author in log", Map.of("status", "Closed", "assignedTo", "bob")); //$NON-NLS-1$
    tracker.addArtifact("artf1003", "Slow listing of big folders", Map.of("status", "Open", "assignedTo", "bob")); //$NON-NLS-1$

    repository = new TaskRepository(TrackerConnector.CONNECTOR_KIND, SERVER_URL);
    repository.setRepositoryLabel("TeamForge Example"); //$NON-NLS-1$
    TasksUiPlugin.getRepositoryManager().addRepository(repository);
    // Each row is task id, summary and status; the id also serves as the task key.
    String[][] tasks = { { "1001", "Merge loses line endings", "NEW" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        { "1002", "Wrong author in log", "RESOLVED" }, { "1003", "Slow listing of big folders", "ASSIGNED" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
    try {
      for (String[] each : tasks) {
        TaskTask task = new TaskTask(TrackerConnector.CONNECTOR_KIND, SERVER_URL, each[0]);
        task.setTaskKey(each[0]);
        task.setSummary(each[1]);
        TasksUiPlugin.getTaskList().addTask(task);
        TaskData data = new TaskData(new TaskAttributeMapper(repository), TrackerConnector.CONNECTOR_KIND, SERVER_URL, each[0]);
        // Only the status attribute is set, and it is stored as the task's updated data.
        data.getRoot().createMappedAttribute(TaskAttribute.STATUS).setValue(each[2]);
        TasksUiPlugin.getTaskDataManager().putUpdatedTaskData(task, data, true);
        // Each task is activated in turn so that it enters the activation history; the
        // deactivation after the loop leaves no task active.
        TasksUiPlugin.getTaskActivityManager().activateTask(task);
      }
      TasksUiPlugin.getTaskActivityManager().deactivateActiveTask();

      // The project and file are created only when absent, so a later start reuses them and keeps
      // their content; open runs every time because an existing project may be closed.
      IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("merge-example"); //$NON-NLS-1$
      if (!project.exists()) {
        project.create(null);
      }
      project.open(null);
      file = project.getFile("changes.txt"); //$NON-NLS-1$
      if (!file.exists()) {
        file.create(new ByteArrayInputStream("Merged r12 into trunk.\n".getBytes()), true, null); //$NON-NLS-1$
      }
    } catch (CoreException e) {
      // A failure reaches the plug-in's error handler and the rest of the block is skipped, so a
      // failure before the file is fetched leaves file null.
      com.galroto.subversion.Activator.handleError(e);
    }
  }
}
