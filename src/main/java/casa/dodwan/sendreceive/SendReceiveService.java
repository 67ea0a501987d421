/*
 * Connects local senders and subscribers to a message sink and fans incoming messages out to
 * registered processors. Outgoing messages go through send, which drops them while the service is
 * suspended or when their payload is over the configured maximum, and otherwise writes them to the
 * sink given at construction. Incoming messages arrive through write, which, unless the service is
 * suspended, matches each message's descriptor against every registered pattern and calls the
 * processor of each match. The service starts suspended, so nothing flows in either direction
 * until resume is called while the service is enabled.
 */
package casa.dodwan.sendreceive;

import casa.dodwan.config.DodwanEnvironment;
import casa.dodwan.docware.Descriptor;
import casa.dodwan.message.Message;
import casa.dodwan.util.Console;
import casa.dodwan.util.Logger;
import casa.dodwan.util.Processor;
import casa.dodwan.util.Service;
import casa.dodwan.util.Sink;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SendReceiveService extends Service implements Sink<Message> {
	private class MessageReceiver {
		Descriptor pattern;
		Processor<Message> processor;
		public MessageReceiver(Descriptor pattern, Processor<Message> processor) {
			this.pattern = pattern;
			this.processor = processor;
		}
	}

	/**
	 * Subscriptions under caller-chosen keys; being a HashMap, the order in which write reaches
	 * subscribers is unspecified.
	 */
	private Map<String, MessageReceiver> map_ = new HashMap<String, MessageReceiver>();

	private Sink<Message> sink_ = null;

	public SendReceiveService(Sink<Message> sink) throws Exception {
		// The superclass method is called directly so the service is suspended unconditionally,
		// without the enabled check that the override below applies.
		super.suspend();
		sink_ = sink;
	}

	// Subscriber

	// Each subscription is registered under a unique key
	public void addSubscription(String key, Descriptor pattern, Processor<Message> processor) {
		// A duplicate key is reported and ignored, keeping the existing subscription; to change a
		// pattern or processor, remove the key first.
		if (map_.containsKey(key)) {
			System.out.println("The key "+key+", is already registered.");
			return;
		}
		if (verbosity.isEnabled()) {
			System.out.println("SendReceiveService.addSubscriber("+key+", "+pattern+", "+processor+")");
		}
		MessageReceiver receiver = new MessageReceiver(pattern, processor);
		map_.put(key, receiver);
	}

	public void removeSubscription(String key) {
		if (verbosity.isEnabled()) {
			System.out.println("SendReceiveService.removeSubscription("+key+")");
		}
		// Removing a key that was never registered does nothing.
		map_.remove(key);
	}

	// Sender

	public void send(Message message) throws Exception {
		if (verbosity.isEnabled()) {
			System.out.println("SendReceiveService.send()");
		}
		if (isSuspended()) {
			if (verbosity.isEnabled()) {
				System.out.println("  This service is suspended. Aborting...");
			}
			return;
		}
		int max_payload = DodwanEnvironment.getInstance().max_payload_size;
		// A maximum of zero or less turns the limit off. For example, with a maximum of 1024, a
		// 2000-byte payload is discarded; with a maximum of 0, any size passes.
		if(max_payload>0 && message.getPayload().length > max_payload) {
			System.out.println(
					"SendReceiveService.send(msg): discarding message because its payload is too long ("+message.getPayload().length+" > max="+max_payload+")"
			);
			return;
		}
		Logger.log("sendreceive", "> id="+message.getDescriptor().getDocumentId()+")");
		sink_.write(message);
	}

	// Receiver

	public Set<String> getKeys() {
		// Returns the map's live key view, so it reflects later additions and removals, and
		// removing a key through it removes that subscription.
		return map_.keySet();
	}


	public Console console() {
		return null;
	}

	public void resume() {
		if (verbosity.isEnabled()) {
			System.out.println("SendReceiveService.resume()");
		}
		// Only an enabled service can be resumed; a disabled one stays suspended and drops all
		// traffic.
		if (isEnabled()) {
			super.resume();
		} else {
			if (verbosity.isEnabled()) {
				System.out.println("  Failure: this service is disabled");
			}
		}
	}

	public void setVerbosity(int level) {
		// Only level 0 turns logging off; any other value, including a negative one, turns it on.
		switch (level) {
			case 0:
				verbosity.disable();
				break;
			default:
				verbosity.enable();
				break;
		}
		System.out.println("SendReceiveService.setVerbosity("+level+")");
	}

	public void suspend() {
		if (verbosity.isEnabled()) {
			System.out.println("SendReceiveService.suspend()");
		}
		if (isEnabled()) {
			super.suspend();
		} else {
			if (verbosity.isEnabled()) {
				System.out.println("  Failure: this service is disabled");
			}
		}
	}

	// Sink

	public void write(Message message) throws Exception {
		Descriptor desc = message.getDescriptor();
		if (verbosity.isEnabled()) {
			System.out.println("SendReceiveService.write('"+desc.getKey()+"')");
		}
		if (isSuspended()) {
			if (verbosity.isEnabled()) {
				System.out.println("  This service is suspended. Aborting...");
			}
			return;
		}

		// Every matching subscription gets the message, so one message can reach several
		// processors. An exception from a processor propagates out of write and skips the
		// subscriptions not yet visited.
		Iterator<MessageReceiver> it = map_.values().iterator();
		while (it.hasNext()) {
			MessageReceiver recv = it.next();
			if (desc.matches(recv.pattern)) recv.processor.process(message);
		}
	}
}
