package net.lanranor.database;

/*
 * Columns shared by the entity tables, on top of the basic table columns.
 */
public interface EntityBaseColumns extends BaseColumns {
	
	public static final String NAME = "name";
	
	public static final String INFO = "info";
	
	public static final String TYPE = "type";
}
