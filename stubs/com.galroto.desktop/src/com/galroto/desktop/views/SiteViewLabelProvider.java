/*
 * Stand-in for the GalroTo Desktop's site labels: a site's own text and image; other elements,
 * such as the pending placeholder, by their workbench adapter.
 */
package com.galroto.desktop.views;

import com.galroto.desktop.IGalroToSite;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class SiteViewLabelProvider extends LabelProvider {
  public String getText(Object element) {
    if (element instanceof IGalroToSite) {
      return ((IGalroToSite) element).getText();
    }
    IWorkbenchAdapter adapter = Adapters.adapt(element, IWorkbenchAdapter.class);
    return adapter == null ? String.valueOf(element) : adapter.getLabel(element);
  }

  public Image getImage(Object element) {
    return element instanceof IGalroToSite ? ((IGalroToSite) element).getImage() : null;
  }
}
