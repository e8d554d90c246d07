package net.lanranor.model;

/**
 * Link shown on an entity's detail screen; icon names the drawable "icon_" + icon.
 */
public class Hyperlink {

	private long id;
	private String name;
	private String url;
	/**
	 * Only the suffix is stored: "mail" names the drawable icon_mail.
	 */
	private String icon;
	/**
	 * type has no setter, so it stays null unless the field is filled by name.
	 */
	private String type;

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getType() {
		return type;
	}
}
