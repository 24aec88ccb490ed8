/*
 * Stand-in for the GalroTo Desktop's wizard dialog: a resizable wizard dialog whose shell has a
 * close box.
 */
package com.galroto.desktop.wizards;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class ClosableWizardDialog extends WizardDialog {
  public ClosableWizardDialog(Shell parentShell, IWizard wizard) {
    super(parentShell, wizard);
    setShellStyle(getShellStyle() | SWT.CLOSE | SWT.RESIZE);
  }
}
