/*
 * Stand-in for the host platform's configurator of a data transfer event processor: the host
 * creates its control, loads and saves its settings map, and asks whether it is complete and
 * whether it applies to the consumer's settings.
 */
package org.jkiss.dbeaver.tools.transfer.ui;

import org.eclipse.swt.widgets.Composite;
import org.jkiss.dbeaver.tools.transfer.IDataTransferConsumerSettings;

import java.util.Map;

public interface IDataTransferEventProcessorConfigurator<T extends IDataTransferConsumerSettings> {

    void createControl(Composite parent, T settings, Runnable propertyChangeListener);

    void loadSettings(Map<String, Object> settings);

    void saveSettings(Map<String, Object> settings);

    void resetSettings(Map<String, Object> settings);

    boolean isComplete();

    boolean isApplicable(T settings);
}
