package com.galroto.subversion;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * SubversionSchedulingRule is used to obey the org.eclipse.ui.progress.IDeferredWorkbenchAdapter API rules
 */
public class SubversionSchedulingRule implements ISchedulingRule {
  /**
   * Identifies the node being fetched; rules with equal text conflict.
   */
  private String text;

  /**
   * Constructs a SubversionSchedulingRule
   * 
   * @param text
   */
  public SubversionSchedulingRule(String text) {
    this.text = text;
  }

  /**
   * @see org.eclipse.core.runtime.jobs.ISchedulingRule# contains(org.eclipse.core.runtime.jobs.ISchedulingRule)
   */
  public boolean contains(ISchedulingRule rule) {
    // A rule contains exactly the rules it conflicts with, so nesting works only between rules
    // with equal text.
    return isConflicting(rule);
  }

  /**
   * @see org.eclipse.core.runtime.jobs.ISchedulingRule# isConflicting(org.eclipse.core.runtime.jobs.ISchedulingRule)
   */
  public boolean isConflicting(ISchedulingRule rule) {
    // Never conflicts with rules of any other type, so only fetches from this plug-in wait on each
    // other.
    if (rule instanceof SubversionSchedulingRule) return ((SubversionSchedulingRule) rule).getText().equals(text);
    return false;
  }

  /**
   * @return Returns the text.
   */
  public String getText() {
    return text;
  }
}
