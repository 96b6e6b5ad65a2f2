/*
 * Adds an AI mapping-mode choice to the inherited mapping rules dialog and keeps that choice in
 * the workbench preference store. createDialogArea builds the base area first and then, only when
 * AI is not disabled, appends a read-only combo filled with every MappingMode label in declaration
 * order, so a combo index equals the enum ordinal. okPressed maps the selected index back to a
 * constant and saves its name before the base class handles OK.
 */
package com.renritor.data.transfer.ui.ai.wizard;

import com.renritor.data.transfer.ui.internal.DTEEMessages;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.ai.registry.AISettingsManager;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.tools.transfer.ui.pages.database.MappingRulesDialog;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.utils.PrefUtils;
import org.jkiss.utils.CommonUtils;

/**
 * Data transfer "Mapping Rules" dialog.
 * <p>
 * Extends {@link MappingRulesDialog} with an AI options section
 * exposing a {@link Combo} bound to the {@link MappingMode} preference
 * ({@link #PREF_AI_MAPPING_MODE}).
 */
public class EEMappingRulesDialog extends MappingRulesDialog {

    /**
     * Key whose value is a constant's name(), for example "COLUMN_NAMES", never its localized
     * label, so the stored value does not depend on the UI language.
     */
    public static final String PREF_AI_MAPPING_MODE = "ai.mapping.mode";

    private final DBPPreferenceStore preferenceStore = DBWorkbench.getPlatform().getPreferenceStore();
    /**
     * Stays null when the AI section is not built, and okPressed then skips saving.
     */
    private Combo mappingModeCombo;

    public EEMappingRulesDialog(Shell parent, DBPDataSource dataSource, List<Object> elements) {
        super(parent, dataSource, elements);
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite container = super.createDialogArea(parent);
        
        // Hide the section entirely when AI is disabled
        if (!AISettingsManager.getInstance().getSettings().isAiDisabled()) {
            Composite aiGroup = UIUtils.createTitledComposite(container, DTEEMessages.ai_data_transfer_pref_group_label, 2, GridData.FILL_HORIZONTAL);

            mappingModeCombo = UIUtils.createLabelCombo(
                aiGroup,
                DTEEMessages.ai_data_transfer_mapping_mode_pref_label,
                SWT.DROP_DOWN | SWT.READ_ONLY);
            mappingModeCombo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

            for (MappingMode m : MappingMode.values()) {
                mappingModeCombo.add(m.getLabel());
            }
            // When valueOf yields null, the next line falls back to ALL.
            MappingMode saved = CommonUtils.valueOf(MappingMode.class, preferenceStore.getString(PREF_AI_MAPPING_MODE));
            MappingMode initial = saved == null ? MappingMode.ALL : saved;
            // Works only because items were added in values() order; ALL is declared third, so it
            // selects index 2.
            mappingModeCombo.select(initial.ordinal());
        }

        return container;
    }

    @Override
    protected void okPressed() {
        // getSelectionIndex returns -1 when nothing is selected, and this guard keeps the array
        // lookup in range.
        if (mappingModeCombo != null && mappingModeCombo.getSelectionIndex() >= 0) {
            MappingMode sel = MappingMode.values()[mappingModeCombo.getSelectionIndex()];
            preferenceStore.setValue(PREF_AI_MAPPING_MODE, sel.name());
            // Writes the store out now rather than leaving the change only in memory.
            PrefUtils.savePreferenceStore(preferenceStore);
        }
        // Runs last so the preference is stored before the base dialog's OK handling.
        super.okPressed();
    }
}
