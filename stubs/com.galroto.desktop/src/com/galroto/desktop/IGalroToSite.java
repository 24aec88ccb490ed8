/*
 * Stand-in for the GalroTo Desktop's site: a node of the Sites view.
 */
package com.galroto.desktop;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.graphics.Image;

public interface IGalroToSite {
  String getText();

  Image getImage();

  String getSiteUrl();

  IGalroToSite getParent();

  IGalroToSite[] getChildren();

  boolean hasChildren();

  /** Forgets the cached children, so that the next getChildren reads them again. */
  void refresh();

  void doubleClick(StructuredViewer viewer);
}
