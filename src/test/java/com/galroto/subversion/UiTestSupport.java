/*
 * Static helpers for UI tests that run on the SWT display thread: waiting while pumping events,
 * answering dialogs from timers, finding widgets by type, pressing buttons, adding tasks to
 * Mylyn's task list and running external commands. Display.getCurrent gives null off the UI
 * thread, so the methods that use it must be called there. Dialogs opened by actions block the
 * caller in a nested event loop. whenDialogOpens must therefore be called before the code that
 * opens the dialog, and its timer then fires inside that nested loop.
 */
package com.galroto.subversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.mylyn.internal.tasks.core.TaskTask;
import org.eclipse.mylyn.internal.tasks.ui.TasksUiPlugin;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.core.data.TaskAttributeMapper;
import org.eclipse.mylyn.tasks.core.data.TaskData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/** Helpers for tests that drive the workbench's widgets. */
public class UiTestSupport {
  /** Runs the UI event loop until the condition holds; fails after 30 seconds. */
  public static void waitUntil(BooleanSupplier condition) {
    // The deadline is wall-clock time, 30000 ms after the call.
    long end = System.currentTimeMillis() + 30000;
    // The condition is checked before any events are pumped, so one that already holds returns at
    // once.
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        fail("condition not met in time");
      }
      // readAndDispatch gives false when no event is pending. sleep then waits for the next event
      // or timer instead of spinning, and a timer such as whenDialogOpens's wakes it.
      if (!Display.getCurrent().readAndDispatch()) {
        Display.getCurrent().sleep();
      }
    }
  }

  /** Lets the next dialog shell that opens be answered by the action. */
  public static void whenDialogOpens(Consumer<Shell> action) {
    Display display = Display.getCurrent();
    // Shells open now are snapshotted, and any visible shell not in it is taken as the dialog.
    Shell[] before = display.getShells();
    // A timerExec runnable runs once, so it reschedules itself every 100 ms until a new shell
    // appears. With no new shell it keeps polling without limit.
    display.timerExec(100, new Runnable() {
      public void run() {
        for (Shell shell : display.getShells()) {
          // isVisible skips shells created but not yet opened, whose widgets may not be filled in.
          if (!List.of(before).contains(shell) && shell.isVisible()) {
            action.accept(shell);
            return;
          }
        }
        display.timerExec(100, this);
      }
    });
  }

  public static <T extends Widget> List<T> find(Control root, Class<T> type) {
    List<T> found = new ArrayList<T>();
    // The search is a preorder walk: the root first, then each child's subtree in order. So get(0)
    // is the first match in tree order, such as a dialog's first Text.
    if (type.isInstance(root)) {
      found.add(type.cast(root));
    }
    if (root instanceof Composite) {
      for (Control child : ((Composite) root).getChildren()) {
        found.addAll(find(child, type));
      }
    }
    return found;
  }

  /** Selects and presses the button with that text. */
  public static void press(Control root, String text) {
    for (Button button : find(root, Button.class)) {
      // '&' marks mnemonics in button labels, so "&Yes" matches "Yes".
      if (button.getText().replace("&", "").equals(text)) {
        // In SWT, selecting a radio button from code does not clear its siblings, so every button
        // in its parent is cleared first.
        if ((button.getStyle() & SWT.RADIO) != 0) {
          for (Button other : find(button.getParent(), Button.class)) {
            other.setSelection(false);
          }
        }
        button.setSelection(true);
        // setSelection sends no event, so a Selection event is sent to the button's listeners by
        // hand, as a click would.
        button.notifyListeners(SWT.Selection, new Event());
        return;
      }
    }
    fail("no button " + text);
  }

  /** A task of the repository in Mylyn's task list, with its status in its stored task data. */
  public static TaskTask task(TaskRepository repository, String id, String summary, String status) throws Exception {
    TaskTask task = new TaskTask(repository.getConnectorKind(), repository.getRepositoryUrl(), id);
    task.setTaskKey(id);
    task.setSummary(summary);
    TasksUiPlugin.getTaskList().addTask(task);
    TaskData data = new TaskData(new TaskAttributeMapper(repository), repository.getConnectorKind(),
        repository.getRepositoryUrl(), id);
    // The status is stored as a mapped attribute of the task data's root, apart from the summary
    // held on the task itself.
    data.getRoot().createMappedAttribute(TaskAttribute.STATUS).setValue(status);
    TasksUiPlugin.getTaskDataManager().putUpdatedTaskData(task, data, true);
    return task;
  }

  /** Runs a command, such as svn or svnadmin, and returns what it printed. */
  public static String run(String... command) throws Exception {
    File out = File.createTempFile("run", ".txt");
    // Output goes to a file rather than a pipe, so a command that prints a lot can't stall on a
    // full pipe buffer. Error output is merged into the same file.
    Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start();
    // The exit code must be 0. The failure message is the command line, such as "svnadmin create
    // /tmp/svn1/repo".
    assertEquals(String.join(" ", command), 0, process.waitFor());
    return Files.readString(out.toPath());
  }
}
