package casa.joms.utile;

import java.util.Date;

public class Test {

	public static void main(String[] args) {
		long i = System.currentTimeMillis();
		System.out.println(i + " " + new Date(i));

	}

}
