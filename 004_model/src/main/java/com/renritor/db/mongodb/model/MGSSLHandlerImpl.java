/*
 * Reuses the platform SSL handler unchanged under a MongoDB-specific class.
 */
package com.renritor.db.mongodb.model;

import org.jkiss.dbeaver.model.impl.net.SSLHandlerImpl;

public class MGSSLHandlerImpl extends SSLHandlerImpl {

}
