package casa.joms.future;

import casa.dodwan.docware.Descriptor;
import casa.joms.Message;
import casa.joms.configuration.Configuration;

import java.io.File;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * This class acts instead of a message that has been requested but is not yet available. It must be inquired with <code>get</code> in order to retrieve the actual message.
 */
public class FutureMessage implements Future<Message> {

	protected String cacheID = null;

	protected Object myLock = null;

	private Mediator mediator = MediatorSingleton.getInstance();

	/**
	 * The states run as follows: STARTED (0) on construction, RUNNING (1) once get is called, then
	 * COMPLETED (2) or CANCELLED (3).
	 */
	private static final int RUNNING = 1;

	private static final int COMPLETED = 2;

	private static final int CANCELLED = 3;
	
	private static final int STARTED = 0;


	/**
	 * @return the state
	 */
	public int getState() {
		return state;
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public void setState(int state) {
		if ((state == RUNNING) || (state == COMPLETED)
				|| (state == CANCELLED)||(state == STARTED)) {
			this.state = state;
		} else {
			throw new RuntimeException("State may only be 0, 1, 2 or 3");
		}
	}

	private volatile int state;

	/**
	 * Creates a new instance of FutureMessage
	 */
	public FutureMessage(String cachID, Object myLock) {
		if (cachID == null || myLock == null) {
			throw new NullPointerException();
		}

		this.cacheID = cachID;
		this.myLock = myLock;
		setState(STARTED);
	}

	/**
	 * Deletes the receiverdescriptor from cache - in the case the object is in the <EM>running</EM> state - and returns <code>True</code> if the cancellation succeeded.
	 */
	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {

		if (state == COMPLETED || state == CANCELLED) {
			return false;
		} else {
			// Only a RUNNING future with mayInterruptIfRunning can be cancelled. A STARTED one
			// returns false.
			if (state == RUNNING) {
				if (mayInterruptIfRunning == true) {
					try {
						// The state becomes CANCELLED only if deleting the receiver descriptor
						// succeeded.
						mediator.deleteReceiverDescriptor(cacheID);
					} catch (Exception ee) {
						ee.printStackTrace();
						return false;
					}
					setState(CANCELLED);
					// wakes a get waiting for the answer, which then ends
					synchronized (myLock) {
						myLock.notifyAll();
					}
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * Returns <code>True</code> if the state is in the state <EM>cancelled</EM>. Otherwise <code>False</code> will be given back.
	 *
	 * @return true if job was cancelled
	 */
	@Override
	public boolean isCancelled() {
		boolean result = false;
		if (state == CANCELLED) {
			result = true;
		}

		return result;
	}

	/**
	 * Checks if there exist already an answer for the earlier generated id.
	 */
	@Override
	public boolean isDone() {
		// This only checks whether the answer file exists and never changes the state.
		if (state == COMPLETED || state == CANCELLED) {
			return true;
		} else {

			//Access to answer-directory
			File mediatorDir = new File(Configuration.getSuperDir(), "mediator");
			File answerFile = new File(mediatorDir, "answer");
			File answer = new File(answerFile, cacheID);

			return answer.exists();

		}
	}

	/**
	 * Gets the corresponding message from the medator. Waits on the lock until the answer of the mediator exists.
	 */
	@Override
	public Message get() throws InterruptedException, ExecutionException {

		Message message = null;

		try {
			// Long.MAX_VALUE milliseconds makes the wait effectively unbounded.
			message = get(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
		} catch (TimeoutException e) {
			e.printStackTrace();
		}

		return message;
	}

	/**
	 * Gets the corresponding message from the medator. Waits on the lock, for at most the given timeout in all, until the answer of the mediator exists.
	 */
	@Override
	public Message get(long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {
		// Only a cancelled future is refused. A completed one runs again and asks the mediator a
		// second time.
		if (state == CANCELLED) throw new CancellationException();

		setState(RUNNING);

		// The timeout limits the whole call: once it has passed without an answer, a
		// TimeoutException is raised. A cancel while waiting raises a CancellationException.
		long ttl = unit.toMillis(timeout), start = System.currentTimeMillis();

		//Access to answer-directory
		File answerDir = new File(Configuration.getSuperDir(), "mediator");
		File answerFile = new File(answerDir, "answer");
		File answer = new File(answerFile, cacheID);

		Message message;
		synchronized (myLock) {
			// wait needs myLock held. Looping on the file check covers both timeouts and spurious
			// wakeups.
			while (!answer.exists()) {
				if (state == CANCELLED) throw new CancellationException();
				long waited = System.currentTimeMillis() - start;
				if (waited >= ttl) throw new TimeoutException();

				System.out.println(this + " Waiting " + myLock);

				myLock.wait(ttl - waited);

				System.out.println(this + " Noooooooo Waiting");
			}
			message = null;
		}

		try {
			// A null answer marks the future CANCELLED. An exception leaves it RUNNING and reaches
			// the caller as an ExecutionException.
			message = mediator.getAnswer(cacheID);

			if (message != null) {
				setState(COMPLETED);
			} else {
				setState(CANCELLED);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ExecutionException(e);
		}

		return message;
	}

	@Override
	public String toString() {
		String s = null;
		if (state == RUNNING) {
			s = "running";
		}
		if (state == CANCELLED) {
			s = "cancelled";
		}
		if (state == COMPLETED) {
			s = "completed";
		}
		if(state == STARTED){
			s = "started";
		}
		return "The object with the reference: " + cacheID + " is " + s;
	}

	public static void main(String[] args) {
		Mediator mediator = MediatorSingleton.getInstance();

		mediator.addAnswer("kader", new Message(new Descriptor(), "Hello"
				.getBytes()));

		Future<Message> m = new FutureMessage("kader", new Object());

		System.out.println(m.isDone());

		System.out.println(m);

	}

}
