/*
 * Maps each AdType to the key naming its script array under ads in the config JSON.
 */
package info.selnorex.tools.ads;

import java.util.HashMap;

final class AdTypeNames extends HashMap
{
	AdTypeNames()
    { 
    	super();
    	this.put(AdType.Banner, "banner");
    	this.put(AdType.Rect, "rect");
    };
}
