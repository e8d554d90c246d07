package net.lanranor.model;

import java.util.HashMap;
import java.util.List;

public class PushNotification {
	public long id;
	public String mode;
	public String link;
	public String alert;
	public String slug;
	
	// entity names mapped to the ids this notification depends on
	public HashMap<String, List<Long>> dependency;
}
