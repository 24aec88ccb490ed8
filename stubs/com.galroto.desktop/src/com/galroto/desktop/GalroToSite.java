/*
 * Stand-in for the GalroTo Desktop's base site: label, image, URL, parent, and children cached
 * from getChildSites until refresh; adapts to the workbench and Properties view interfaces.
 */
package com.galroto.desktop;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

public abstract class GalroToSite implements IGalroToSite, IWorkbenchAdapter, IPropertySource, IAdaptable {
  protected Image image;
  private String text;
  private String siteUrl;
  private IGalroToSite parent;
  private IGalroToSite[] children;

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public Image getImage() {
    return image;
  }

  public String getSiteUrl() {
    return siteUrl;
  }

  public void setSiteUrl(String siteUrl) {
    this.siteUrl = siteUrl;
  }

  public IGalroToSite getParent() {
    return parent;
  }

  public void setParent(IGalroToSite parent) {
    this.parent = parent;
  }

  public synchronized IGalroToSite[] getChildren() {
    if (children == null) {
      children = getChildSites();
    }
    return children;
  }

  protected IGalroToSite[] getChildSites() {
    return new IGalroToSite[0];
  }

  public boolean hasChildren() {
    return getChildren().length > 0;
  }

  public synchronized void refresh() {
    if (children != null) {
      for (IGalroToSite child : children) {
        child.refresh();
      }
    }
    children = null;
  }

  /** Opens or closes the double-clicked node. */
  public void doubleClick(StructuredViewer viewer) {
    Object element = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
    if (viewer instanceof TreeViewer && element != null) {
      TreeViewer tree = (TreeViewer) viewer;
      tree.setExpandedState(element, !tree.getExpandedState(element));
    }
  }

  public Object[] getChildren(Object o) {
    return getChildren();
  }

  public ImageDescriptor getImageDescriptor(Object object) {
    Image image = getImage();
    return image == null ? null : ImageDescriptor.createFromImage(image);
  }

  public String getLabel(Object o) {
    return getText();
  }

  public Object getParent(Object o) {
    return parent;
  }

  public Object getEditableValue() {
    return this;
  }

  public IPropertyDescriptor[] getPropertyDescriptors() {
    return new IPropertyDescriptor[0];
  }

  public Object getPropertyValue(Object id) {
    return null;
  }

  public boolean isPropertySet(Object id) {
    return false;
  }

  public void resetPropertyValue(Object id) {
    // sites have no editable properties
  }

  public void setPropertyValue(Object id, Object value) {
    // sites have no editable properties
  }

  public <T> T getAdapter(Class<T> adapter) {
    if (adapter.isInstance(this)) {
      return adapter.cast(this);
    }
    return Platform.getAdapterManager().getAdapter(this, adapter);
  }

  public String toString() {
    return getText();
  }
}
