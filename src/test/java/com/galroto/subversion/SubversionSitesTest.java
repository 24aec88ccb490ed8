/*
 * Checks, inside a running workbench, that a Subversion repository stored as a site shows in the
 * Sites view's tree, expands into folders and files, and follows view actions and changes made in
 * the repository. The class setup builds one local repository with the svnadmin and svn commands,
 * and every test shares it. Before each test a site node is stored under the parent preferences,
 * the view is shown and its tree reread. After each test the whole parent node is removed and
 * editors are closed. The helpers find tree items by their label path, expanding and pumping UI
 * events until the items appear.
 */
package com.galroto.subversion;

import static com.galroto.subversion.UiTestSupport.find;
import static com.galroto.subversion.UiTestSupport.press;
import static com.galroto.subversion.UiTestSupport.run;
import static com.galroto.subversion.UiTestSupport.waitUntil;
import static com.galroto.subversion.UiTestSupport.whenDialogOpens;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galroto.desktop.views.GalroToSiteView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.service.prefs.Preferences;
import org.tigris.subversion.subclipse.core.ISVNRemoteFile;
import org.tigris.subversion.subclipse.core.ISVNRemoteFolder;
import org.tigris.subversion.subclipse.core.ISVNRemoteResource;
import org.tigris.subversion.subclipse.core.ISVNRepositoryLocation;
import org.tigris.subversion.subclipse.ui.repository.RepositoryManager;

public class SubversionSitesTest {
  private static String url;
  private IWorkbenchPage page;
  private TreeViewer viewer;

  @BeforeClass
  public static void createRepository() throws Exception {
    // The repository goes in the repo subfolder, and readme.txt is written beside it, outside the
    // repository, so that it can be imported.
    File dir = Files.createTempDirectory("svn").toFile();
    run("svnadmin", "create", dir + "/repo");
    url = "file://" + dir + "/repo";
    // Each svn command below is one commit: revision 1 makes trunk and branches, 2 imports
    // readme.txt as bob, and 3 imports notes.txt. propertiesOfAnItemComeFromTheRepository expects
    // revision 2 and author bob for that reason.
    run("svn", "mkdir", "-m", "Layout", "--username", "alice", url + "/trunk", url + "/branches");
    Files.writeString(new File(dir, "readme.txt").toPath(), "Hello from the repository\n");
    run("svn", "import", "-m", "Readme", "--username", "bob", dir + "/readme.txt", url + "/trunk/readme.txt");
    // url is static and the repository is never recreated, so a change one test makes, such as
    // moved.txt from remoteChanges..., is still there for tests that run after it.
    run("svn", "import", "-m", "Notes", dir + "/readme.txt", url + "/branches/notes.txt");
  }

  @Before
  public void storeSiteAndShowView() throws Exception {
    // The label stored here is the root text that item() looks for, and this one node is why
    // siteCountAfterNewSite counts from 1.
    Preferences node = SubversionRepositorySite.getParentPreferences().node("test");
    node.put("url", url);
    node.put("label", "Test repository");
    page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    // showView may return a view already open from an earlier test, so the refresh makes its tree
    // reread the sites now that the node is stored.
    viewer = ((GalroToSiteView) page.showView(GalroToSiteView.ID)).getTreeViewer();
    viewer.refresh();
  }

  @After
  public void removeSites() throws Exception {
    // This removes the whole parent node, not just "test", so sites stored by the New Site tests
    // don't carry over into later counts.
    SubversionRepositorySite.getParentPreferences().removeNode();
    // false closes editors without asking to save, such as the one opened by the double-click
    // test.
    page.closeAllEditors(false);
  }

  /** The tree item at the labels' path, expanding each parent until its children are shown. */
  private TreeItem item(String... path) {
    // A one-element array lets the lambda hand its result out, since a local variable it captures
    // can't be reassigned.
    TreeItem[] found = { null };
    waitUntil(() -> {
      // Each attempt walks the path again from the roots, so items met on an earlier attempt are
      // not reused.
      found[0] = null;
      for (String label : path) {
        // Children of a newly expanded item may only arrive on a later pass. child() then gives
        // null, the lambda returns false, and waitUntil pumps events and tries again.
        if (found[0] != null && !found[0].getExpanded()) {
          // setExpandedState takes the model element, not the TreeItem, hence getData().
          viewer.setExpandedState(found[0].getData(), true);
        }
        if ((found[0] = child(found[0], label)) == null) {
          return false;
        }
      }
      return true;
    });
    return found[0];
  }

  private TreeItem child(TreeItem parent, String label) {
    // A null parent means the tree's top-level items. When labels repeat, the first match wins.
    for (TreeItem each : parent == null ? viewer.getTree().getItems() : parent.getItems()) {
      if (label.equals(each.getText())) {
        return each;
      }
    }
    return null;
  }

