/*
 * Contract for a Slack profile form: build controls, expose them, report completeness, and produce
 * a profile from the entered values.
 */
package com.renritor.data.transfer.ui.slack;

import com.renritor.data.transfer.slack.profile.SlackProfile;

import org.eclipse.swt.widgets.Composite;

interface SlackProfileConfigurationPart {
    Composite createControl(Composite parent);

    Composite getControl();

    boolean isComplete();

    SlackProfile createProfile();
}
