/*
 * Generic wrapper for one server response: its items, its error strings and a last_update stamp.
 */
package net.lanranor.database.model.ralf;

import java.util.List;

public class RequestJson<T> {
    public List<T> content;
    public List<String> errors;
    public long last_update;
}
