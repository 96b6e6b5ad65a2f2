/*
 * Stand-in for the host platform's proposal provider over fixed strings: proposes those that start
 * with the word before the caret.
 */
package org.jkiss.dbeaver.ui.contentassist;

import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

import java.util.Locale;
import java.util.stream.Stream;

public class StringContentProposalProvider implements IContentProposalProvider {

    private final String[] proposals;

    public StringContentProposalProvider(String[] proposals) {
        this.proposals = proposals;
    }

    @Override
    public IContentProposal[] getProposals(String contents, int position) {
        String word = SmartTextContentAdapter.wordBefore(contents, position).toLowerCase(Locale.ROOT);
        return Stream.of(proposals)
            .filter(p -> p.toLowerCase(Locale.ROOT).startsWith(word))
            .map(ContentProposal::new)
            .toArray(IContentProposal[]::new);
    }
}
