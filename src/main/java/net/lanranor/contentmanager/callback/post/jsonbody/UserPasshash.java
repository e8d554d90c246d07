/*
 * Login body of name and pass hash; UserAttendeePasshashCallback reads only its name.
 */
package net.lanranor.contentmanager.callback.post.jsonbody;

public class UserPasshash {
    public String name;
    public String pass_hash;
}
