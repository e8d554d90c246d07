/*
 * Stores two int values, for text and for icon, set once at construction.
 */
package net.lanranor.framework.model;

public class MenuItem 
{
	private int textRes;
	private int iconRes;
	
	public MenuItem(int textRes, int iconRes)
	{
		this.textRes = textRes;
		this.iconRes = iconRes;
	}

}