  private SubversionRepositoryItem data(String... path) {
    // The cast holds only below a site root. The root label alone gives a
    // SubversionRepositorySite, and this cast would throw.
    return (SubversionRepositoryItem) item(path).getData();
  }

  private ISVNRemoteResource remote(String... path) {
    return (ISVNRemoteResource) data(path).getRepositoryItem();
  }

  private void runViewAction(String id) {
    // The action is looked up by the id set on it in the view's tool bar. It runs on this thread,
    // so any dialog it opens blocks here until answered.
    GalroToSiteView view = (GalroToSiteView) page.findView(GalroToSiteView.ID);
    ((ActionContributionItem) view.getViewSite().getActionBars().getToolBarManager().find(id)).getAction().run();
  }

  @Test
  public void storedSiteExpandsIntoFoldersAndFilesWithLabelsAndIcons() {
    TreeItem site = item("Test repository");
    assertTrue(site.getData() instanceof SubversionRepositorySite);
    TreeItem trunk = item("Test repository", "trunk");
    // Both children are folders, so the expected order is by label: branches before trunk.
    waitUntil(() -> site.getItemCount() == 2);
    assertEquals("branches", site.getItem(0).getText());
    assertNotNull(trunk.getImage());
    TreeItem readme = item("Test repository", "trunk", "readme.txt");
    assertNotNull(readme.getImage());
    assertFalse(((SubversionRepositoryItem) readme.getData()).isContainer());
    // The item's scheduling rule is expected to carry the folder's name as its text; null is
    // passed as the job argument.
    assertEquals("trunk", ((SubversionSchedulingRule) data("Test repository", "trunk").getRule(null)).getText());
  }

  @Test
  public void schedulingRulesConflictAndContainOnlyWithEqualText() {
    SubversionSchedulingRule rule = new SubversionSchedulingRule("trunk");
    assertTrue(rule.isConflicting(new SubversionSchedulingRule("trunk")));
    assertTrue(rule.contains(new SubversionSchedulingRule("trunk")));
    assertFalse(rule.isConflicting(new SubversionSchedulingRule("branches")));
    assertFalse(rule.contains(ResourcesPlugin.getWorkspace().getRoot()));
  }

  @Test
  public void newSiteActionStoresAndShowsAReachableUrl() {
    // The answer is scheduled before the action runs, because the action's dialog blocks until a
    // timer set up here fills it and presses OK.
    whenDialogOpens(shell -> {
      find(shell, Text.class).get(0).setText(url + "/trunk");
      press(shell, "OK");
    });
    runViewAction(GalroToSiteView.NEW_SITE);
    Preferences node = SubversionRepositorySite.getParentPreferences().node(java.net.URLEncoder.encode(url + "/trunk", java.nio.charset.StandardCharsets.UTF_8));
    assertEquals(url + "/trunk", node.get("url", null));
    assertEquals("trunk", node.get("label", null));
    // The new site is expected at the root under the label "trunk", the last path segment, with
    // readme.txt beneath it.
    item("trunk", "readme.txt");
  }

  private int siteCountAfterNewSite(String typed, String... answers) throws Exception {
    whenDialogOpens(shell -> {
      find(shell, Text.class).get(0).setText(typed);
      press(shell, "OK");
      // Each answer is registered only after OK is pressed, so the input dialog is already in its
      // shell snapshot and the answer goes to the dialog that follows.
      for (String answer : answers) {
        whenDialogOpens(dialog -> press(dialog, answer));
      }
    });
    runViewAction(GalroToSiteView.NEW_SITE);
    // The count includes the fixture's "test" node, so 1 means nothing new was stored.
    return SubversionRepositorySite.getParentPreferences().childrenNames().length;
  }

  @Test
  public void newSiteRefusesAnInvalidUrlAndKeepsAnUnreachableOneOnlyWhenAsked() throws Exception {
    // Trace: an invalid URL gets an error dialog closed with OK, and nothing is stored (1). An
    // unreachable URL answered No is dropped (1), and answered Yes is kept (2).
    assertEquals(1, siteCountAfterNewSite("not a url", "OK"));
    assertEquals(1, siteCountAfterNewSite("file:///no/such/repository", "No"));
    assertEquals(2, siteCountAfterNewSite("file:///no/such/repository", "Yes"));
  }

  @Test
  public void propertiesOfAnItemComeFromTheRepository() {
    SubversionRepositoryItem readme = data("Test repository", "trunk", "readme.txt");
    assertEquals("bob", readme.getPropertyValue(SubversionRepositoryItem.P_ID_AUTHOR));
    assertNotNull(readme.getPropertyValue(SubversionRepositoryItem.P_ID_DATE));
    assertEquals("readme.txt", readme.getPropertyValue(SubversionRepositoryItem.P_ID_NAME));
    // Revision 2 is the fixture's import of readme.txt.
    assertEquals("2", readme.getPropertyValue(SubversionRepositoryItem.P_ID_REVISION));
    assertEquals(url + "/trunk/readme.txt", readme.getPropertyValue(SubversionRepositoryItem.P_ID_URL));
    // Five descriptors, matching the author, date, name, revision and URL values read above.
    assertEquals(5, readme.getPropertyDescriptors().length);
    // An item built from a plain string rather than a remote resource is expected to give ""
    // rather than null.
    assertEquals("", new SubversionRepositoryItem("not remote").getPropertyValue(SubversionRepositoryItem.P_ID_AUTHOR));
  }

