/*
 * Used with File.list on the roms folder; a child passes only if the path built from the parent
 * and its name is a directory, so a plain file named info.selnorex.game.x fails.
 */
package info.selnorex.appcenter;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts only subdirectories whose names start with "info.selnorex.game.".
 */
final class GameDirFilter implements FilenameFilter {

	GameDirFilter(EngineInitTask engineinittask) {
		initTask = engineinittask;
	}

	@Override
	public final boolean accept(File file, String name) {
		File dir = new File(file.getAbsolutePath()
                + "/" + name);
		return (name.startsWith("info.selnorex.game.") && dir
                .isDirectory());
		
	}

	final EngineInitTask initTask;
}
