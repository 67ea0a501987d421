/*
 * Prints a fixed notice for every delivered message and ignores its content.
 */
package casa.joms;

public class MessageListener implements javax.jms.MessageListener {

	@Override
	public void onMessage(javax.jms.Message message) {
		try {
			System.out.println("You have received new message");
		}catch(Exception e) {
			System.out.println(e);
		}

	}

}
