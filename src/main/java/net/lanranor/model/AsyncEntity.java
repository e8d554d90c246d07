/*
 * Abstract Entity base that adds a sync flag, an int active value and a second long id (ralf_id).
 * Bookmark fills these from the sync, active and ralf_id columns when it loads rows.
 */
package net.lanranor.model;

public abstract class AsyncEntity extends Entity
{
	private boolean isSynced;
	private int active;
	private long ralf_id;
	
	public AsyncEntity(String type) {
		super(type);
	}

	public boolean isSynced() {
		return isSynced;
	}

	public void setSynced(boolean isSynced) {
		this.isSynced = isSynced;
	}

	public int getActive() 
	{
		return active;
	}

	public void setActive(int active) 
	{
		this.active = active;
	}

	public long getRalfId()
	{
		return ralf_id;
	}

	public void setRalfId(long ralf_id)
	{
		this.ralf_id = ralf_id;
	}

}
