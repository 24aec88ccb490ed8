/*
 * Stand-in for the GalroTo Desktop's site order: containers first, then by label.
 */
package com.galroto.desktop.views;

import com.galroto.desktop.IGalroToSite;

import org.eclipse.jface.viewers.ViewerSorter;

public class SiteViewSorter extends ViewerSorter {
  public int category(Object element) {
    return element instanceof IGalroToSite && ((IGalroToSite) element).hasChildren() ? 0 : 1;
  }
}