  @Test
  public void doubleClickOnAFileOpensItsContent() {
    SubversionRepositoryItem readme = data("Test repository", "trunk", "readme.txt");
    // The selection is set first, as a real double-click would leave it, before the item's handler
    // is called.
    viewer.setSelection(new StructuredSelection(readme));
    readme.doubleClick(viewer);
    IEditorPart editor = page.getActiveEditor();
    assertEquals("readme.txt", editor.getEditorInput().getName());
    // The text comes from the editor's StyledText adapter if it has one. Otherwise it comes from
    // the first StyledText in the editor's shell. The trailing newline is the one written by
    // createRepository.
    assertEquals("Hello from the repository\n", editor.getAdapter(StyledText.class) == null
        ? find(((org.eclipse.ui.part.EditorPart) editor).getSite().getShell(), StyledText.class).get(0).getText()
        : editor.getAdapter(StyledText.class).getText());
  }

  @Test
  public void sitesAndItemsAdaptToSubclipseTypes() {
    SubversionRepositorySite site = (SubversionRepositorySite) item("Test repository").getData();
    SubversionRepositoryItem trunk = data("Test repository", "trunk");
    SubversionRepositoryItem readme = data("Test repository", "trunk", "readme.txt");
    // assertSame requires the adapter manager to return the very objects the site and item hold,
    // not equal copies.
    assertSame(site.getRepositoryLocation(), Platform.getAdapterManager().getAdapter(site, ISVNRepositoryLocation.class));
    assertSame(trunk.getRepositoryItem(), Platform.getAdapterManager().getAdapter(trunk, ISVNRemoteFolder.class));
    assertSame(trunk.getRepositoryItem(), Platform.getAdapterManager().getAdapter(trunk, ISVNRemoteResource.class));
    // trunk is a folder, so it is expected to adapt to folder and resource but not to file.
    assertNull(Platform.getAdapterManager().getAdapter(trunk, ISVNRemoteFile.class));
    assertSame(readme.getRepositoryItem(), Platform.getAdapterManager().getAdapter(readme, ISVNRemoteFile.class));
  }

  @Test
  public void remoteChangesShowInTheExpandedSiteAndARemovedRepositoryDiscardsItsSite() throws Exception {
    ISVNRemoteResource readme = remote("Test repository", "trunk", "readme.txt");
    // notes.txt is the only file in branches, so its parent is the branches folder.
    ISVNRemoteFolder branches = remote("Test repository", "branches", "notes.txt").getParent();
    // readme's parent is trunk, and trunk's parent is the repository root, so this makes /tags.
    // The site is not refreshed here, and item() waits until tags shows.
    RepositoryManager.createRemoteFolder(readme.getParent().getParent(), "tags", "Tags");
    item("Test repository", "tags");
    // The copy lands as branches/readme.txt and is then moved to trunk/moved.txt. That leaves
    // branches with only notes.txt, which the wait on one child checks.
    RepositoryManager.copyRemoteResource(readme, branches, "Copy");
    RepositoryManager.moveRemoteResource(remote("Test repository", "branches", "readme.txt"), readme.getParent(), "moved.txt", "Move");
    item("Test repository", "trunk", "moved.txt");
    waitUntil(() -> item("Test repository", "branches").getItemCount() == 1);
    TreeItem site = item("Test repository");
    RepositoryManager.deleteRemoteResource(remote("Test repository", "tags"), "Delete");
    waitUntil(() -> site.getItemCount() == 2);

    // Removing the repository location itself, not the site, is expected to delete the stored node
    // too.
    RepositoryManager.removeRepository(((SubversionRepositorySite) site.getData()).getRepositoryLocation());
    assertArrayEquals(new String[0], SubversionRepositorySite.getParentPreferences().childrenNames());
  }

  @Test
  public void removeSiteDiscardsTheSelectedSiteAndItsNode() throws Exception {
    viewer.setSelection(new StructuredSelection(item("Test repository").getData()));
    runViewAction(GalroToSiteView.REMOVE_SITE);
    assertArrayEquals(new String[0], SubversionRepositorySite.getParentPreferences().childrenNames());
    assertEquals(0, viewer.getTree().getItemCount());
    // A site created without any stored node has nothing to discard and is expected to return
    // false.
    assertFalse(new SubversionRepositorySite().discard());
  }
}
