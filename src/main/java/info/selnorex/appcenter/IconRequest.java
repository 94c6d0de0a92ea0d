package info.selnorex.appcenter;

import java.util.ArrayList;
import java.util.List;

final class IconRequest {

	public IconRequest(FetchIconsService fetchiconservice, String s, String as[], ArrayList arraylist) {
		service = fetchiconservice;
		name = s;
		remoteUrl = as[0];
		localPath = as[1];
		targets = arraylist;
	}

	final FetchIconsService service;
	public String name;
	public String remoteUrl;
	public String localPath;
	public List targets;
}
