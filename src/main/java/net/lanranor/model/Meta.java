/*
 * Entity subtype whose constants give the type and name of a config entry.
 */
package net.lanranor.model;

public class Meta extends Entity {
    public static final String TYPE_CONFIG = "config";
    
    public static final String NAME_QUESTION_ENABLE = "question_enable";

    public Meta(String type) {
        super(type);
    }
}
