/*
 * Drives a four-page export wizard for a MergeOutput. The main page picks a destination, and
 * getNextPage routes to the file, new-task or attachment page for that choice; the clipboard
 * choice has no follow-up page. canFinish checks only the page that matches the current choice,
 * and performFinish copies the choice and that page's values into fields. Callers build the wizard
 * with the merge output, run it, and then read getOutput, getFile, getAttachmentDescription and
 * getTask. Each page gets the merge output back through getMergeOutput when it builds its
 * controls.
 */
package com.galroto.subversion.merge.changeset;

import com.galroto.subversion.Activator;
import com.galroto.subversion.merge.MergeOutput;
import com.galroto.subversion.Messages;

import java.io.File;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.mylyn.internal.tasks.core.AbstractTask;
import org.eclipse.mylyn.tasks.core.AbstractRepositoryConnector;
import org.eclipse.mylyn.tasks.core.TaskRepository;

public class ExportMergeOutputWizard extends Wizard {

  private MergeOutput mergeOutput;
  private ExportMergeOutputWizardMainPage mainPage;
  private ExportMergeOutputWizardFilePage filePage;
  private ExportMergeOutputWizardNewTaskPage newTaskPage;
  private ExportMergeOutputWizardAttachmentPage attachmentPage;
  /**
   * Destination code from the main page constants, set only by performFinish; it stays 0 until
   * then.
   */
  private int output;
  /**
   * Set only when the wizard finishes with the FILESYSTEM choice.
   */
  private File file;
  /**
   * Set together with task, and only when the wizard finishes with the ATTACHMENT choice.
   */
  private String attachmentDescription;
  private AbstractTask task;

  public ExportMergeOutputWizard(MergeOutput mergeOutput) {
    this.mergeOutput = mergeOutput;
    setDefaultPageImageDescriptor(Activator.getDefault().getImageDescriptor("export_merge.png"));
  }

  public void addPages() {
    super.addPages();
    this.setWindowTitle(Messages.ExportMergeOutputWizard_title);
    mainPage = new ExportMergeOutputWizardMainPage("main", Messages.ExportMergeOutputWizard_select, //$NON-NLS-1$
        Activator.getDefault().getImageDescriptor("export_merge.png"));
    this.addPage(mainPage);
    filePage = new ExportMergeOutputWizardFilePage("file",
        Messages.ExportMergeOutputWizard_title, //$NON-NLS-1$
        Activator.getDefault().getImageDescriptor("export_merge.png"));
    this.addPage(filePage);
    // Offers only repositories whose connector kind is one of three fixed names and whose
    // connector can create new tasks; the new-task page hides every other repository.
    ITaskRepositoryFilter filter = new ITaskRepositoryFilter() {
      public boolean accept(TaskRepository repository,
          AbstractRepositoryConnector connector) {
        String connectorKind = connector.getConnectorKind();
        if ((connectorKind.equals("issuezilla")
            || connectorKind.equals("galroto.tracker")
            || connectorKind.equals("tracker"))
            && connector.canCreateNewTask(repository)) {
          return true;
        }
        return false;
      }
    };
    newTaskPage = new ExportMergeOutputWizardNewTaskPage("newTask",
        Messages.ExportMergeOutputWizard_selectRepository,
        Activator.getDefault().getImageDescriptor("export_merge.png"), //$NON-NLS-1$
        filter);
    this.addPage(newTaskPage);
    attachmentPage = new ExportMergeOutputWizardAttachmentPage("attachment",
        Messages.ExportMergeOutputWizard_title,
        Activator.getDefault().getImageDescriptor("export_merge.png")); //$NON-NLS-1$
    this.addPage(attachmentPage);
  }

  /**
   * Copies results out of the pages at finish time, so callers can use the getters after the
   * dialog closes. For CLIPBOARD and NEW_TASK only output is recorded, and file, description and
   * task keep their earlier values, which are null on a first run.
   */
  public boolean performFinish() {
    output = mainPage.getOutput();
    if (output == ExportMergeOutputWizardMainPage.FILESYSTEM) {
      file = filePage.getFile();
    }
    if (output == ExportMergeOutputWizardMainPage.ATTACHMENT) {
      attachmentDescription = attachmentPage.getDescription();
      task = attachmentPage.getTask();
    }
    return true;
  }

  /**
   * Only the page for the current choice is checked, so CLIPBOARD can always finish and pages for
   * the other choices may stay incomplete.
   */
  public boolean canFinish() {
    if (mainPage.getOutput() == ExportMergeOutputWizardMainPage.FILESYSTEM
        && !filePage.isPageComplete()) {
      return false;
    }
    if (mainPage.getOutput() == ExportMergeOutputWizardMainPage.NEW_TASK
        && !newTaskPage.canFinish()) {
      return false;
    }
    if (mainPage.getOutput() == ExportMergeOutputWizardMainPage.ATTACHMENT
        && !attachmentPage.isPageComplete()) {
      return false;
    }
    return true;
  }

  /**
   * From the main page, the next page follows the radio choice, and CLIPBOARD falls through to
   * null, which makes the main page the last page. The new-task page chooses its own successor,
   * and every other page is last.
   */
  public IWizardPage getNextPage(IWizardPage page) {
    if (page == mainPage) {
      if (mainPage.getOutput() == ExportMergeOutputWizardMainPage.FILESYSTEM) {
        return filePage;
      }
      if (mainPage.getOutput() == ExportMergeOutputWizardMainPage.NEW_TASK) {
        return newTaskPage;
      }
      if (mainPage.getOutput() == ExportMergeOutputWizardMainPage.ATTACHMENT) {
        return attachmentPage;
      }
    }
    if (page == newTaskPage) {
      return newTaskPage.getNextPage();
    }
    return null;
  }

  public MergeOutput getMergeOutput() {
    return mergeOutput;
  }

  public int getOutput() {
    return output;
  }

  public File getFile() {
    return file;
  }

  public String getAttachmentDescription() {
    return attachmentDescription;
  }

  public AbstractTask getTask() {
    return task;
  }

}
