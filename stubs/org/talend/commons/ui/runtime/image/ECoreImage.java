// Stand-in of the host studio: the studio's core images.
package org.talend.commons.ui.runtime.image;

public enum ECoreImage implements IImage {
    DEFAULT_WIZ
}
