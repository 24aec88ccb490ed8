/*
 * Lists, adds and discards Subversion repository sites for the Desktop's Sites view. getSites
 * rebuilds the site list on each call from the stored preference nodes, resolving each stored URL
 * through Subclipse. newSite checks a typed URL and writes a new node, and discardLocation
 * discards the matching sites and then refreshes the view. Both getSites and newSite build their
 * sites through createSite, so a site carries its node, URL, label and repository location. The
 * constructor registers a RepositoryListener with Subclipse's RepositoryManager, passing this
 * provider, while the label and content providers live in static fields shared by all instances.
 */
package com.galroto.subversion;

import com.galroto.desktop.IGalroToSite;
import com.galroto.desktop.ISiteProvider;
import com.galroto.desktop.views.GalroToSiteView;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;
import org.tigris.subversion.subclipse.core.ISVNRepositoryLocation;
import org.tigris.subversion.subclipse.core.SVNException;
import org.tigris.subversion.subclipse.core.SVNProviderPlugin;
import org.tigris.subversion.subclipse.ui.repository.RemoteContentProvider;
import org.tigris.subversion.subclipse.ui.repository.RepositoryManager;

/**
 * The Desktop's site provider for Subversion: one site for each node stored under
 * SubversionRepositorySite.getParentPreferences(), holding its URL and label.
 */
public class SubversionSiteProvider implements ISiteProvider {
  /**
   * Keys under which each site node stores its repository URL and its display label.
   */
  public static final String URL = "url"; //$NON-NLS-1$
  public static final String LABEL = "label"; //$NON-NLS-1$
  /**
   * Created lazily on first request under the class lock; the content provider, by contrast, is
   * created when the class loads.
   */
  private static WorkbenchLabelProvider workbenchLabelProvider;
  private static RemoteContentProvider remoteContentProvider = new RemoteContentProvider();

  public SubversionSiteProvider() {
    RepositoryManager.addRepositoryListener(new RepositoryListener(this));
  }

  public static synchronized WorkbenchLabelProvider getWorkbenchLabelProvider() {
    if (workbenchLabelProvider == null) {
      workbenchLabelProvider = new WorkbenchLabelProvider();
    }
    return workbenchLabelProvider;
  }

  public static RemoteContentProvider getRemoteContentProvider() {
    return remoteContentProvider;
  }

  public String getName() {
    return Messages.SubversionSiteProvider_galroToSvnRepository;
  }

  /**
   * New site objects are built on every call, so callers never share instances between calls. A
   * node whose URL Subclipse rejects is reported and skipped while the other nodes are still
   * listed; a backing-store failure is reported and whatever was built so far is returned,
   * possibly an empty array.
   */
  public IGalroToSite[] getSites() {
    List<IGalroToSite> sites = new ArrayList<IGalroToSite>();
    try {
      Preferences parent = SubversionRepositorySite.getParentPreferences();
      for (String name : parent.childrenNames()) {
        Preferences node = parent.node(name);
        try {
          sites.add(createSite(node, SVNProviderPlugin.getRepository(node.get(URL, "")))); //$NON-NLS-1$
        } catch (SVNException e) {
          Activator.handleError(e);
        }
      }
    } catch (BackingStoreException e) {
      Activator.handleError(e);
    }
    return sites.toArray(new IGalroToSite[sites.size()]);
  }

  /**
   * Asks for a URL and stores a site for it. A URL that is not Subversion's is refused; one that
   * cannot be reached is kept only if the user says so.
   */
  public IGalroToSite newSite(Shell shell) {
    String title = Messages.SubversionSiteProvider_galroToSvnRepository;
    InputDialog dialog = new InputDialog(shell, title, Messages.SubversionSiteProvider_newSite, "", null); //$NON-NLS-1$
    if (dialog.open() != Window.OK) {
      return null;
    }
    String url = dialog.getValue().trim();
    ISVNRepositoryLocation location;
    try {
      // An SVNException here means the text is not accepted as a repository URL, so an error is
      // shown and nothing is stored.
      location = SVNProviderPlugin.getRepository(url);
    } catch (SVNException e) {
      MessageDialog.openError(shell, title, NLS.bind(Messages.SubversionSiteProvider_invalidUrl, url));
      return null;
    }
    try {
      // Reaching the server is tested separately; if that fails the user decides, and answering no
      // leaves the preferences untouched.
      location.validateConnection();
    } catch (SVNException e) {
      String message = NLS.bind(Messages.SubversionSiteProvider_errorValidating, url, e.getMessage());
      if (!MessageDialog.openQuestion(shell, Messages.SubversionSiteProvider_unableToValidate,
          message + "\n\n" + Messages.SubversionSiteProvider_keepAnyway)) { //$NON-NLS-1$
        return null;
      }
    }
    try {
      // The node name is the URL-encoded URL, so its slashes are not read as nested node paths:
      // a/b/c becomes a%2Fb%2Fc, and the same URL always maps to the same node.
      Preferences node = SubversionRepositorySite.getParentPreferences()
          .node(URLEncoder.encode(location.getUrl(), StandardCharsets.UTF_8));
      node.put(URL, location.getUrl());
      // The label is the text after the last slash, so a/b/trunk gives trunk, a URL with no slash
      // gives the whole URL, and one ending in a slash gives an empty label.
      node.put(LABEL, location.getUrl().substring(location.getUrl().lastIndexOf('/') + 1));
      // The node is written to the backing store before the site is returned; a failure here is
      // reported and no site is returned.
      node.flush();
      return createSite(node, location);
    } catch (BackingStoreException e) {
      MessageDialog.openError(shell, Messages.SubversionSiteProvider_serverException,
          NLS.bind(Messages.SubversionSiteProvider_unableToCreate, url, e.getMessage()));
      return null;
    }
  }

  /**
   * Discards every stored site of the URL and redraws the Sites view.
   */
  public void discardLocation(String url) {
    // Sites match by exact string equality. The cast holds because getSites only builds
    // SubversionRepositorySite objects, and discard acts on the stored node behind each fresh
    // site.
    for (IGalroToSite site : getSites()) {
      if (url.equals(site.getSiteUrl())) {
        ((SubversionRepositorySite) site).discard();
      }
    }
    // The refresh is posted to the UI thread, so this method can be called from any thread and
    // returns before the view redraws; the null check covers a closed view.
    Display.getDefault().asyncExec(() -> {
      GalroToSiteView view = GalroToSiteView.getView();
      if (view != null) {
        view.refresh(null);
      }
    });
  }

  /**
   * The label is read back from the node rather than derived from the URL, so a site shows
   * whatever label its node stores.
   */
  private SubversionRepositorySite createSite(Preferences node, ISVNRepositoryLocation location) {
    SubversionRepositorySite site = new SubversionRepositorySite();
    site.setNode(node);
    site.setSiteUrl(location.getUrl());
    site.setText(node.get(LABEL, "")); //$NON-NLS-1$
    site.setRepositoryLocation(location);
    return site;
  }
}
