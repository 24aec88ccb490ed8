/*
 * Offers four radio choices for where the merge output goes, and stores the last choice in the
 * plugin's dialog settings so the next wizard run starts with it selected. The constructor reads
 * the stored choice, createControl preselects the matching button and saves each new selection,
 * and getOutput maps the selected button back to one of the four constants. The wizard uses those
 * constants for page routing and finish checks. The page is marked complete from the start, and
 * every selection keeps it complete.
 */
package com.galroto.subversion.merge.changeset;

import com.galroto.subversion.Activator;
import com.galroto.subversion.Messages;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ExportMergeOutputWizardMainPage extends WizardPage {

  private IDialogSettings settings;
  private Button newTaskButton;
  private Button attachmentButton;
  private Button clipboardButton;
  private Button fileButton;
  /**
   * Keeps the field's default of 0, which is NEW_TASK, when no stored value can be read.
   */
  private int lastOutput;
  /**
   * These numbers are what the dialog settings store, so changing them changes what a saved choice
   * means on the next run.
   */
  public static final int NEW_TASK = 0;
  public static final int ATTACHMENT = 1;
  public static final int CLIPBOARD = 2;
  public static final int FILESYSTEM = 3;

  private static final String LAST_OUTPUT = "ExportMergeOutputWizard.lastOutput";

  public ExportMergeOutputWizardMainPage(String pageName, String title,
      ImageDescriptor titleImage) {
    super(pageName, title, titleImage);
    setPageComplete(true);
    settings = Activator.getDefault().getDialogSettings();
    try {
      // getInt throws when no number is stored under the key, and the catch then leaves lastOutput
      // at 0, so a first run preselects the new-task button.
      lastOutput = settings.getInt(LAST_OUTPUT);
    } catch (Exception e) {
      // ignore exception, this just means that we don't have last output
      // saved
    }
  }

  public void createControl(Composite parent) {
    Composite outerContainer = new Composite(parent, SWT.NONE);
    outerContainer.setLayout(new GridLayout());
    outerContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    Composite outputGroup = new Composite(outerContainer, SWT.NONE);
    GridLayout outputLayout = new GridLayout();
    outputLayout.numColumns = 1;
    outputGroup.setLayout(outputLayout);
    GridData data = new GridData(GridData.FILL_BOTH);
    outputGroup.setLayoutData(data);
    fileButton = new Button(outputGroup, SWT.RADIO);
    fileButton.setText(Messages.ExportMergeOutputWizardMainPage_fileSystem);
    fileButton.setLayoutData(new GridData());
    clipboardButton = new Button(outputGroup, SWT.RADIO);
    clipboardButton.setText(Messages.ExportMergeOutputWizardMainPage_clipboard);
    clipboardButton.setLayoutData(new GridData());
    newTaskButton = new Button(outputGroup, SWT.RADIO);
    newTaskButton.setText(Messages.ExportMergeOutputWizardMainPage_newTask);
    newTaskButton.setLayoutData(new GridData());
    attachmentButton = new Button(outputGroup, SWT.RADIO);
    attachmentButton.setText(Messages.ExportMergeOutputWizardMainPage_attach);
    attachmentButton.setLayoutData(new GridData());

    // The default branch, which selects the clipboard, is reached only for stored values outside 0
    // to 3, because a missing value already leaves NEW_TASK.
    switch (lastOutput) {
    case NEW_TASK:
      newTaskButton.setSelection(true);
      break;
    case ATTACHMENT:
      attachmentButton.setSelection(true);
      break;
    case CLIPBOARD:
      clipboardButton.setSelection(true);
      break;
    case FILESYSTEM:
      fileButton.setSelection(true);
      break;
    default:
      // use CLIPBOARD as the default
      clipboardButton.setSelection(true);
      break;
    }

    // Reads which button is currently selected instead of using the event source, and stores that
    // constant on each selection event, so the saved choice follows the selection as it changes.
    SelectionListener selectionListener = new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        if (newTaskButton.getSelection()) {
          settings.put(LAST_OUTPUT, NEW_TASK);
        } else if (attachmentButton.getSelection()) {
          settings.put(LAST_OUTPUT, ATTACHMENT);
        } else if (clipboardButton.getSelection()) {
          settings.put(LAST_OUTPUT, CLIPBOARD);
        } else {
          settings.put(LAST_OUTPUT, FILESYSTEM);
        }
        setPageComplete(true);
      }
    };
    newTaskButton.addSelectionListener(selectionListener);
    attachmentButton.addSelectionListener(selectionListener);
    fileButton.addSelectionListener(selectionListener);
    clipboardButton.addSelectionListener(selectionListener);
    setMessage(Messages.ExportMergeOutputWizardMainPage_message);
    setControl(outerContainer);
  }

  /**
   * Falls back to FILESYSTEM when none of the other three buttons is selected. createControl must
   * have run first, because it creates the buttons.
   */
  public int getOutput() {
    if (newTaskButton.getSelection()) {
      return NEW_TASK;
    } else if (attachmentButton.getSelection()) {
      return ATTACHMENT;
    } else if (clipboardButton.getSelection()) {
      return CLIPBOARD;
    } else {
      return FILESYSTEM;
    }
  }

}
