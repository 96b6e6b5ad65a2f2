/*
 * Stand-in for the host platform's content provider of a viewer whose input is a collection.
 */
package org.jkiss.dbeaver.ui.controls;

import org.eclipse.jface.viewers.IStructuredContentProvider;

import java.util.Collection;

public class ListContentProvider implements IStructuredContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        return inputElement instanceof Collection<?> collection ? collection.toArray() : new Object[0];
    }
}
