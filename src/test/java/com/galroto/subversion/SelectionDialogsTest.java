/*
 * Checks the task selection dialog and the artifact selection dialog against in-memory data. Setup
 * resets the task list and adds three tasks to a registered repository, plus a fourth in a
 * repository that is never registered and must not appear. It also builds a server model with one
 * project, one tracker and two artifacts. Each dialog opens without blocking so the test can drive
 * its widgets. assertBoundsRemembered checks that a size and location set before a cancel return
 * on the next open of the same dialog object. The artifact dialog's tree is reached by reflection.
 */
package com.galroto.subversion;

import static com.galroto.subversion.UiTestSupport.find;
import static com.galroto.subversion.UiTestSupport.press;
import static com.galroto.subversion.UiTestSupport.task;
import static com.galroto.subversion.UiTestSupport.whenDialogOpens;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galroto.desktop.IGalroToSite;
import com.galroto.ee.ProjectSite;
import com.galroto.ee.SourceForgeSite;
import com.galroto.ee.TrackerConnector;
import com.galroto.ee.TrackerSite;
import com.galroto.subversion.merge.changeset.TaskSelectionDialog;
import com.galroto.subversion.merge.changeset.TeamForgeArtifactSelectionDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.mylyn.internal.tasks.ui.TasksUiPlugin;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.Before;
import org.junit.Test;

public class SelectionDialogsTest {
  private TaskRepository repository;
  private SourceForgeSite server;
  private ProjectSite project;
  private TrackerSite tracker;

  @Before
  public void setUpHosts() throws Exception {
    TasksUiPlugin.getTaskList().reset();
    repository = new TaskRepository(TrackerConnector.CONNECTOR_KIND, "https://tf.test/select");
    TasksUiPlugin.getRepositoryManager().addRepository(repository);
    task(repository, "10", "Crash in merge", "NEW");
    task(repository, "9", "Slow log", "CLOSED");
    task(repository, "11", "Bad merge of.txt", "ASSIGNED");
    task(new TaskRepository(TrackerConnector.CONNECTOR_KIND, "https://tf.test/other"), "12", "Elsewhere", "NEW");

    server = new SourceForgeSite("https://tf.test/sf", "TeamForge");
    project = server.addProject("p1", "Project");
    tracker = project.getTrackers().addTracker("t1", "Defects");
    tracker.addArtifact("artf1", "Crash", Map.of("status", "Open"));
    tracker.addArtifact("artf2", "Typo", Map.of("status", "Closed"));
  }

  private static Shell open(Dialog dialog) {
    dialog.setBlockOnOpen(false);
    dialog.open();
    return dialog.getShell();
  }

  /**
   * Texts of one column across all rows of the first table, in display order.
   */
  private static String[] column(Shell shell, int index) {
    return Arrays.stream(find(shell, Table.class).get(0).getItems()).map(item -> item.getText(index)).toArray(String[]::new);
  }

  private static void assertBoundsRemembered(Dialog dialog) {
    Shell shell = open(dialog);
    // The bounds are set and then cancelled, so reopening proves that they are kept even when the
    // user cancels.
    shell.setBounds(40, 50, 610, 420);
    press(shell, "Cancel");
    assertEquals(new Point(610, 420), open(dialog).getSize());
    assertEquals(new Point(40, 50), dialog.getShell().getLocation());
    dialog.close();
  }

