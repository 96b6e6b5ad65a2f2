/*
 * Adds an AI group to the mapping rules dialog with a combo for choosing a MappingMode, unless AI
 * is disabled. The combo starts at the saved mode, or ALL when none is saved. Pressing OK writes
 * the chosen constant's name to the platform preference store under PREF_AI_MAPPING_MODE and saves
 * the store. The consumer mapping page reads that key when its AI button runs.
 */
package com.renritor.data.transfer.ui;

import com.renritor.ui.ai.messages.AIUIAdvancedMessages;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.ai.registry.AISettingsRegistry;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.tools.transfer.ui.pages.database.MappingRulesDialog;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.utils.PrefUtils;
import org.jkiss.utils.CommonUtils;

public class EEMappingRulesDialog extends MappingRulesDialog {
    /**
     * Preference key whose value is a MappingMode constant name, shared with the mapping page.
     */
    public static final String PREF_AI_MAPPING_MODE = "ai.mapping.mode";
    private final DBPPreferenceStore preferenceStore = DBWorkbench.getPlatform().getPreferenceStore();
    /**
     * Stays null when AI is disabled, because createDialogArea then returns before creating it;
     * okPressed checks for that.
     */
    private Combo mappingModeCombo;

    public EEMappingRulesDialog(Shell parent, DBPDataSource dataSource, List<Object> elementList) {
        super(parent, dataSource, elementList);
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite container = super.createDialogArea(parent);
        if (AISettingsRegistry.getInstance().getSettings().isAiDisabled()) {
            return container;
        }

        Group aiGroup = UIUtils.createControlGroup(
            container,
            AIUIAdvancedMessages.ai_data_transfer_pref_group_label,
            2,
            GridData.FILL_HORIZONTAL,
            0
        );

        mappingModeCombo  = UIUtils.createLabelCombo(
            aiGroup,
            AIUIAdvancedMessages.ai_data_transfer_mapping_mode_pref_label,
            SWT.DROP_DOWN | SWT.READ_ONLY
        );
        mappingModeCombo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

        // Items are added in enum declaration order, so a combo index equals the MappingMode
        // ordinal. This select and okPressed depend on it.
        for(var m : MappingMode.values()){
            mappingModeCombo.add(m.getLabel());
        }

        // A missing or unreadable saved value falls back to ALL.
        MappingMode saved = CommonUtils.valueOf(MappingMode.class, preferenceStore.getString(PREF_AI_MAPPING_MODE));
        MappingMode initial = (saved == null) ? MappingMode.ALL : saved;
        mappingModeCombo.select(initial.ordinal());

        return container;
    }




    @Override
    protected void okPressed() {
        // The mode is saved only when the combo exists and has a selection, while the base OK
        // handling always runs afterwards.
        if (mappingModeCombo!= null && mappingModeCombo.getSelectionIndex() >= 0) {
            var sel = MappingMode.values()[mappingModeCombo.getSelectionIndex()];
            // The name() value is stored so that CommonUtils.valueOf can turn it back into the
            // constant.
            preferenceStore.setValue(PREF_AI_MAPPING_MODE, sel.name());
            // The store is saved right away, so the mode persists even if the wizard is cancelled
            // afterwards.
            PrefUtils.savePreferenceStore(preferenceStore);
        }

        super.okPressed();
    }

}
