/*
 * Stand-in for the host platform's provider of an AI function parameter's valid values, which the
 * AI engine hands to the model (null when it knows none).
 */
package org.jkiss.dbeaver.model.ai;

public interface AIFunctionParameterValueProvider {

    String[] getValidValues();

    String getValidValuesDescription();
}
