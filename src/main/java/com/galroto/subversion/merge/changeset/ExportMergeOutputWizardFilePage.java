/*
 * Collects the path of an output file for exporting the merge output, either typed in or chosen
 * through a save dialog. Each edit of the path runs validation again, which updates the page's
 * error message and completion state. The wizard reads getFile at finish when the file-system
 * choice is active.
 */
package com.galroto.subversion.merge.changeset;

import com.galroto.subversion.merge.MergeOutput;
import com.galroto.subversion.Messages;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ExportMergeOutputWizardFilePage extends WizardPage {

  private MergeOutput mergeOutput;
  private Text fileText;

  public ExportMergeOutputWizardFilePage(String pageName, String title,
      ImageDescriptor titleImage) {
    super(pageName, title, titleImage);
  }

  public void createControl(Composite parent) {
    // The resource name of the merge output seeds the file name suggested in the save dialog.
    mergeOutput = ((ExportMergeOutputWizard) getWizard()).getMergeOutput();
    Composite outerContainer = new Composite(parent, SWT.NONE);
    outerContainer.setLayout(new GridLayout());
    outerContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    Composite fileGroup = new Composite(outerContainer, SWT.NONE);
    GridLayout fileLayout = new GridLayout();
    fileLayout.numColumns = 3;
    fileGroup.setLayout(fileLayout);
    GridData data = new GridData(GridData.FILL_BOTH);
    fileGroup.setLayoutData(data);
    Label fileLabel = new Label(fileGroup, SWT.NONE);
    fileLabel.setText(Messages.ExportMergeOutputWizardFilePage_toFile);
    fileText = new Text(fileGroup, SWT.BORDER);
    data = new GridData(GridData.HORIZONTAL_ALIGN_FILL
        | GridData.GRAB_HORIZONTAL);
    data.widthHint = 350;
    fileText.setLayoutData(data);
    Button browseButton = new Button(fileGroup, SWT.NONE);
    browseButton.setText(Messages.ExportMergeOutputWizardFilePage_browse);
    browseButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // Suggests the resource name plus ".mrg". A cancelled dialog returns null and leaves the
        // path unchanged. Otherwise the chosen path goes through Path.toOSString so its separators
        // match the platform, and setting the text triggers validation.
        FileDialog d = new FileDialog(getShell(),
            SWT.PRIMARY_MODAL | SWT.SAVE);
        d.setText(Messages.ExportMergeOutputWizardFilePage_saveAs);
        d.setFileName(mergeOutput.getResource().getName() + ".mrg");
        String file = d.open();
        if (file != null) {
          IPath path = new Path(file);
          fileText.setText(path.toOSString());
        }
      }
    });
    ModifyListener modifyListener = new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        setPageComplete(canFinish());
      }
    };
    fileText.addModifyListener(modifyListener);
    // The first call sees empty text, so canFinish returns false before isValidFile runs and no
    // error message appears yet.
    setPageComplete(canFinish());
    setMessage(Messages.ExportMergeOutputWizardFilePage_message);
    setControl(outerContainer);
  }

  /**
   * Trims the text the same way canFinish does, so the file that was validated is the file
   * returned.
   */
  public File getFile() {
    return new File(fileText.getText().trim());
  }

  private boolean canFinish() {
    if (fileText.getText().trim().length() == 0) {
      return false;
    }
    File file = new File(fileText.getText().trim());
    return isValidFile(file);
  }

  /**
   * Requires an absolute path that is not an existing directory and whose parent exists as a
   * directory; the file itself need not exist. Example: "/tmp/out.mrg" passes when /tmp exists,
   * "out.mrg" fails because it is relative, and "/" fails because it is a directory. It also sets
   * or clears the error message, so each call refreshes the page's feedback.
   */
  private boolean isValidFile(File file) {
    boolean validFile = true;
    if (!file.isAbsolute()) {
      validFile = false;
    } else if (file.isDirectory()) {
      validFile = false;
    } else {
      File parent = file.getParentFile();
      if (parent == null) {
        validFile = false;
      } else if (!parent.exists()) {
        validFile = false;
      } else if (!parent.isDirectory()) {
        validFile = false;
      }
    }
    if (!validFile) {
      setErrorMessage(Messages.ExportMergeOutputWizardFilePage_invalidUrl);
    } else {
      setErrorMessage(null);
      // Restores the normal message once the error is cleared.
      setMessage(Messages.ExportMergeOutputWizardFilePage_message);
    }
    return validFile;
  }

}
