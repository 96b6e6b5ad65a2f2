/*
 * Stand-in for the host platform's content assist installer: proposals on Ctrl+Space or on typing $.
 */
package org.jkiss.dbeaver.ui.contentassist;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;

public final class ContentAssistUtils {

    private ContentAssistUtils() {
    }

    public static ContentProposalAdapter installContentProposal(
        Control control,
        IControlContentAdapter contentAdapter,
        IContentProposalProvider provider
    ) {
        ContentProposalAdapter adapter = new ContentProposalAdapter(
            control, contentAdapter, provider, KeyStroke.getInstance(SWT.CTRL, ' '), new char[]{'$'});
        adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_INSERT);
        return adapter;
    }
}
