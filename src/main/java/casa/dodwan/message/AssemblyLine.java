package casa.dodwan.message;

import casa.dodwan.util.Verbosity;

/**
 * <p>
 * Description : A fragment assembly that keeps track of already-received and missing
 * fragments.
 * </p>
 */
public class AssemblyLine {
	// TODO: is the key really necessary?

	/**
	 * The key of the incoming message
	 */
	private String key_;

	/**
	 * The assembly line
	 */
	private boolean[] fragments_;
	
	/**
	 * The number of missing fragments
	 */
	private int missingFrags_;

	public Verbosity verbosity = new Verbosity();

	public AssemblyLine(String key, int nbFrags) {
		key_ = key;
		fragments_ = new boolean[nbFrags];
		for (int i = 0; i < nbFrags; i++)
			fragments_[i] = false;
		missingFrags_ = nbFrags;
	}

	/**
	 * Checks if an assembly is complete
	 * 
	 * @return true when all the fragments have been received, false otherwise
	 */
	public boolean assemblyComplete() {
		return missingFrags_ == 0;
	}

	/**
	 * Fetches the key of the message being assembled on this assembly line.
	 * 
	 * @return the key of the message beeing assembled.
	 */
	public String getDocumentId() {
		return key_;
	}

	/**
	 * Checks if this assembly line already contains the given fragment
	 * 
	 * @param i
	 *            the index of the fragment
	 * @return true is the fragment is already in the assembly line, false otherwise
	 */
	public boolean containsFragment(int i) {
		return ((i >= 0) && (i < fragments_.length) && fragments_[i]);
	}

	public int getNbFragments() {
		return fragments_.length;
	}

	public int getNbMissingFragments() {
		return missingFrags_;
	}

	/**
	 * Adds a fragment to the assembly line
	 * 
	 * @param fragId
	 *            index of the fragment to add to the assembly line
	 * @throws Exception
	 *            if the fragment is already in the assembly line
	 */
	public void put(int fragId) throws Exception {
		if (verbosity.isEnabled())
			System.out.println("AssemblyLine.put(fragment)");
		if (fragId < 0 || fragId >= fragments_.length)
			throw new Exception("AssemblyLine.put(Message): Fragment "
					+ "index " + fragId + " is out of range");
		if (fragments_[fragId])
			throw new Exception("AssemblyLine.put(Message): Fragment "
					+ "is already in assembly line");
		fragments_[fragId] = true;
		missingFrags_--;
	}
	
	public String toString() {
		return "AssemblyLine(docId= '" + key_ + "', nbFragments= "
			+ fragments_.length + ", nbMissing= " + missingFrags_ + ")"; 
	}

}
