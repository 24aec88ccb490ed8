/*
 * Lets the Eclipse adapter mechanism turn this plug-in's tree nodes into Subclipse types. A
 * SubversionRepositorySite adapts to its repository location, and a SubversionRepositoryItem
 * adapts to its wrapped object when that object is of the requested remote resource, file or
 * folder type. getAdapterList advertises the same four types, and getAdapter returns null for any
 * other object or requested type.
 */
package com.galroto.subversion;

import org.eclipse.core.runtime.IAdapterFactory;
import org.tigris.subversion.subclipse.core.ISVNRemoteFile;
import org.tigris.subversion.subclipse.core.ISVNRemoteFolder;
import org.tigris.subversion.subclipse.core.ISVNRemoteResource;
import org.tigris.subversion.subclipse.core.ISVNRepositoryLocation;

/**
 * SubversionAdapterFactory is a factory for adapting contributed objects to Subversion elements
 */
public class SubversionAdapterFactory implements IAdapterFactory {
  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object, java.lang.Class)
   */
  public Object getAdapter(Object adaptableObject, Class adapterType) {
    // Classes are compared by identity, so only the four exact listed types match; a request for a
    // subtype or supertype falls through to null.
    if (ISVNRepositoryLocation.class == adapterType) {
      if (adaptableObject instanceof SubversionRepositorySite) {
        // Returns whatever location was set on the site, which is null if setRepositoryLocation
        // was never called.
        return ((SubversionRepositorySite) adaptableObject).getRepositoryLocation();
      }
    } else if (ISVNRemoteResource.class == adapterType) {
      // Files and folders both pass this check. A folder item asked for ISVNRemoteFile fails at
      // the next branch's test and yields null.
      if (adaptableObject instanceof SubversionRepositoryItem
          && ((SubversionRepositoryItem) adaptableObject).getRepositoryItem() instanceof ISVNRemoteResource) {
        return ((SubversionRepositoryItem) adaptableObject).getRepositoryItem();
      }
    } else if (ISVNRemoteFile.class == adapterType) {
      if (adaptableObject instanceof SubversionRepositoryItem
          && ((SubversionRepositoryItem) adaptableObject).getRepositoryItem() instanceof ISVNRemoteFile) {
        return ((SubversionRepositoryItem) adaptableObject).getRepositoryItem();
      }
    } else if (ISVNRemoteFolder.class == adapterType) {
      if (adaptableObject instanceof SubversionRepositoryItem
          && ((SubversionRepositoryItem) adaptableObject).getRepositoryItem() instanceof ISVNRemoteFolder) {
        return ((SubversionRepositoryItem) adaptableObject).getRepositoryItem();
      }
    }
    // Null signals that the object cannot be adapted to the requested type.
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
   */
  public Class[] getAdapterList() {
    // Must list the same types that getAdapter handles.
    return new Class[] { ISVNRepositoryLocation.class, ISVNRemoteResource.class, ISVNRemoteFile.class,
        ISVNRemoteFolder.class };
  }

}
