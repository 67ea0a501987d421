package utile;

import java.io.File;

public class removeDirs {

	/**
	 * Deletes the file, or the directory with all that it holds. Nothing happens if it is absent.
	 */
	public static void remove(File file) {
		if (!file.exists())
			return;
		if (file.isDirectory())
			for (File x : file.listFiles())
				remove(x);
		file.delete();
	}
}
