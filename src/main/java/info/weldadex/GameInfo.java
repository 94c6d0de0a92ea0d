/*
 * Record for one listed game; gameType stays "Casual" unless parsing sets it.
 */
package info.weldadex;

public final class GameInfo {
	
	public String iconUrl;
	public String name;
	public String pkgLocation;
	public int weight;
	public String gameType = "Casual";
}
