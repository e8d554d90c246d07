/*
 * Plain data holder pairing a long id with a CreateAttachment.
 */
package net.lanranor.contentmanager.callback.put.jsonbody;

import net.lanranor.contentmanager.callback.post.jsonbody.CreateAttachment;

public class UpdateImageLead {

	public long id;

	public CreateAttachment attachment;
}
