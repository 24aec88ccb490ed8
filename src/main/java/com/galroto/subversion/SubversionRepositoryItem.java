/*
 * Builds a tree node that wraps one object handed out by the remote content provider, usually a
 * Subclipse remote file or folder. Labels, images and children come from SubversionSiteProvider's
 * shared label and content providers, and each child is wrapped in a new item whose parent is this
 * one. As a deferred workbench adapter, its children are fetched in a background job under a
 * SubversionSchedulingRule keyed by its label. It also offers five SVN properties to the
 * properties view, and on double-click it opens the first selected remote file.
 */
package com.galroto.subversion;

import com.galroto.desktop.GalroToSite;
import com.galroto.desktop.IGalroToSite;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.tigris.subversion.subclipse.core.ISVNRemoteFile;
import org.tigris.subversion.subclipse.core.ISVNRemoteFolder;
import org.tigris.subversion.subclipse.core.ISVNRemoteResource;
import org.tigris.subversion.subclipse.core.resources.RemoteResource;
import org.tigris.subversion.subclipse.ui.actions.OpenRemoteFileAction;

/**
 * Subversion implementation of an item
 */
public class SubversionRepositoryItem extends GalroToSite implements IDeferredWorkbenchAdapter {
  /**
   * Can hold any object. Only a RemoteResource sets the site URL, and only an ISVNRemoteResource
   * yields property values.
   */
  private Object repositoryItem;
  
  /**
   * Id of the author property; the P_ID_* constants are the keys getPropertyValue matches on.
   */
  public static String P_ID_AUTHOR = "author"; //$NON-NLS-1$
  /**
   * Display label, copied from Messages when this class is initialised.
   */
  public static String P_AUTHOR = Messages.SubversionRepositoryItem_author; 
  public static String P_ID_DATE = "date"; //$NON-NLS-1$
  public static String P_DATE = Messages.SubversionRepositoryItem_date; 
  public static String P_ID_NAME = "name"; //$NON-NLS-1$
  public static String P_NAME = Messages.SubversionRepositoryItem_name; 
  public static String P_ID_REVISION = "revision"; //$NON-NLS-1$
  public static String P_REVISION = Messages.SubversionRepositoryItem_revision; 
  public static String P_ID_URL = "url"; //$NON-NLS-1$
  public static String P_URL = Messages.SubversionRepositoryItem_url; 
  
  /**
   * Category name that groups all five descriptors in the properties view.
   */
  public static final String SVN = "SVN"; //$NON-NLS-1$

  /**
   * Built once in the static block and shared by every instance, so each item reports the same
   * five descriptors in this order: author, date, name, revision, url.
   */
  public static List<PropertyDescriptor> customDescriptors = new ArrayList<PropertyDescriptor>();
  static {
      PropertyDescriptor descriptor = new PropertyDescriptor(P_ID_AUTHOR, P_AUTHOR);
      descriptor.setCategory(SVN);
      customDescriptors.add(descriptor);
      descriptor = new PropertyDescriptor(P_ID_DATE, P_DATE);
      descriptor.setCategory(SVN);
      customDescriptors.add(descriptor);
      descriptor = new PropertyDescriptor(P_ID_NAME, P_NAME);
      descriptor.setCategory(SVN);
      customDescriptors.add(descriptor);
      descriptor = new PropertyDescriptor(P_ID_REVISION, P_REVISION);
      descriptor.setCategory(SVN);
      customDescriptors.add(descriptor);
      descriptor = new PropertyDescriptor(P_ID_URL, P_URL);
      descriptor.setCategory(SVN);
      customDescriptors.add(descriptor);
  }

  /**
   * Constructs a SubversionRepositoryItem
   * 
   * @param repositoryItem
   */
  public SubversionRepositoryItem(Object repositoryItem) {
    this.repositoryItem = repositoryItem;
    // Other wrapped types leave the site URL unset. The url property and RepositoryListener's URL
    // match both rely on it.
    if (repositoryItem instanceof RemoteResource) {
      setSiteUrl(((RemoteResource) repositoryItem).getUrl().toString());
    }
  }

  public Image getImage() {
    return SubversionSiteProvider.getWorkbenchLabelProvider().getImage(repositoryItem);
  }

  public String getText() {
    return SubversionSiteProvider.getWorkbenchLabelProvider().getText(repositoryItem);
  }
  
