/*
 * Serves several commands with one handler, choosing by the suffix of the command id. ".export"
 * opens the export wizard on a MergeOutput, ".tasks" opens the task selection dialog on the sample
 * repository, and any other id opens the artifact selection dialog on the sample server. It reads
 * ExampleData's static fields, so the sample data must already exist. Cancelling returns without a
 * message; on OK the values the wizard or dialog exposes are joined into text and shown in an
 * information box.
 */
package com.galroto.subversion.example;

import com.galroto.subversion.merge.MergeOutput;
import com.galroto.subversion.merge.changeset.ExportMergeOutputWizard;
import com.galroto.subversion.merge.changeset.TaskSelectionDialog;
import com.galroto.subversion.merge.changeset.TeamForgeArtifactSelectionDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Opens the wizard or dialog that the command names, as the merge and task tools would, and shows
 * what it returned.
 */
public class ExampleHandler extends AbstractHandler {
  public Object execute(ExecutionEvent event) {
    Shell shell = HandlerUtil.getActiveShell(event);
    String result;
    if (event.getCommand().getId().endsWith(".export")) { //$NON-NLS-1$
      // When the first selected element does not adapt to an IFile, the sample file from
      // ExampleData is exported instead.
      IFile file = Adapters.adapt(HandlerUtil.getCurrentStructuredSelection(event).getFirstElement(), IFile.class);
      ExportMergeOutputWizard wizard = new ExportMergeOutputWizard(new MergeOutput(file != null ? file : ExampleData.file));
      if (new WizardDialog(shell, wizard).open() != Window.OK) {
        return null;
      }
      // The getters are read only after OK; the tests show getFile() is null when the clipboard
      // output was chosen.
      result = "Output: " + wizard.getOutput() + "\nFile: " + wizard.getFile() //$NON-NLS-1$ //$NON-NLS-2$
          + "\nAttachment description: " + wizard.getAttachmentDescription() + "\nTask: " + wizard.getTask(); //$NON-NLS-1$ //$NON-NLS-2$
    } else if (event.getCommand().getId().endsWith(".tasks")) { //$NON-NLS-1$
      // With true the dialog allows several tasks to be chosen; the tests show that false gives a
      // table without multi-selection.
      TaskSelectionDialog dialog = new TaskSelectionDialog(shell, ExampleData.repository, true);
      if (dialog.open() != Window.OK) {
        return null;
      }
      result = "Selected tasks: " + dialog.getSelection(); //$NON-NLS-1$
    } else {
      TeamForgeArtifactSelectionDialog dialog = new TeamForgeArtifactSelectionDialog(shell, ExampleData.server);
      if (dialog.open() != Window.OK) {
        return null;
      }
      // When the user takes the Mylyn route, the message names that route and no artifact list is
      // shown.
      result = dialog.isSelectFromMylyn() ? "Select from Mylyn" : "Selected artifacts: " + dialog.getSelection(); //$NON-NLS-1$ //$NON-NLS-2$
    }
    MessageDialog.openInformation(shell, "GalroTo Example", result); //$NON-NLS-1$
    return null;
  }
}
