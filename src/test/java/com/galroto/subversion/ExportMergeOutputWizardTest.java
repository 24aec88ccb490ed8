/*
 * Drives ExportMergeOutputWizard through a non-blocking WizardDialog on the workbench shell and
 * checks each of its pages. The tests cover the main page's choice and remembered default, the
 * page that follows each choice, the file page's path rules, the new-task page's repository list
 * and the attachment page's task filter. Setup creates a project with an empty file, resets the
 * task list and the activation history, registers two tracker repositories and one of another
 * kind, adds three tasks, and activates the first two. Each test opens fresh wizards through
 * open(), and the dialog still open afterwards is closed. Pages are found by name and controls by
 * type and position.
 */
package com.galroto.subversion;

import static com.galroto.subversion.UiTestSupport.find;
import static com.galroto.subversion.UiTestSupport.press;
import static com.galroto.subversion.UiTestSupport.task;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galroto.ee.TrackerConnector;
import com.galroto.subversion.merge.MergeOutput;
import com.galroto.subversion.merge.changeset.ExportMergeOutputWizard;
import com.galroto.subversion.merge.changeset.ExportMergeOutputWizardMainPage;
import com.galroto.subversion.merge.changeset.ExportMergeOutputWizardNewTaskPage;

import java.io.File;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.mylyn.internal.tasks.core.AbstractTask;
import org.eclipse.mylyn.internal.tasks.ui.TasksUiPlugin;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ExportMergeOutputWizardTest {
  /**
   * Dialog-settings key under which the main page stores the last chosen output as an int; the
   * tests set and read it directly.
   */
  private static final String LAST_OUTPUT = "ExportMergeOutputWizard.lastOutput";
  /**
   * Static so that the file set when the project is first created stays set for later tests, since
   * it is assigned only for a new project.
   */
  private static IFile file;
  private ExportMergeOutputWizard wizard;
  private WizardDialog dialog;
  /**
   * Kept so assertSame can compare them with the task the wizard returns.
   */
  private AbstractTask first;
  private AbstractTask second;
  private AbstractTask third;

  @Before
  public void setUpWorkspaceAndTasks() throws Exception {
    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("merge");
    if (!project.exists()) {
      project.create(null);
      project.open(null);
      file = project.getFile("changes.txt");
      file.create(new java.io.ByteArrayInputStream(new byte[0]), true, null);
    }
    // Clears tasks left by earlier tests so that the tables hold only the three added here.
    TasksUiPlugin.getTaskList().reset();
    // The attachment page lists activated tasks, so the history must hold only the activations
    // made below.
    TasksUiPlugin.getTaskActivityManager().getTaskActivationHistory().clear();
    TaskRepository repository = new TaskRepository(TrackerConnector.CONNECTOR_KIND, "https://tf.test/b");
    repository.setRepositoryLabel("B tracker");
    TasksUiPlugin.getRepositoryManager().addRepository(repository);
    TaskRepository other = new TaskRepository(TrackerConnector.CONNECTOR_KIND, "https://tf.test/a");
    other.setRepositoryLabel("A tracker");
    TasksUiPlugin.getRepositoryManager().addRepository(other);
    // A repository of another connector kind, which the new-task page must leave out.
    TasksUiPlugin.getRepositoryManager().addRepository(new TaskRepository("unknown", "https://other.test"));
    first = task(repository, "101", "Fix merge of.txt files", "NEW");
    second = task(repository, "102", "Merge branch", "NEW");
    third = task(repository, "103", "Unrelated", "NEW");
    // first and then second are activated, so the history lists 102 before 101, and third never
    // appears in it.
    TasksUiPlugin.getTaskActivityManager().activateTask(first);
    TasksUiPlugin.getTaskActivityManager().activateTask(second);
    TasksUiPlugin.getTaskActivityManager().deactivateActiveTask();
  }

  @After
  public void closeDialog() {
    // The shell is null once the dialog is closed, as Finish does, so the guard avoids a second
    // close.
    if (dialog != null && dialog.getShell() != null) {
      dialog.close();
    }
  }

  /**
   * With blocking off, open returns at once so the test can drive the shell; each call replaces
   * the wizard and dialog fields.
   */
  private Control open() {
    wizard = new ExportMergeOutputWizard(new MergeOutput(file));
    dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
    dialog.setBlockOnOpen(false);
    dialog.open();
    return dialog.getShell();
  }

  private IWizardPage page(String name) {
    return wizard.getPage(name);
  }

  private Text text(String page, int index) {
    return find(page(page).getControl(), Text.class).get(index);
  }

  private String[] rows(String page) {
    return Arrays.stream(find(page(page).getControl(), Table.class).get(0).getItems()).map(TableItem::getText)
        .toArray(String[]::new);
  }

  @Test
  public void finishRecordsTheOutputAndWhatItsPageAsked() throws Exception {
    press(open(), "File system");
    dialog.showPage(page("file"));
    // The temp folder exists, so the file page accepts an absolute path inside it.
    String path = new File(System.getProperty("java.io.tmpdir"), "out.mrg").getPath();
    text("file", 0).setText(path);
    press(dialog.getShell(), "Finish");
    assertEquals(ExportMergeOutputWizardMainPage.FILESYSTEM, wizard.getOutput());
    assertEquals(new File(path), wizard.getFile());

    press(open(), "Attach to an existing task");
    dialog.showPage(page("attachment"));
    find(page("attachment").getControl(), Table.class).get(0).select(0);
    // Selecting by code sends no SWT event, so a Selection event is sent by hand for the page to
    // see the choice; row 0 is task 102.
    find(page("attachment").getControl(), Table.class).get(0).notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
    press(dialog.getShell(), "Finish");
    assertEquals(ExportMergeOutputWizardMainPage.ATTACHMENT, wizard.getOutput());
    // The default description is the file name plus .mrg, so changes.txt gives changes.txt.mrg.
    assertEquals("changes.txt.mrg", wizard.getAttachmentDescription());
    assertSame(second, wizard.getTask());

    press(open(), "Clipboard");
    // Clipboard needs no further page, so Finish is available straight from the main page.
    assertTrue(wizard.canFinish());
    press(dialog.getShell(), "Finish");
    assertEquals(ExportMergeOutputWizardMainPage.CLIPBOARD, wizard.getOutput());
    assertNull(wizard.getFile());
  }

  @Test
  public void mainPageRemembersTheChoiceAndDefaultsToNewTaskOrClipboard() {
    // Putting null clears the key, so the main page starts on its default, NEW_TASK.
    Activator.getDefault().getDialogSettings().put(LAST_OUTPUT, (String) null);
    open();
    assertEquals(ExportMergeOutputWizardMainPage.NEW_TASK, ((ExportMergeOutputWizardMainPage) page("main")).getOutput());
    press(dialog.getShell(), "Attach to an existing task");
    // The choice is stored as soon as it is pressed, before any Finish.
    assertEquals(ExportMergeOutputWizardMainPage.ATTACHMENT, Activator.getDefault().getDialogSettings().getInt(LAST_OUTPUT));
    dialog.close();
    open();
    assertEquals(ExportMergeOutputWizardMainPage.ATTACHMENT, ((ExportMergeOutputWizardMainPage) page("main")).getOutput());
    dialog.close();
    Activator.getDefault().getDialogSettings().put(LAST_OUTPUT, 7);
    open();
    assertEquals(ExportMergeOutputWizardMainPage.CLIPBOARD, ((ExportMergeOutputWizardMainPage) page("main")).getOutput());
  }

  @Test
  public void nextPageFollowsTheChosenOutput() {
    Control shell = open();
    // Each pair is a button label and the name of the page that must follow main; each such page
    // must be the last.
    String[][] choices = { { "File system", "file" }, { "New task", "newTask" }, { "Attach to an existing task", "attachment" } };
    for (String[] choice : choices) {
      press(shell, choice[0]);
      assertSame(page(choice[1]), wizard.getNextPage(page("main")));
      assertNull(wizard.getNextPage(page(choice[1])));
    }
    press(shell, "Clipboard");
    assertNull(wizard.getNextPage(page("main")));
  }

  @Test
  public void filePageIsCompleteOnlyForAnAbsoluteFileInAnExistingFolder() {
    open();
    String tmp = System.getProperty("java.io.tmpdir");
    // Rejected in turn: a relative path, a folder and a file in a missing folder, each giving the
    // same error.
    String[] invalid = { "out.mrg", tmp, tmp + "/no/such/folder/out.mrg" };
    for (String path : invalid) {
      text("file", 0).setText(path);
      assertFalse(path, page("file").isPageComplete());
      assertEquals(Messages.ExportMergeOutputWizardFilePage_invalidUrl, page("file").getErrorMessage());
    }
    text("file", 0).setText(tmp + "/out.mrg");
    assertTrue(page("file").isPageComplete());
    assertNull(page("file").getErrorMessage());
  }

  @Test
  public void newTaskPageListsTrackerRepositoriesThatCanCreateTasksInSorterOrder() {
    open();
    // A is listed before B although B was added first, and the repository of the other kind is
    // absent.
    assertArrayEquals(new String[] { "A tracker (TeamForge Tracker)", "B tracker (TeamForge Tracker)" }, rows("newTask"));
    ExportMergeOutputWizardNewTaskPage page = (ExportMergeOutputWizardNewTaskPage) page("newTask");
    assertFalse(page.canFinish());
    Table table = find(page.getControl(), Table.class).get(0);
    // Row 1 is B tracker; the event is sent by hand because selecting by code sends none.
    table.select(1);
    table.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
    assertTrue(page.canFinish());
  }

  @Test
  public void attachmentPageFiltersTasksByWildcardsAndNeedsADescriptionAndATask() {
    open();
    // The description is prefilled from the file name.
    assertEquals("changes.txt.mrg", text("attachment", 0).getText());
    // With no filter text only activated tasks are listed, most recent first; 103 was never
    // activated and is absent.
    assertArrayEquals(new String[] { "102: Merge branch", "101: Fix merge of.txt files" }, rows("attachment"));
    // Incomplete while no task is selected, even though a description is present.
    assertFalse(page("attachment").isPageComplete());
    // A star widens the list to all tasks, the activated ones first and then 103.
    text("attachment", 1).setText("*");
    assertArrayEquals(new String[] { "102: Merge branch", "101: Fix merge of.txt files", "103: Unrelated" }, rows("attachment"));
    // As a regex group, the parenthesis would let this match merge of in 101, so the empty list
    // shows it is taken literally.
    text("attachment", 1).setText("merge (of");
    assertArrayEquals(new String[0], rows("attachment"));
    // Matching ignores case, the question mark takes the space, and the pattern needs no leading
    // star to match inside Fix merge of.txt files.
    text("attachment", 1).setText("MERGE?OF.TXT");
    assertArrayEquals(new String[] { "101: Fix merge of.txt files" }, rows("attachment"));
    text("attachment", 1).setText("merge?ofxtxt");
    assertArrayEquals(new String[0], rows("attachment"));
    // The filter also matches the id: summary row text, and once only one row is left the page is
    // complete without a click.
    text("attachment", 1).setText("3: un");
    assertTrue(page("attachment").isPageComplete());
    // A description holding only a blank counts as missing.
    text("attachment", 0).setText(" ");
    assertFalse(page("attachment").isPageComplete());
  }
}
