/*
 * Holds the plug-in's translatable UI strings. The static block hands this class to
 * NLS.initializeMessages, which fills each public static String field by matching its exact name
 * against a key in the properties bundle named by BUNDLE_NAME. The field prefixes show which class
 * reads each string; SubversionRepositoryItem, for example, reads its five property labels while
 * its own static fields are set up.
 */
package com.galroto.subversion;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
  /**
   * Base name of the properties bundle, resolved as messages.properties in this package, with
   * locale-suffixed variants chosen by NLS.
   */
  private static final String BUNDLE_NAME = "com.galroto.subversion.messages"; //$NON-NLS-1$

  /**
   * Fields must stay public, static and non-final so NLS can assign them by reflection. Renaming a
   * field without renaming its key in the properties file breaks the match.
   */
  public static String ExportMergeOutputWizardAttachmentPage_attachmentDescription;
  public static String ExportMergeOutputWizardAttachmentPage_matchingTasks;
  public static String ExportMergeOutputWizardAttachmentPage_message;
  public static String ExportMergeOutputWizardAttachmentPage_selectTask;
  public static String ExportMergeOutputWizardFilePage_browse;
  public static String ExportMergeOutputWizardFilePage_invalidUrl;
  public static String ExportMergeOutputWizardFilePage_message;
  public static String ExportMergeOutputWizardFilePage_saveAs;
  public static String ExportMergeOutputWizardFilePage_toFile;
  public static String ExportMergeOutputWizardMainPage_attach;
  public static String ExportMergeOutputWizardMainPage_clipboard;
  public static String ExportMergeOutputWizardMainPage_fileSystem;
  public static String ExportMergeOutputWizardMainPage_message;
  public static String ExportMergeOutputWizardMainPage_newTask;
  public static String ExportMergeOutputWizardNewTaskPage_message;
  public static String ExportMergeOutputWizard_select;
  public static String ExportMergeOutputWizard_selectRepository;
  public static String ExportMergeOutputWizard_title;
  /**
   * These five labels are copied into SubversionRepositoryItem's static P_* fields when that class
   * loads. Changing a field here at run time does not update those copies.
   */
  public static String SubversionRepositoryItem_author;
  public static String SubversionRepositoryItem_date;
  public static String SubversionRepositoryItem_name;
  public static String SubversionRepositoryItem_revision;
  public static String SubversionRepositoryItem_url;
  public static String SubversionRepositorySite_svnSites;
  public static String SubversionSiteProvider_galroToSvnRepository;
  public static String SubversionSiteProvider_errorValidating;
  public static String SubversionSiteProvider_invalidUrl;
  public static String SubversionSiteProvider_keepAnyway;
  public static String SubversionSiteProvider_newSite;
  public static String SubversionSiteProvider_serverException;
  public static String SubversionSiteProvider_unableToCreate;
  public static String SubversionSiteProvider_unableToValidate;
  public static String TaskSelectionDialog_clear;
  public static String TaskSelectionDialog_selectTask;
  public static String TaskSelectionDialog_selectTasks;
  public static String TaskSelectionDialog_status;
  public static String TaskSelectionDialog_summary;
  public static String TaskSelectionDialog_task;
  public static String TaskSelectionDialog_wildcards;
  /**
   * New strings go in as new fields with matching keys; field order here does not matter to NLS.
   */
  public static String TeamForgeArtifactSelectionDialog_selectArtifacts;
  public static String TeamForgeArtifactSelectionDialog_addQuery;
  public static String TeamForgeArtifactSelectionDialog_selectFromMylyn;

  
  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * No instances are made; all access is through the static fields.
   */
  private Messages() {
  }
}
