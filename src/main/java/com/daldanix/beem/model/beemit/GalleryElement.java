/*
 * Describes one gallery image by its path, an orientation and a thumbnail id, all nullable, plus
 * an empty flag that callers set.
 */
package com.daldanix.beem.model.beemit;

public class GalleryElement 
{
	private String imagePath;
    private Float orientation;
    private Integer thumbnailId;
    private boolean isEmpty;
    
    public String getImagePath() {
        return this.imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Float getOrientation() {
        return this.orientation;
    }

    public void setOrientation(Float orientation) {
        this.orientation = orientation;
    }

    public Integer getThumbnailId() {
        return thumbnailId;
    }

    public void setThumbnailId(Integer thumbnailId) {
        this.thumbnailId = thumbnailId;
    }
    
    /**
     * Gives the image path alone, so a printed list of these shows only paths; it returns null
     * when no path is set.
     */
    @Override
    public String toString() {
    	return imagePath;
    }
    public boolean isEmpty() {
        return this.isEmpty;
    }

    public void setEmpty(boolean empty) {
        this.isEmpty = empty;
    }
}
