package com.galroto.subversion;

import com.galroto.desktop.IGalroToSite;
import com.galroto.desktop.views.GalroToSiteView;

import org.eclipse.swt.widgets.Display;
import org.tigris.subversion.subclipse.core.ISVNRemoteFolder;
import org.tigris.subversion.subclipse.core.ISVNRemoteResource;
import org.tigris.subversion.subclipse.core.ISVNRepositoryLocation;
import org.tigris.subversion.subclipse.ui.repository.IRepositoryListener;

/**
 * RepositoryListener listens for notifications from the Subversion provider of repository changes
 */
public class RepositoryListener implements IRepositoryListener {
  /**
   * Receives repository removals so the matching stored site can be discarded.
   */
  private SubversionSiteProvider siteProvider;

  /**
   * Constructs a RepositoryListener
   */
  public RepositoryListener(SubversionSiteProvider siteProvider) {
    this.siteProvider = siteProvider;
  }

  /**
   * @see org.tigris.subversion.subclipse.ui.repository.IRepositoryListener # remoteResourceCopied (org.tigris.subversion.subclipse.core.ISVNRemoteResource,
   *      org.tigris.subversion.subclipse.core.ISVNRemoteFolder)
   */
  public void remoteResourceCopied(ISVNRemoteResource source, ISVNRemoteFolder destination) {
    // Only the destination changed its contents, so only that folder is refreshed.
    refresh(destination);
  }

  /**
   * @see org.tigris.subversion.subclipse.ui.repository.IRepositoryListener# remoteResourceCreated (org.tigris.subversion.subclipse.core.ISVNRemoteFolder, java.lang.String)
   */
  public void remoteResourceCreated(ISVNRemoteFolder parent, String resourceName) {
    refresh(parent);
  }

  /**
   * @see org.tigris.subversion.subclipse.ui.repository.IRepositoryListener# remoteResourceDeleted (org.tigris.subversion.subclipse.core.ISVNRemoteResource)
   */
  public void remoteResourceDeleted(ISVNRemoteResource resource) {
    // The parent may be null; refresh ignores a null folder.
    refresh(resource.getParent());
  }

  /**
   * @see org.tigris.subversion.subclipse.ui.repository.IRepositoryListener # remoteResourceMoved (org.tigris.subversion.subclipse.core.ISVNRemoteResource,
   *      org.tigris.subversion.subclipse.core.ISVNRemoteFolder, java.lang.String)
   */
  public void remoteResourceMoved(ISVNRemoteResource resource, ISVNRemoteFolder destinationFolder,
      String destinationResourceName) {
    // A move changes both folders. The source parent is refreshed only when it differs, so a
    // rename inside one folder refreshes it once.
    refresh(destinationFolder);
    if (!resource.getParent().equals(destinationFolder)) {
      refresh(resource.getParent());
    }
  }

  /**
   * @see org.tigris.subversion.subclipse.ui.repository.IRepositoryListener# repositoriesChanged (org.tigris.subversion.subclipse.core.ISVNRepositoryLocation[])
   */
  public void repositoriesChanged(ISVNRepositoryLocation[] roots) {
    // Not used
  }

  /**
   * @see org.tigris.subversion.subclipse.ui.repository.IRepositoryListener# repositoryAdded (org.tigris.subversion.subclipse.core.ISVNRepositoryLocation)
   */
  public void repositoryAdded(ISVNRepositoryLocation root) {
    // Not used
  }

  /**
   * @see org.tigris.subversion.subclipse.ui.repository.IRepositoryListener# repositoryModified (org.tigris.subversion.subclipse.core.ISVNRepositoryLocation)
   */
  public void repositoryModified(ISVNRepositoryLocation root) {
    // Not used
  }

  /**
   * @see org.tigris.subversion.subclipse.ui.repository.IRepositoryListener# repositoryRemoved (org.tigris.subversion.subclipse.core.ISVNRepositoryLocation)
   */
  public void repositoryRemoved(ISVNRepositoryLocation root) {
    // Sites are keyed by URL string, so the same string form is passed here.
    siteProvider.discardLocation(root.getUrl().toString());
  }

  /**
   * Refresh element
   * 
   * @param remoteFolder
   */
  private void refresh(final ISVNRemoteFolder remoteFolder) {
    // Without a URL there is nothing to match against a site, so the change is ignored.
    if (remoteFolder == null || remoteFolder.getUrl() == null) {
      return;
    }
    // SWT widgets may only be touched on the display thread, so the tree work is posted there
    // instead of running on the notifying thread.
    Display.getDefault().asyncExec(new Runnable() {
      public void run() {
        GalroToSiteView siteView = GalroToSiteView.getView();
        // The view may be closed; then nothing is shown and nothing needs refreshing.
        if (siteView == null) {
          return;
        }
        // Was the siteView already showing the url where the change occurred?
        Object[] objects = siteView.getTreeViewer().getExpandedElements(); 
        // Only expanded nodes are checked; collapsed ones fetch fresh children when they are next
        // opened.
        for (int i = 0; i < objects.length; i++) {
          if (objects[i] instanceof IGalroToSite) {
            IGalroToSite site = (IGalroToSite) objects[i];
            // The match is an exact string comparison of URLs. The first matching site is
            // refreshed and the search stops.
            if (site.getSiteUrl() != null && site.getSiteUrl().equals(remoteFolder.getUrl().toString())) {
              // That site was already expanded. Refresh any children
              if (site instanceof SubversionRepositorySite) {
                ((SubversionRepositorySite) site).getRepositoryLocation().refreshRootFolder();
              }
              // The wrapped Subversion folder is refreshed first, so the site's refresh below
              // reads current remote contents.
              if (site instanceof SubversionRepositoryItem) {
                Object item = ((SubversionRepositoryItem) site).getRepositoryItem();
                if (item instanceof ISVNRemoteFolder) {
                  ((ISVNRemoteFolder) item).refresh();
                }
              }
              site.refresh();
              // Refreshing the model alone does not redraw, so the viewer is told to update this
              // node.
              siteView.refresh(site);
              return;
            }
          }
        }
        // the siteView is not yet expanded to
        // a level that includes a URL containing where the change occurred,
        // so nothing needs to be done.
        return;
      }});
  }
}
