/*
 * Prints the current epoch milliseconds next to their Date rendering.
 */
package casa.joms.utile;

import java.util.Date;

public class Test {

	public static void main(String[] args) {
		long now = System.currentTimeMillis();
		System.out.println(now + " " + new Date(now));

	}

}
