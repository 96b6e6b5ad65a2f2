/*
 * Stand-in for the host platform's image reference. The stand-in ships no image files, so an
 * image only carries its name.
 */
package org.jkiss.dbeaver.model;

public interface DBPImage {
}
