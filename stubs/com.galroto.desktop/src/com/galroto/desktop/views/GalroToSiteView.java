/*
 * Stand-in for the GalroTo Desktop's Sites view: the root sites of every registered provider,
 * children fetched in the background for deferred adapters, double-click handed to the site,
 * selection shared with the Properties view, and New Site / Remove Site in the tool bar.
 */
package com.galroto.desktop.views;

import com.galroto.desktop.Activator;
import com.galroto.desktop.GalroToSiteRoot;
import com.galroto.desktop.IGalroToSite;
import com.galroto.desktop.ISiteProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.DeferredTreeContentManager;

public class GalroToSiteView extends ViewPart {
  public static final String ID = "com.galroto.desktop.views.GalroToSiteView"; //$NON-NLS-1$
  public static final String NEW_SITE = ID + ".newSite"; //$NON-NLS-1$
  public static final String REMOVE_SITE = ID + ".removeSite"; //$NON-NLS-1$
  private TreeViewer treeViewer;
  private DeferredTreeContentManager contentManager;

  /** The open Sites view of the active page, or null. */
  public static GalroToSiteView getView() {
    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    IWorkbenchPage page = window == null ? null : window.getActivePage();
    IViewPart view = page == null ? null : page.findView(ID);
    return view instanceof GalroToSiteView ? (GalroToSiteView) view : null;
  }

  public TreeViewer getTreeViewer() {
    return treeViewer;
  }

  /** Redraws one element, or the whole tree for null. */
  public void refresh(Object element) {
    if (element == null) {
      treeViewer.refresh();
    } else {
      treeViewer.refresh(element);
    }
  }

  public void createPartControl(Composite parent) {
    treeViewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
    contentManager = new DeferredTreeContentManager(treeViewer, getSite());
    treeViewer.setContentProvider(new SiteContentProvider());
    treeViewer.setLabelProvider(new SiteViewLabelProvider());
    treeViewer.setSorter(new SiteViewSorter());
    treeViewer.addDoubleClickListener(event -> {
      Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
      if (element instanceof IGalroToSite) {
        ((IGalroToSite) element).doubleClick(treeViewer);
      }
    });
    getSite().setSelectionProvider(treeViewer);
    treeViewer.setInput(this);

    Action newSite = new Action("New Site") { //$NON-NLS-1$
      public void run() {
        List<ISiteProvider> providers = Activator.getSiteProviders();
        ISiteProvider provider = providers.size() == 1 ? providers.get(0) : null;
        if (providers.size() > 1) {
          ElementListSelectionDialog dialog = new ElementListSelectionDialog(getSite().getShell(),
              new org.eclipse.jface.viewers.LabelProvider() {
                public String getText(Object element) {
                  return ((ISiteProvider) element).getName();
                }
              });
          dialog.setElements(providers.toArray());
          dialog.setTitle(getText());
          if (dialog.open() == ElementListSelectionDialog.OK) {
            provider = (ISiteProvider) dialog.getFirstResult();
          }
        }
        if (provider != null && provider.newSite(getSite().getShell()) != null) {
          treeViewer.refresh();
        }
      }
    };
    newSite.setId(NEW_SITE);
    Action removeSite = new Action("Remove Site") { //$NON-NLS-1$
      public void run() {
        for (Object element : ((IStructuredSelection) treeViewer.getSelection()).toList()) {
          if (element instanceof GalroToSiteRoot) {
            ((GalroToSiteRoot) element).discard();
          }
        }
        treeViewer.refresh();
      }
    };
    removeSite.setId(REMOVE_SITE);
    getViewSite().getActionBars().getToolBarManager().add(newSite);
    getViewSite().getActionBars().getToolBarManager().add(removeSite);
  }

  public void setFocus() {
    treeViewer.getControl().setFocus();
  }

  private class SiteContentProvider implements ITreeContentProvider {
    public Object[] getElements(Object input) {
      List<IGalroToSite> roots = new ArrayList<IGalroToSite>();
      for (ISiteProvider provider : Activator.getSiteProviders()) {
        roots.addAll(List.of(provider.getSites()));
      }
      return roots.toArray();
    }

    public Object[] getChildren(Object parent) {
      Object[] children = contentManager.getChildren(parent);
      if (children == null && parent instanceof IGalroToSite) {
        children = ((IGalroToSite) parent).getChildren();
      }
      return children;
    }

    public Object getParent(Object element) {
      return element instanceof IGalroToSite ? ((IGalroToSite) element).getParent() : null;
    }

    public boolean hasChildren(Object element) {
      if (contentManager.isDeferredAdapter(element)) {
        return contentManager.mayHaveChildren(element);
      }
      return element instanceof IGalroToSite && ((IGalroToSite) element).hasChildren();
    }
  }
}
