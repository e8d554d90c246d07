/*
 * Request body for feedback, carrying the type, text and user's name and email.
 */
package net.lanranor.contentmanager.callback.post.jsonbody;

public class CreateFeedback {

    public String type;
    public String name;
    public String info;
    public String user;
    public String user_name;
    public String user_email;

}
