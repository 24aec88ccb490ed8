/*
 * Runs inside a started workbench and checks the plug-in's activator. It checks that the bundle is
 * active with instance preferences under its bundle name, and that the artifact commit utility
 * provider is cached. It also checks that the provider reads artifacts from an in-memory server
 * model holding one project, one tracker, one artifact and one commit, found by server URL,
 * project id and tracker id.
 */
package com.galroto.subversion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.galroto.ee.SourceForgeSite;
import com.galroto.subversion.merge.changeset.IArtifactCommitUtil;
import com.galroto.subversion.merge.changeset.IArtifactCommitUtilProvider;

import java.util.Map;
import java.util.Set;

import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.osgi.framework.Bundle;

public class ActivatorTest {
  @Test
  public void workbenchStartsThePluginWithPreferencesUnderItsBundleName() {
    assertNotNull(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
    Activator activator = Activator.getDefault();
    assertEquals(Bundle.ACTIVE, activator.getBundle().getState());
    assertEquals("/instance/com.galroto.subversion", activator.getInstancePreferences().absolutePath());
  }

  @Test
  public void artifactCommitUtilProviderIsTeamForgesContributionAndIsCached() throws Exception {
    IArtifactCommitUtilProvider provider = Activator.getArtifactCommitUtilProvider();
    // assertSame shows that a second call returns the cached object instead of a new provider.
    assertSame(provider, Activator.getArtifactCommitUtilProvider());

    SourceForgeSite server = new SourceForgeSite("https://teamforge.test", "TeamForge");
    server.addProject("proj1", "Project").getTrackers().addTracker("tracker1", "Bugs")
        .addArtifact("artf1", "Crash on save", Map.of()).addCommit("file:///repo", "12");
    IArtifactCommitUtil util = provider.getArtifactCommitUtil("https://teamforge.test", "proj1", "tracker1");
    // initialize runs before any query on the utility.
    util.initialize();
    assertArrayEquals(new String[] { "artf1" }, util.getArtifactIds());
    assertEquals("Crash on save", util.getArtifactTitle("artf1"));
    // Commits come back as a map from repository URL to a set of revisions, here one URL with
    // revision 12.
    assertEquals(Map.of("file:///repo", Set.of("12")), util.getTrackerTaskCommits("artf1"));
    server.discard();
  }
}
