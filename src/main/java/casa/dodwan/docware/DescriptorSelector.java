/*
 * Adapts Descriptor.matches to the Selector interface: a value is selected when it matches the
 * held pattern descriptor, any exception counts as no match, and with verbosity enabled each
 * decision is printed.
 */
package casa.dodwan.docware;

import casa.dodwan.util.Selector;
import casa.dodwan.util.Verbosity;

public class DescriptorSelector implements Selector<Descriptor> {
	private Descriptor regex_;
	public Verbosity verbosity = new Verbosity();
	
	public DescriptorSelector(Descriptor regex) { 
		regex_ = regex; 
	}
	public Descriptor getRegex() { 
		return regex_; 
	}
	public boolean isMatchedBy(Descriptor value) {
		boolean result;
		
		try {
			result = value.matches(regex_);
		} catch (Exception e) {
			result = false;
		}
		if (verbosity.isEnabled()) {
			System.out.println("DescriptorSelector[" + regex_ + "].isMatchedBy(" + value + "): " + result);
		}
		return result;		
	}
	public void setRegex(Descriptor regex) { 
		regex_ = regex; 
	}
}
