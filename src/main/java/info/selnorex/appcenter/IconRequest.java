/*
 * Holds one icon fetch: a name, the remote URL and local path taken from elements 0 and 1 of the
 * icon array, and the targets list.
 */
package info.selnorex.appcenter;

import java.util.ArrayList;
import java.util.List;

final class IconRequest {

	public IconRequest(FetchIconsService service, String name, String[] icon, ArrayList targets) {
		this.service = service;
		this.name = name;
		remoteUrl = icon[0];
		localPath = icon[1];
		this.targets = targets;
	}

	final FetchIconsService service;
	public String name;
	public String remoteUrl;
	public String localPath;
	public List targets;
}
