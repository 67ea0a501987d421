package casa.joms.utile;

import casa.dodwan.docware.Descriptor;
import casa.dodwan.docware.DescriptorZipBufferizer;
import casa.dodwan.docware.Payload;
import casa.dodwan.docware.PayloadBufferizer;
import casa.dodwan.message.Message;
import casa.dodwan.util.FileBasedRepository;
import casa.dodwan.util.Logger;
import casa.dodwan.util.MemoryBasedRepository;
import casa.dodwan.util.Processor;
import casa.dodwan.util.Repository;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.List;

public class MessageQueue implements Processor<Message> {

	/**
	 * Queue lock
	 */
	private Object lock_ = new Object();

	/**
	 * Queue path, if persistent
	 */
	private File path_;

	/**
	 * Descriptor repository
	 */
	private Repository<String, Descriptor> descriptors_;

	/**
	 * Payload repository
	 */
	private Repository<String, Payload> payloads_;

	/**
	 * List of object keys, for ordering
	 */
	private List<String> keys_ = new LinkedList<String>();

	private PrintStream fout_ = null;

	/**
	 * Creates a message queue. If the path is null, the queue is temporary
	 * (memory-based); otherwise, the queue is persistent (file-based),
	 * previous messages are not discarded.
	 * 
	 * @param path
	 */
	public MessageQueue(File path) {

		// Set queue path
		path_ = path;

		// Initialize queue
		if (path_ == null) {

			// Memory-based: does not keep previous messages in queue
			descriptors_ = new MemoryBasedRepository<String, Descriptor>();
			payloads_ = new MemoryBasedRepository<String, Payload>();

		} else {

			try {

				// Create path if not existing
				if (!path_.exists()) {
					path_.mkdirs();
				}

				// File-based: keeps previous messages in queue
				descriptors_ = new FileBasedRepository<Descriptor>(new File(path_, "descriptors"),
						new DescriptorZipBufferizer());

				payloads_ = new FileBasedRepository<Payload>(new File(path_, "payloads"),
						new PayloadBufferizer());

				// add the current docs
				File file = new File(path_, "history");
				fout_ = new PrintStream(new FileOutputStream(file, true), true);

				BufferedReader fin = new BufferedReader(new FileReader(file));
				String key = fin.readLine();
				while (key != null) {
					keys_.add(key);
					key = fin.readLine();
				}
				fin.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * Puts a message in the queue
	 */
	public void put(Message msg) {

		synchronized (lock_) {
			Logger.log("queue", "put(): entering locked section");
			Descriptor desc = msg.getDescriptor();
			String key = desc.getDocumentId();
			if (keys_.contains(key)) {

				System.out.println("MessageQueue.put(" + key + ") failed: this message is already in the queue");
				Logger.log("queue", "put() failed: duplicate message");
				return;
			}
			try {

				// STORE DESCRIPTOR
				descriptors_.put(key, desc);

				// STORE PAYLOAD
				byte[] payload = msg.getPayload();
				payloads_.put(key, new Payload(payload));

				// STORE KEY
				keys_.add(key);

				System.out.println("HISTORYYYYYYYYYYYY");
				// Memory-based queues have no history file
				if (fout_ != null) {
					fout_.println(key);
				}

				Logger.log("queue", "put(" + key + ")");
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			// Alert JMS session thread
			Logger.log("queue", "put: lock.notify()");
			lock_.notify();
		}
	}

	/**
	 * Puts a document into the queue.
	 * 
	 * @see casa.dodwan.util.Processor#process(java.lang.Object)
	 */
	public void process(Message msg) {

		this.put(msg);
	}

	public File getPath() {
		return path_;
	}

	public Repository<String, Descriptor> getDescriptor() {

		return descriptors_;
	}

	public Repository<String, Payload> getPayload() {

		return payloads_;
	}

	/**
	 * Gets any document from the queue, after a specified amount of time.
	 * 
	 * @param timeout
	 *            The timeout, in milliseconds
	 * @return Any document in the queue, or null if none, or if the timeout
	 *         expired.
	 */
	public Message get(long timeout) {

		try {
			Logger.log("queue", "get(" + timeout + "): entering locked section");
			synchronized (lock_) {
				if (keys_.isEmpty()) {

					// Non-blocking: returns null
					if (timeout == 0) {
						Logger.log("queue", "get(): returns null");
						return null;
					}

					// Wait for a message in queue
					Logger.log("queue", "get: lock.wait()");
					lock_.wait(timeout == -1 ? 0 : timeout);
					Logger.log("queue", "get: notified or timeout");
				}

				// REMOVE THE KEY AND LOOKUP REPOSITORIES
				while (!keys_.isEmpty()) {

					// Remove first key of the queue (FIFO)
					String key = keys_.remove(0);
					Descriptor desc = descriptors_.get(key);
					descriptors_.delete(key);
					Payload payload = payloads_.get(key);
					payloads_.delete(key);
					if (desc != null && payload != null) {
						Logger.log("queue", "get(): returns " + key);
						return new Message(desc, payload.getBytes());
					}
				}
			}
		} catch (InterruptedException e) {
			System.out.println("Message.get() interrupted");
			Logger.log("queue", "get(): interrupted. Returns null");
			return null;
		}

		Logger.log("queue", "get(): returns null");
		return null;
	}

	/**
	 * Get a message from the queue
	 * 
	 * @param key
	 *            The key of the message
	 */
	public Message get(String key) throws Exception {
		synchronized (lock_) {
			// REMOVE THE KEY AND LOOKUP REPOSITORIES
			keys_.remove(key);
			Descriptor desc = descriptors_.get(key);
			Payload payload = payloads_.get(key);
			if (desc != null && payload != null) {
				Logger.log("queue", "get(): returns " + key);
				return new Message(desc, payload.getBytes());
			}
		}
		throw new Exception("Message does not exist");
	}

	/**
	 * Delete a message from the queue
	 * 
	 * @param key
	 *            The key of the message
	 */
	public void delete(String key) {
		synchronized (lock_) {
			// REMOVE THE ENTRIES FROM THE REPOSITORIES
			descriptors_.delete(key);
			payloads_.delete(key);
		}
	}

	/**
	 * Get any message from the queue, without timeout.
	 * 
	 * @return Any message in the queue, or null if none.
	 */
	public Message get() {

		return get(-1);
	}

	/**
	 * Gets the number of messages in queue
	 */
	public int nbMessages() {
		synchronized (lock_) {
			return descriptors_.size();
		}
	}

	public static void main(String[] args) throws Exception {

		MessageQueue mq = new MessageQueue(new File("queue1"));

		if (args.length == 0) {
			Message msg = mq.get();
			if (msg != null) {
				System.out.println(msg.getDescriptor());
			}
			System.exit(0);
		}

		for (String v : args) {
			Descriptor desc = new Descriptor();
			desc.setDocumentId(v);
			String str = new String("Text is " + v);
			Message msg = new Message(desc, str.getBytes());
			System.out.println(msg);
			mq.put(msg);
		}
	}
}
