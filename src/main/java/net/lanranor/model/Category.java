package net.lanranor.model;

/**
 * Category of an entity; color is a "#rrggbb" string and parent the id of the super category, 0 for
 * a top-level one.
 */
public class Category {

	private long id;
	private String name;
	private String info;
	/**
	 * The leading # is part of the value, e.g. "#ff8800", so Color.parseColor can take it as is.
	 */
	private String color;
	private long parent;
	/**
	 * eventSlug can only be written, never read, through this class.
	 */
	private String eventSlug;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public long getParent() {
		return parent;
	}

	public void setParent(long parent) {
		this.parent = parent;
	}

	public void setEventSlug(String eventSlug) {
		this.eventSlug = eventSlug;
	}
}
