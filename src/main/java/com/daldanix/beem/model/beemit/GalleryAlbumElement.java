/*
 * Holds one gallery album: an id, a display name, its gallery elements and an empty flag. Callers
 * set the flag themselves, and nothing here derives it from the list.
 */
package com.daldanix.beem.model.beemit;

import java.util.ArrayList;
import java.util.List;

public class GalleryAlbumElement {
    private String albumId;
    private String albumName;
    private List<GalleryElement> beemItGalleryElements;
    private boolean isEmpty;

    public String getAlbumId() {
        return this.albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return this.albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public List<GalleryElement> getBeemItGalleryElements() {
        return this.beemItGalleryElements;
    }

    public void setBeemItGalleryElements(List<GalleryElement> beemItGalleryElements) {
        this.beemItGalleryElements = beemItGalleryElements;
    }

    /**
     * Creates the list on the first add, so elements can be added without calling the setter
     * first. A list passed to setBeemItGalleryElements is stored as is, so later adds append to
     * that same list.
     */
    public void addBeemItGalleryElement(GalleryElement galleryElement) {
        if (this.beemItGalleryElements == null) {
            this.beemItGalleryElements = new ArrayList();
        }
        this.beemItGalleryElements.add(galleryElement);
    }

    public boolean isEmpty() {
        return this.isEmpty;
    }

    public void setEmpty(boolean empty) {
        this.isEmpty = empty;
    }
}
