/*
 * Checks that SendMailEventProcessorConfigurator writes back from saveSettings exactly the map it
 * got in loadSettings, and that isComplete follows the recipient field and the send-on-success
 * checkbox. It also checks that isApplicable turns down clipboard output.
 */
package com.renritor.data.transfer.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renritor.data.transfer.mail.SMTPAuthentication;
import com.renritor.data.transfer.mail.SMTPProfile;
import com.renritor.data.transfer.mail.SMTPProfileManager;
import com.renritor.data.transfer.ui.internal.DTEEMessages;
import com.renritor.data.transfer.ui.processor.config.SendMailEventProcessorConfigurator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.tools.transfer.stream.StreamConsumerSettings;
import org.junit.jupiter.api.Test;

class SendMailEventProcessorConfiguratorTest extends MailTestSupport {

    @Test
    void settingsRoundTripAndCompleteness() throws Exception {
        // Two profiles are stored so the round trip shows the loaded id p1 is kept, not simply the
        // first profile.
        SMTPProfileManager.setProfiles(List.of(
            new SMTPProfile("other", "mail.example", 587, null),
            new SMTPProfile("p1", "localhost", smtpPort(), new SMTPAuthentication("demo", "secret"))));
        // Map.of accepts at most ten pairs, so the last three settings are added separately with
        // putAll.
        Map<String, Object> settings = new HashMap<>(Map.of(
            "profile", "p1", "from", "demo@localhost", "recipient", "ops@localhost", "subject", "Export ${table}",
            "body", "Done", "sendOnSuccess", true, "sendOnError", false, "omitResultFiles", true,
            "omitEmptyResults", false, "trustServer", true));
        settings.putAll(Map.of("includeFooter", false, "splitFiles", true, "splitFileSize", 20));

        SendMailEventProcessorConfigurator configurator = new SendMailEventProcessorConfigurator();
        configurator.loadSettings(settings);
        configurator.createControl(shell, new StreamConsumerSettings(), () -> { });
        dispatch();
        assertTrue(configurator.isComplete());
        Map<String, Object> saved = new HashMap<>();
        configurator.saveSettings(saved);
        // Map equality covers every key and its value type, such as the Boolean flags and the
        // Integer 20, so any setting lost or changed in the round trip fails here.
        assertEquals(settings, saved);

        // The recipient field is found by its tooltip, since it has no unique text of its own.
        Text recipient = find(shell, Text.class,
            t -> DTEEMessages.data_transfer_event_processor_send_mail_to_tip.equals(t.getToolTipText())).getFirst();
        // A recipient made only of whitespace counts as missing.
        recipient.setText(" ");
        assertFalse(configurator.isComplete());
        recipient.setText("ops@localhost");
        assertTrue(configurator.isComplete());

        Button success = find(shell, Button.class,
            b -> DTEEMessages.data_transfer_event_processor_send_mail_send_success_reports.equals(b.getText())).getFirst();
        // setSelection fires no event, so Selection is sent by hand; with success reports off and
        // sendOnError already false the configurator reports itself incomplete.
        success.setSelection(false);
        success.notifyListeners(SWT.Selection, new Event());
        assertFalse(configurator.isComplete());
    }

    @Test
    void notApplicableToClipboardOutput() {
        StreamConsumerSettings settings = new StreamConsumerSettings();
        SendMailEventProcessorConfigurator configurator = new SendMailEventProcessorConfigurator();
        // Default StreamConsumerSettings count as applicable; only switching on clipboard output
        // changes that.
        assertTrue(configurator.isApplicable(settings));
        settings.setOutputClipboard(true);
        assertFalse(configurator.isApplicable(settings));
    }
}
