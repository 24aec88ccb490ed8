/*
 * Stand-in for Subclipse: the part its callers use, doing the work with Debian's svn client.
 */
package org.tigris.subversion.subclipse.ui.actions;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.tigris.subversion.subclipse.core.ISVNRemoteFile;

/**
 * Opens each selected remote file's content in a read-only text editor.
 */
public class OpenRemoteFileAction {
  public static final String EDITOR_ID = "org.eclipse.ui.DefaultTextEditor"; //$NON-NLS-1$
  private IStructuredSelection selection;

  public void selectionChanged(IAction action, ISelection selection) {
    if (selection instanceof IStructuredSelection) {
      this.selection = (IStructuredSelection) selection;
    }
  }

  public void run(IAction action) {
    for (Object element : selection.toList()) {
      if (element instanceof ISVNRemoteFile) {
        try {
          PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
              .openEditor(new RemoteFileEditorInput((ISVNRemoteFile) element), EDITOR_ID);
        } catch (PartInitException e) {
          ILog.of(getClass()).log(Status.error(e.getMessage(), e));
        }
      }
    }
  }
}
