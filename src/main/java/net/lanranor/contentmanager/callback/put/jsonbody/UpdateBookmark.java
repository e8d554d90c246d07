/*
 * Plain data holder of public fields: longs for id, pub_date and value, strings for the rest.
 */
package net.lanranor.contentmanager.callback.put.jsonbody;

public class UpdateBookmark {
	
	public long id;
	public String info;
	public String mode;
	public long pub_date;
	public String name;
	public String type;
	public String link;
	public long value;
	
}
