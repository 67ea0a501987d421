/*
 * Keeps an unordered set of Descriptor objects and prints it as a tag-wrapped list. main writes a
 * two-descriptor catalog to the file cat1 with CatalogBufferizer, reads it back, and writes the
 * copy to cat2.
 */
package casa.dodwan.docware;

import java.util.HashSet;
import java.util.Set;

public class Catalog {
	/**
	 * Descriptor equality compares whole attribute maps, so adding a descriptor whose pairs equal
	 * one already held leaves the size unchanged.
	 */
	private Set<Descriptor> descriptors_ = new HashSet<Descriptor>();
	public void add(Descriptor desc) { 
		descriptors_.add(desc);
	}
	public void remove(Descriptor desc) { 
		descriptors_.remove(desc);
	}
	public int size() { 
		return descriptors_.size(); 
	}
	/**
	 * Returns the live set, so changes made through it change this catalog.
	 */
	public Set<Descriptor> descriptors() { 
		return descriptors_; 
	}
	public void clear() { 
		descriptors_.clear(); 
	}
	@Override
	public String toString() { 
		String result = "<catalog> ";
		for (Descriptor desc : descriptors_) {
			result += desc + " ";
		}
		result += "</catalog>";
		return result;
	}
	public static void main(String[] args) throws Exception {
		Catalog cat1 = new Catalog();
		CatalogBufferizer cb = new CatalogBufferizer();
		
		Descriptor d1 = new Descriptor();
		d1.setAttribute("att1", "fg");
		d1.setAttribute("att2", "rg jg");
		d1.setAttribute("att3", "pg");

		Descriptor d2 = new Descriptor();
		d2.setAttribute("att1", "f.*");
		d2.setAttribute("att2", ".*rg.*");
		
		cat1.add(d1);
		cat1.add(d2);		
				
		cb.toFile(cat1, "cat1");
		
		Catalog cat2 = cb.fromFile("cat1");
		
		cb.toFile(cat2, "cat2");
	}
}
