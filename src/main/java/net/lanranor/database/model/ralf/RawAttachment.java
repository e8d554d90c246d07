package net.lanranor.database.model.ralf;

import java.util.List;

/**
 * Image and thumbnail URLs of an entity, as sent by the server.
 */
public class RawAttachment {
    private List<String> image;
    private List<String> thumbnail;

    public List<String> getImage() {
        return image;
    }

    public void setImage(List<String> image) {
        this.image = image;
    }

    public List<String> getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(List<String> thumbnail) {
        this.thumbnail = thumbnail;
    }
}
