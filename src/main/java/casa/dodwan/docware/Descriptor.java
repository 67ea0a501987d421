/*
 * Holds a document's metadata as a map from attribute names to string values. Names starting with
 * an underscore back typed accessors that turn dates, durations, numbers and comma-joined lists or
 * sets to and from text through DataFormatting, and the document id doubles as the Keyable key.
 * Matching treats another Descriptor as a pattern whose values are regular expressions, each
 * tested against the whole local value of the same name. Equality and hash follow the attribute
 * map, so a descriptor's attributes should not change while it sits in a hash-based collection
 * such as a Catalog.
 */
package casa.dodwan.docware;

import casa.dodwan.util.DataFormatting;
import casa.dodwan.util.Keyable;
import casa.dodwan.util.StringGenerator;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

public class Descriptor implements Keyable<String>, java.io.Serializable {
	/**
	 * Set by both constructors; every accessor reads or writes this map directly, and getEntrySet
	 * and getNames return its live views.
	 */
	private Map<String, String> attributes_ = null;
	public Set<Map.Entry<String, String>> getEntrySet() {
		return attributes_.entrySet();
	}
	public int getNbAttributes() {
		return attributes_.size();
	}
	public String getAttribute(String name) {
		return attributes_.get(name);
	}
	public Set<String> getNames() { 
		return attributes_.keySet(); 
	}
	public void removeAttribute(String name) { 
		attributes_.remove(name); 
	}
	public void setAttribute(String name, String value) { 
		attributes_.put(name, value); 
	}
	public Descriptor() { 
		attributes_ = new HashMap<String, String>(); 
	}
	/**
	 * Splits text such as a=1,b=2 on ',' and then '='; a piece with nothing after '=' throws
	 * ArrayIndexOutOfBoundsException, and with several '=' only the text between the first and
	 * second becomes the value.
	 */
	public static Descriptor fromAttributes(String attrs) {
		Descriptor desc = new Descriptor();
		String[] descAttr = attrs.split(",");
		for (int i = 0; i < descAttr.length; i++) {
			String[] attr = descAttr[i].split("=");
			desc.setAttribute(attr[0], attr[1]);
		}
		return desc;
	}
	/**
	 * Copies the entries into a new map, so later changes to either descriptor leave the other
	 * untouched.
	 */
	public Descriptor(Descriptor other) {
		attributes_ = new HashMap<String, String>();
		for (String key : other.attributes_.keySet()) {
			setAttribute(key, other.getAttribute(key));
		}
	}
	/**
	 * Adds only the other's names that are absent here or mapped to null, so existing values win;
	 * it changes this descriptor and returns it for chaining. Merging {a=1} with {a=2,b=3} gives
	 * {a=1,b=3}.
	 */
	public Descriptor mergeWith(Descriptor other) {
		for (String key : other.attributes_.keySet()) {
			if (getAttribute(key) == null) {
				setAttribute(key, other.getAttribute(key));
			}
		}
		return this;
	}
	/**
	 * Stores the values joined with ',' so getters such as getForwarders can split them back.
	 */
	public void setAttribute(String name, List<String> values) {
		setAttribute(name, DataFormatting.toString(values, ","));
	}
	public void setAttribute(String name, Set<String> values) {
		setAttribute(name, DataFormatting.toString(values, ","));
	}
	public void setAckId(String ackId) { 
		setAttribute("_ackid", ackId); 
	}
	public String getAckId() { 
		return getAttribute("_ackid"); 
	}
	public Set<String> getAckRequests() {
		String str = getAttribute("_ackr");
		return DataFormatting.splitToSet(str, ",");
	}
	public void setAckRequests(Set<String> ackRequests) {
		String str = DataFormatting.toString(ackRequests, ",");
		setAttribute("_ackr", str);
	}
	public Date getDate() {
		String str = getAttribute("_date");
		// Any exception from parsing, whatever its cause, yields null.
		try {
			return DataFormatting.from_date(str);
		} catch (Exception e) {
			return null;
		}
	}
	public void setDate(Date date) {
		setAttribute("_date", DataFormatting.to_date(date));
	}
	public Date getDeadline() {
		String str = getAttribute("_dline");
		// A missing deadline returns null quietly; only a present but unparsable one prints an
		// error.
		if (str == null) {
			return null;
		}
		try {
			return DataFormatting.from_date(str);
		} catch (Exception e) {
			System.err.println("getDeadline(): invalid value");
			return null;
		}
	}
	public void setDeadline(Date deadline) {
		// Passing null removes the attribute rather than storing text for it.
		if (deadline != null) {
			setAttribute("_dline", DataFormatting.to_date(deadline));
		} else {
			removeAttribute("_dline");
		}
	}
	public String getDestination() { 
		return getAttribute("_dest"); 
	}
	public void setDestination(String destination) { 
		setAttribute("_dest", destination); 
	}
	public void removeDestination() { 
		removeAttribute("_dest"); 
	}
	public String getDocumentId() { 
		return getAttribute("_docid"); 
	}
	/**
	 * The Keyable key is the document id, so it is null while _docid is unset.
	 */
	public String getKey() { 
		return getDocumentId(); 
	}
	public void setDocumentId(String documentId) { 
		setAttribute("_docid", documentId); 
	}
	public List<String> getForwarders() {
		String str = getAttribute("_fwd");
		return DataFormatting.splitToList(str, ",");
	}
	public void setForwarders(List<String> forwarders) {
		setAttribute("_fwd", forwarders);
	}
	public Set<String> getNeighbours() {
		String str = getAttribute("_ngh");
		return DataFormatting.splitToSet(str, ",");
	}
	public void setNeighbours(Set<String> neighbours) {
		setAttribute("_ngh" , DataFormatting.toString(neighbours, ","));
	}
	public String getForwarderType() { 
		return getAttribute("_ftype"); 
	}
	public void setForwarderType(String type) { 
		setAttribute("_ftype", type); 
	}
	public int getFragmentId() {
		String str = getAttribute("_frid");
		// Returns -1 when _frid is absent or not a decimal integer, since Integer.parseInt throws
		// on both.
		int result = -1;
		try {
			result = Integer.parseInt(str);
		} catch(Exception e) {
			result = -1;
		}
		return result;
	}
	public void setFragmentId(int fragmentId) {
		setAttribute("_frid", String.valueOf(fragmentId));
	}
	public int getHopsToLive() {
		String str = getAttribute("_htl");
		int result;
		// Unlike the fragment counters, a missing or invalid _htl reads as 0.
		try {
			result = Integer.parseInt(str);
		} catch (Exception e) {
			result = 0;
		}
		return result;
	}
	public void setHopsToLive(int hopsToLive) {
		setAttribute("_htl", String.valueOf(hopsToLive));
	}
	public String getLastRelay() { 
		return getAttribute("_lrel"); 
	}
	public void setLastRelay(String lastRelay) { 
		setAttribute("_lrel", lastRelay); 
	}
	public long getLifetime() {
		String str = getAttribute("_ltime");		
		// The value is text produced by to_hh_mm_ss; any parse failure yields -1.
		try {
			return DataFormatting.from_hh_mm_ss(str);
		} catch (Exception e) {
			return -1;
		}
	}
	public void setLifetime(long lifetime) {
		setAttribute("_ltime", DataFormatting.to_hh_mm_ss(lifetime));
	}
	/**
	 * Returns a new descriptor holding the local attributes whose values fully match the pattern's
	 * expression of the same name, or null when none do. From main, d3 against p1 keeps only att2
	 * with value pls mls, since nls fails (f|y).*. An invalid expression throws out of this
	 * method.
	 */
	public Descriptor getMatchingAttributes(Descriptor regex) throws Exception {
		Descriptor result = new Descriptor();
		for (String key : regex.attributes_.keySet()) {
			String localValue = getAttribute(key);
			if (localValue != null) {
				String regexValue = regex.getAttribute(key);
				if (Pattern.matches(regexValue, localValue)) {
					result.setAttribute(key, localValue);
				}
			}
		}
		return (result.getNbAttributes() > 0 ? result : null);
	}
	/**
	 * Tests each element against this descriptor used as the pattern; any exception from matching,
	 * such as an invalid expression, drops that element silently.
	 */
	public Set<Descriptor> getMatchingDescriptors(Collection<Descriptor> descs) {
		Set<Descriptor> result = new HashSet<Descriptor>();
		for (Descriptor elt : descs) {
			try {
				if (elt.matches(this)) {					
					result.add(elt);
				}
			} catch (Exception e) {
			}
		}
		return result;
	}
	/**
	 * Same test as getMatchingDescriptors but collects each match's document id, so a match
	 * without _docid adds null.
	 */
	public Set<String> getMatchingKeys(Collection<Descriptor> descs) {
		Set<String> result = new HashSet<String>();
		for (Descriptor elt : descs) {
			try {
				if (elt.matches(this)) {
					result.add(elt.getKey());
				}
			} catch (Exception e) {				
			}
		}
		return result;
	}
	public int getNbFragments() {
		String str = getAttribute("_nbfrags");
		int result = -1;
		try {
			result = Integer.parseInt(str);
		} catch(Exception e) {
			result = -1;
		}
		return result;
	}
	public void setNbFragments(int nbFragments) {
		setAttribute("_nbfrags", String.valueOf(nbFragments));
	}
	public String getOriginalDocumentId() { 
		return getAttribute("_odocid"); 
	}
	public void setOriginalDocumentId(String originalDocumentId) { 
		setAttribute("_odocid", originalDocumentId); 
	}
	public long getPeriod() {
		String str = getAttribute("_period");
		try {
			return DataFormatting.from_hh_mm_ss(str);
		} catch (Exception e) {
			return -1;
		}
	}
	public void setPeriod(long period) {
		setAttribute("_period", DataFormatting.to_hh_mm_ss(period));
	}
	public List<String> getRelays() {
		String str = getAttribute("_relays");
		return DataFormatting.splitToList(str, ",");
	}
	public void setRelays(List<String> relays) {
		String str = DataFormatting.toString(relays, ",");
		setAttribute("_relays", str);
	}
	public String getRequestType() { 
		return getAttribute("_rtype"); 
	}
	public void setRequestType(String requestType) { 
		setAttribute("_rtype", requestType); 
	}
	public String getServiceType() { 
		return getAttribute("_stype"); 
	}
	public void setServiceType(String serviceType) { 
		setAttribute("_stype", serviceType); 
	}
	public String getSource() { 
		return getAttribute("_src"); 
	}
	public void setSource(String source) { 
		setAttribute("_src", source); 
	}
	/**
	 * Sizes must agree, then every name must be present in the other with an equal value;
	 * containsKey separates an absent name from one mapped to null.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof Descriptor))
			return false;
		Descriptor other = (Descriptor) obj;
		if (attributes_.size() != other.attributes_.size())
			return false;
		for (String key : attributes_.keySet()) {
			if (!other.attributes_.containsKey(key) || !Objects.equals(getAttribute(key), other.getAttribute(key))) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Uses the map's hash, which agrees with equals because equal maps give equal hashes.
	 */
	public int hashCode() {
		return attributes_.hashCode();
	}
	/**
	 * Every pattern attribute must exist locally and its expression must match the whole value;
	 * extra local attributes are ignored and an empty pattern matches anything. From main, d1
	 * passes p1 because fg matches (f|y).* and pg mg matches .*(p|m).*, while d3 fails on nls.
	 */
	public boolean matches(Descriptor regex) {
		String localValue, regexValue;
		for (String key : regex.attributes_.keySet()) {
			localValue = getAttribute(key);
			if (localValue != null) {
				regexValue = regex.getAttribute(key);
				if (!Pattern.matches(regexValue, localValue)) {
					return false;
				}
			} else {
				return false;
			}
		}
		return true;
	}
	public void setForwarders(List<String> forwarders, String type) {
		setForwarders(forwarders);
		setForwarderType(type);
	}
	/**
	 * Takes a new string from the generator returned by StringGenerator.getGenerator() as _docid,
	 * replacing any existing id.
	 */
	public void setUniqueDocumentId() {
		StringGenerator strGen = StringGenerator.getGenerator();
		String docId = strGen.newString();
		setDocumentId(docId);
	}
	/**
	 * Produces text such as <descriptor a="1",b="2"> with pairs in the map's iteration order.
	 */
	public String toString() {
		String result = "<descriptor ";
		boolean first = true;
		for (String name : attributes_.keySet()) {
			if (first) first = false;
			else result += ",";
			String value = attributes_.get(name);
			result += name + "=\"" + value + "\"";
		}
		result += ">";
		return result;
	}
	public static void main(String[] args) throws Exception {
		Set<Descriptor> set = new HashSet<Descriptor>();
		
		Descriptor d1 = new Descriptor();
		d1.setAttribute("_docid", "d1");
		d1.setAttribute("att1", "fg");
		d1.setAttribute("att2", "pg mg");
		set.add(d1);
		System.out.println("d1=" + d1);

		Descriptor d2 = new Descriptor();
		d2.setAttribute("_docid", "d2");
		d2.setAttribute("att1", "ym");
		d2.setAttribute("att2", "pm mm");
		d2.setAttribute("att3", "mm sm");
		set.add(d2);
		System.out.println("d2=" + d2);

		Descriptor d3 = new Descriptor();
		d3.setAttribute("_docid", "d3");
		d3.setAttribute("att1", "nls");
		d3.setAttribute("att2", "pls mls");
		d3.setAttribute("att3", "als mls");
		set.add(d3);
		System.out.println("d3=" + d3);
		
		Descriptor p1 = new Descriptor();
		p1.setAttribute("att1", "(f|y).*");
		p1.setAttribute("att2", ".*(p|m).*");
		System.out.println("p1=" + p1);

		System.out.println("d1.matches(p1)=" + d1.matches(p1));
		System.out.println("d2.matches(p1)=" + d2.matches(p1));
		System.out.println("d3.matches(p1)=" + d3.matches(p1));
		
		System.out.println("Matching(d1, p1): " + d1.getMatchingAttributes(p1));
		System.out.println("Matching(d2, p1): " + d2.getMatchingAttributes(p1));
		System.out.println("Matching(d3, p1): " + d3.getMatchingAttributes(p1));
		// Prints d1 and d2, the ids of the set members p1 matches.
		System.out.println("matchingKeys: " + p1.getMatchingKeys(set));
	}
}