  @Test
  public void taskSelectionDialogReturnsTheChosenTasksOfTheRepository() {
    TaskSelectionDialog dialog = new TaskSelectionDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), repository, true);
    Shell shell = open(dialog);
    // The order 10, 11, 9 is the ids compared as text, not as numbers.
    assertArrayEquals(new String[] { "10", "11", "9" }, column(shell, 0));
    assertArrayEquals(new String[] { "NEW", "ASSIGNED", "CLOSED" }, column(shell, 1));
    assertEquals("Crash in merge", column(shell, 2)[0]);
    find(shell, Table.class).get(0).selectAll();
    press(shell, "OK");
    // The keys of the chosen tasks are joined with single spaces in row order.
    assertEquals("10 11 9", dialog.getSelection());
    assertEquals(3, dialog.getSelectedTasks().length);
    assertFalse(dialog.isSelectionEmpty());
    assertBoundsRemembered(dialog);
  }

  @Test
  public void taskSelectionDialogFiltersSortsAndSelectsAsAsked() {
    TaskSelectionDialog dialog = new TaskSelectionDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), repository, false);
    Shell shell = open(dialog);
    Table table = find(shell, Table.class).get(0);
    // With false the table lacks the MULTI style, so at most one row can be selected.
    assertEquals(0, table.getStyle() & SWT.MULTI);
    find(shell, Text.class).get(0).setText("MERGE");
    // Upper-case MERGE still matches the summaries of 10 and 11, so case is ignored.
    assertArrayEquals(new String[] { "10", "11" }, column(shell, 0));
    // After filtering, one row is selected without a click.
    assertEquals(1, table.getSelectionCount());
    find(shell, Text.class).get(0).setText("merge [");
    assertArrayEquals(new String[0], column(shell, 0));
    find(shell, Text.class).get(0).setText("?1");
    assertArrayEquals(new String[] { "10", "11" }, column(shell, 0));
    // The trailing star lets of.t match the end of 11's summary, Bad merge of.txt.
    find(shell, Text.class).get(0).setText("of.t*");
    assertArrayEquals(new String[] { "11" }, column(shell, 0));
    find(shell, Text.class).get(0).setText("");
    // The filter is cleared first so that all three rows are sorted; the first header click sorts
    // the status column ascending and the second reverses it.
    table.getColumn(1).notifyListeners(SWT.Selection, new Event());
    assertArrayEquals(new String[] { "ASSIGNED", "CLOSED", "NEW" }, column(shell, 1));
    table.getColumn(1).notifyListeners(SWT.Selection, new Event());
    assertArrayEquals(new String[] { "NEW", "CLOSED", "ASSIGNED" }, column(shell, 1));
    table.deselectAll();
    press(shell, "OK");
    assertTrue(dialog.isSelectionEmpty());
    assertEquals("", dialog.getSelection());
  }

  /** The dialog's tree, which it keeps to itself. */
  private static TreeViewer viewerOf(TeamForgeArtifactSelectionDialog dialog) throws Exception {
    // The private field is read by name, so renaming treeViewer breaks this helper at run time,
    // not at compile time.
    Field field = TeamForgeArtifactSelectionDialog.class.getDeclaredField("treeViewer");
    field.setAccessible(true);
    return (TreeViewer) field.get(dialog);
  }

  private static String[] labels(TreeViewer viewer, Object element) {
    // Expanding one level creates the child items so that testFindItem can return the element's
    // item and its direct children.
    viewer.expandToLevel(element, 1);
    TreeItem item = (TreeItem) viewer.testFindItem(element);
    return Arrays.stream(item.getItems()).map(TreeItem::getText).toArray(String[]::new);
  }

  @Test
  public void artifactDialogShowsTrackersAndQueriesAndReturnsOnlyArtifacts() throws Exception {
    TeamForgeArtifactSelectionDialog dialog = new TeamForgeArtifactSelectionDialog(
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), server);
    Shell shell = open(dialog);
    TreeViewer viewer = viewerOf(dialog);
    assertArrayEquals(new String[] { "Trackers", "My Queries", "Project Queries" }, labels(viewer, project));
    assertArrayEquals(new String[] { "Defects" }, labels(viewer, project.getTrackers()));
    assertArrayEquals(new String[] { "artf1: Crash", "artf2: Typo" }, labels(viewer, tracker));
    Button ok = find(shell, Button.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().get();
    // A tracker alone, or a tracker mixed with an artifact, leaves OK disabled; only a selection
    // of artifacts alone enables it.
    viewer.setSelection(new StructuredSelection(tracker));
    assertFalse(ok.isEnabled());
    // A default selection, as from a double-click, leaves the dialog open while a tracker is
    // chosen, but closes it like OK once only artifacts are chosen.
    viewer.getTree().notifyListeners(SWT.DefaultSelection, new Event());
    assertFalse(shell.isDisposed());
    viewer.setSelection(new StructuredSelection(new Object[] { tracker.getArtifacts().get(0), tracker }));
    assertFalse(ok.isEnabled());
    viewer.setSelection(new StructuredSelection(tracker.getArtifacts()));
    assertTrue(ok.isEnabled());
    viewer.getTree().notifyListeners(SWT.DefaultSelection, new Event());
    assertTrue(shell.isDisposed());
    assertEquals("artf1 artf2", dialog.getSelection());
    assertFalse(dialog.isSelectFromMylyn());
    assertBoundsRemembered(dialog);
  }

  @Test
  public void addQueryStoresItUnderMyQueriesWithItsMatchingArtifactsAndKeepsTheTreeOpen() throws Exception {
    TeamForgeArtifactSelectionDialog dialog = new TeamForgeArtifactSelectionDialog(
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), server);
    Shell shell = open(dialog);
    TreeViewer viewer = viewerOf(dialog);
    labels(viewer, project);
    // These steps are registered before the press so that they can run on the add-query wizard
    // that the press opens.
    whenDialogOpens(wizard -> {
      find(wizard, Text.class).get(0).setText("Open ones");
      find(wizard, Combo.class).get(0).select(0);
      // Selecting by code sends no Modify event, so it is sent by hand.
      find(wizard, Combo.class).get(0).notifyListeners(SWT.Modify, new Event());
      find(wizard, Text.class).get(1).setText("open");
      press(wizard, "Finish");
    });
    press(shell, "Add Query...");
    // Adding a query keeps the project expanded.
    assertTrue(viewer.getExpandedState(project));
    Object myQueries = project.getChildren()[2];
    assertArrayEquals(new String[] { "Open ones" }, labels(viewer, myQueries));
    // Only artf1, the artifact whose status is Open, appears under the new query.
    assertArrayEquals(new String[] { "artf1: Crash" }, labels(viewer, ((IGalroToSite) myQueries).getChildren()[0]));

    // This button closes the dialog with the Mylyn flag set and no artifacts chosen.
    press(shell, "Select from Mylyn");
    assertTrue(dialog.isSelectFromMylyn());
    assertTrue(dialog.isSelectionEmpty());
  }
}
