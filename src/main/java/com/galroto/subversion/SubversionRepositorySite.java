/*
 * Provides the root tree node for one Subversion repository location, backed by its own preference
 * node. Its children are the location's top-level entries, each wrapped in a
 * SubversionRepositoryItem, and it falls back to the superclass's children when the content
 * provider returns null. discard removes the preference node given through setNode. As with items,
 * children are fetched in a background job under a scheduling rule keyed by the label, which falls
 * back to the site URL when the label is empty.
 */
package com.galroto.subversion;

import com.galroto.desktop.GalroToSiteRoot;
import com.galroto.desktop.IGalroToSite;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;
import org.tigris.subversion.subclipse.core.ISVNRepositoryLocation;

/**
 * SubversionRepositorySite is the concrete implementation of IGalroToSite for Subversion
 */
public class SubversionRepositorySite extends GalroToSiteRoot implements IDeferredWorkbenchAdapter {
  /**
   * Name of the preference child under the plug-in's instance node that holds the saved sites;
   * getParentPreferences returns it.
   */
  public static final String PREF_SVN_SITES_NODE = "svnSites";
  /**
   * Must be set before the children are requested, because getChildSites dereferences it.
   */
  private ISVNRepositoryLocation repositoryLocation;
  /**
   * The per-site preference node; it stays null until setNode is called, and discard then has
   * nothing to remove.
   */
  private Preferences node;

  public Image getImage() {
    // An image set on the inherited field takes priority over the default icon.
    if (image != null) return image;
    return com.galroto.desktop.Activator.getImage("svn16.gif");
  }

  public String getText() {
    String text = super.getText();
    // A null or empty label falls back to the URL, which also becomes the scheduling rule key.
    if (text == null || text.length() == 0) return getSiteUrl();
    return text;
  }

  /**
   * @return Returns the repositoryLocation.
   */
  public ISVNRepositoryLocation getRepositoryLocation() {
    return repositoryLocation;
  }

  /**
   * @param repositoryLocation The repositoryLocation to set.
   */
  public void setRepositoryLocation(ISVNRepositoryLocation repositoryLocation) {
    this.repositoryLocation = repositoryLocation;
  }
  
  public static Preferences getParentPreferences() {
    return com.galroto.subversion.Activator.getDefault().getInstancePreferences().node(PREF_SVN_SITES_NODE);
  }
  
  protected IGalroToSite[] getChildSites() {
    // Each expansion refreshes the root folder before the children are listed.
    repositoryLocation.getRootFolder().refresh(); // always check for remote updates
    ArrayList entries = new ArrayList();
    
    Object[] subs = SubversionSiteProvider.getRemoteContentProvider().getChildren(repositoryLocation);
    // A null result gives the superclass's children; an empty array gives an empty child list.
    if (subs == null) return super.getChildSites();
    SubversionRepositoryItem svnSite;
    for (int i = 0; i < subs.length; i++) {
      svnSite = new SubversionRepositoryItem(subs[i]);
      svnSite.setParent(this);
      entries.add(svnSite);
    }

    IGalroToSite[] returnSites = new IGalroToSite[entries.size()];
    entries.toArray(returnSites);
    return returnSites;
  }
  
  public boolean hasChildren() {
    // Returns true without contacting the server, so the node can be expanded before anything is
    // fetched.
    return true;
  }

  /* (non-Javadoc)
   * @see com.galroto.desktop.GalroToSiteRoot#discard()
   */
  public boolean discard() {
    // Returns false when there is no node or when removal fails; a failure is logged through the
    // desktop plug-in rather than thrown.
    if (node != null) {
      try {
        node.removeNode();
        return true;
      } catch (BackingStoreException e) {
        com.galroto.desktop.Activator.handleError(e);
      }
    }
    return false;
  }

  /**
   * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter# fetchDeferredChildren(java.lang.Object, org.eclipse.ui.progress.IElementCollector,
   *      org.eclipse.core.runtime.IProgressMonitor)
   */
  public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor) {
    IGalroToSite[] sites = getChildren();
    collector.add(sites, monitor);
  }

  /**
   * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter#getRule(java.lang.Object)
   */
  public ISchedulingRule getRule(Object object) {
    return new SubversionSchedulingRule(getText());
  }

  /**
   * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter#isContainer()
   */
  public boolean isContainer() {
    // A site root is always treated as a container, matching hasChildren.
    return true;
  }

  /* (non-Javadoc)
   * @see com.galroto.desktop.AbstractGalroToSite#checkCredentials()
   */
  public void checkCredentials() {
    // do nothing
  }

  /**
   * @see com.galroto.desktop.IGalroToSite#getType()
   */
  public String getType() {
    // The type label is shared by all Subversion sites.
    return Messages.SubversionRepositorySite_svnSites;
  }

  /**
   * @see com.galroto.desktop.IGalroToSite#validateUrl()
   */
  public boolean validateUrl() {
    // Every URL is accepted here.
    return true;
  }

  public void setNode(Preferences node) {
    this.node = node;
  }
}
