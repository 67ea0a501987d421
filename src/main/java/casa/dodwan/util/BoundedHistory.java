/*
 * Restricts a History to recent entries: each lookup and toString first calls purgeBefore with a
 * cutoff of currentTimeMillis() minus span, which is one minute ago for span 60000.
 */
package casa.dodwan.util;

public class BoundedHistory <TYPE> extends History<TYPE> {
	private long span_;
	
	public BoundedHistory (int size, long span) {
		super(size);
		span_ = span;
	}
	
	public synchronized long lookupFirst (TYPE value) {
		purgeBefore (System.currentTimeMillis()-span_);
		return (super.lookupFirst(value));
	}
	
	public synchronized long lookupLast (TYPE value) {
		purgeBefore (System.currentTimeMillis()-span_);
		return (super.lookupLast(value));
	}
	
	public String toString () {
		purgeBefore (System.currentTimeMillis()-span_);
		return (super.toString());
	}
}
