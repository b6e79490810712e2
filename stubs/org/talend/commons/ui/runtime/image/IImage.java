// Stand-in of the host studio: an image of the studio's image registry.
package org.talend.commons.ui.runtime.image;

public interface IImage {
}
