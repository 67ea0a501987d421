package utile;

import configuration.Configuration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The names of the consensus nodes created on this machine, one a line in a file under the
 * consensus directory, so that a restarted node is still known as local.
 */
public class HistoryLocalNodesSingleton {

	private static HistoryLocalNodesSingleton history = null;
	private File historyFile = new File(Configuration.getSuperDir(), "localnodes");
	private ArrayList<String> names = new ArrayList<String>();

	private HistoryLocalNodesSingleton() {
		try {
			if (historyFile.exists())
				names.addAll(Files.readAllLines(historyFile.toPath()));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static synchronized HistoryLocalNodesSingleton getInstance() {
		if (history == null) {
			history = new HistoryLocalNodesSingleton();
		}
		return history;
	}

	/**
	 * Records a node name; a name already known is not written again.
	 */
	public synchronized void add(String name) {
		if (names.contains(name))
			return;
		names.add(name);
		try {
			PrintWriter pw = new PrintWriter(new FileOutputStream(historyFile, true), true);
			pw.println(name);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized boolean isLocalNodes(String name) {
		return names.contains(name);
	}
}
