/*
 * Login body of name and password.
 */
package net.lanranor.contentmanager.callback.post.jsonbody;

public class UserPassword {
    public String name;
    public String password;
}
