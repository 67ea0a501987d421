package casa.consensus.consensusImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import org.junit.Test;

/**
 * A vote travels serialized; a payload of another class is not read as a vote.
 */
public class VoteTest {

	@Test
	public void onlyVotesAreRead() throws Exception {
		Vote vote = new Vote("x", 3L);
		vote.setDecideFlag(true);
		assertEquals("x 3 decesion", Vote.setObject(vote.getObject()).toString());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(out);
		oos.writeObject(new Date());
		oos.close();
		assertNull(Vote.setObject(out.toByteArray()));
	}
}
