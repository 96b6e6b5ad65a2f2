/*
 * Stand-in for the host platform's SSL network handler base, which the host creates from a plug-in's declaration.
 */
package org.jkiss.dbeaver.model.impl.net;

public class SSLHandlerImpl {
}