  /**
   * Rebuilds the children on every call: a folder with three entries gives three new items, each
   * with this item as parent. Previous child objects are not reused.
   */
  protected IGalroToSite[] getChildSites() {
    if (repositoryItem instanceof ISVNRemoteFolder) {
      ((ISVNRemoteFolder) repositoryItem).refresh();
    }
    ArrayList entries = new ArrayList();
    Object[] subs = SubversionSiteProvider.getRemoteContentProvider().getChildren(repositoryItem);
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
    // Answered by the content provider without the refresh that getChildSites does first.
    return SubversionSiteProvider.getRemoteContentProvider().hasChildren(repositoryItem);
  }
  
  public Object getRepositoryItem() {
    return repositoryItem;
  }

  /**
   * Opens only the first remote file in the viewer's selection, which need not be this item: for a
   * selection of [folder, fileA, fileB] it opens fileA only. Non-items and folders are skipped.
   */
  public void doubleClick(StructuredViewer viewer) {
    IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
    for (Iterator iter = selection.iterator(); iter.hasNext(); ) {
      Object object = iter.next();
      if (!(object instanceof SubversionRepositoryItem)) continue;
      // This local shadows the field, so the selection built below wraps the selected item's
      // object, not this one's.
      SubversionRepositoryItem repositoryItem = (SubversionRepositoryItem) object;
      if (repositoryItem.getRepositoryItem() instanceof ISVNRemoteFile) {
        OpenRemoteFileAction action = new OpenRemoteFileAction();
        // Both the action argument and the run argument are passed as null.
        action.selectionChanged(null, repositoryItem.getSingleSelection());
        action.run(null);
        break;
      }
    }
  }

  /**
   * A fixed one-element selection of the wrapped object (not of the wrapper). size is always 1 and
   * isEmpty always false, and toList builds a new list on each call.
   */
  private IStructuredSelection getSingleSelection() {
    return new IStructuredSelection() {
      public Object getFirstElement() {
        return repositoryItem;
      }

      public Iterator iterator() {
        return toList().iterator();
      }

      public int size() {
        return 1;
      }

      public Object[] toArray() {
        return new Object[] { repositoryItem };
      }

      public List toList() {
        List list = new ArrayList();
        list.add(repositoryItem);
        return list;
      }

      public boolean isEmpty() {
        return false;
      }};
  }

  /**
   * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter# fetchDeferredChildren(java.lang.Object, org.eclipse.ui.progress.IElementCollector,
   *      org.eclipse.core.runtime.IProgressMonitor)
   */
  public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor) {
    IGalroToSite[] sites = getChildren();
    // All children are added to the collector in one batch, not streamed one by one.
    collector.add(sites, monitor);
  }

  /**
   * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter#getRule(java.lang.Object)
   */
  public ISchedulingRule getRule(Object object) {
    // Keyed by label text only, so two items with the same label, such as two folders named trunk,
    // conflict and have their fetch jobs run one after the other.
    return new SubversionSchedulingRule(getText());
  }

  /**
   * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter#isContainer()
   */
  public boolean isContainer() {
    // Only folders count as containers; files and any other wrapped objects do not.
    if (repositoryItem instanceof ISVNRemoteFolder) {
      return true;
    }
    else {
      return false;
    }
  }
  
  public IPropertyDescriptor[] getPropertyDescriptors() {
      return customDescriptors.toArray(new IPropertyDescriptor[customDescriptors.size()]);
  }
   
  /**
   * Unknown keys, and wrapped objects that are not remote resources, give an empty string rather
   * than null.
   */
  public Object getPropertyValue(Object propKey) {
    if (repositoryItem instanceof ISVNRemoteResource) {
      ISVNRemoteResource resource = (ISVNRemoteResource) repositoryItem;
      if (P_ID_AUTHOR.equals(propKey)) {
        return resource.getAuthor();
      } else if (P_ID_DATE.equals(propKey)) {
        return resource.getDate();
      } else if (P_ID_NAME.equals(propKey)) {
        return resource.getName();
      } else if (P_ID_REVISION.equals(propKey)) {
        // The revision is returned as text.
        return resource.getLastChangedRevision().toString();
      } else if (P_ID_URL.equals(propKey)) {
        // Comes from the site URL set in the constructor, not from the resource itself.
        return getSiteUrl();
      }    
    }
    return ""; //$NON-NLS-1$
  }

}
