package net.lanranor.database;

/*
 *	All tables should implement this interface
 *	Basic field columns of table
 */
public interface BaseColumns {
	
	/**
	 * Row id column used in the update and delete clauses.
	 */
	public static final String _ID = "_id";
	
	public static final String _COUNT = "_count";

    /**
     * Scopes rows to one event; the same id can exist in several events.
     */
    public static final String EVENT_SLUG = "event_slug";
}
