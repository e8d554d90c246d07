/*
 * Plain data holder for a response with a RawPerson, an id, a pass_hash and an error code.
 */
package net.lanranor.contentmanager.callback.post.jsonresponse;

import net.lanranor.database.model.ralf.RawPerson;

public class UserResponse {
	public RawPerson person;
	public String id;
	public String pass_hash;
	public String errorCode;
}
