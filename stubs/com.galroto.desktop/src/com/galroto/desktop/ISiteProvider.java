/*
 * Stand-in for the GalroTo Desktop's site provider interface, as the Sites view calls it.
 */
package com.galroto.desktop;

import org.eclipse.swt.widgets.Shell;

public interface ISiteProvider {
  /** The kind of site offered by New Site. */
  String getName();

  /** The root sites this provider shows in the Sites view. */
  IGalroToSite[] getSites();

  /** Asks the user for a new site and stores it; null when nothing was created. */
  IGalroToSite newSite(Shell shell);
}
