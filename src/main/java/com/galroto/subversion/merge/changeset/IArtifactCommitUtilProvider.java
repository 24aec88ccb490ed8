/*
 * Supplies an IArtifactCommitUtil for a given task server URL, project and tracker.
 */
package com.galroto.subversion.merge.changeset;

/**
 * Callback */
public interface IArtifactCommitUtilProvider {
	IArtifactCommitUtil getArtifactCommitUtil(String taskServerUrl, String projectId,
			String trackerId);
}
