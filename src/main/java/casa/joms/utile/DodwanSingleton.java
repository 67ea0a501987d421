/*
 * Holds one process-wide Dodwan instance: setDodwan installs it only while none is held, and
 * getDodwan otherwise creates one lazily, returning null if construction throws.
 */
package casa.joms.utile;

import casa.dodwan.run.Dodwan;

public class DodwanSingleton {
	private static Dodwan dodwan = null;

	private DodwanSingleton() {
	}

	public static void setDodwan(Dodwan dodwan) {
		if (DodwanSingleton.dodwan == null) {
			DodwanSingleton.dodwan = dodwan;
		}
	}

	public static Dodwan getDodwan() {
		if (dodwan == null) {
			try {
				dodwan = new Dodwan();
			} catch (Exception e) {
				System.out.println(e);
			}
		}
		return dodwan;
	}
}
