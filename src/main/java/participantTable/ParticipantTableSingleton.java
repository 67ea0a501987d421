package participantTable;

/**
 * Global point of access to the ParticipantTable: one table per JVM.
 */
public class ParticipantTableSingleton {

	private static ParticipantTable table = null;

	private ParticipantTableSingleton() {
	}

	/**
	 * Instantiates (if needed) and returns the ParticipantTable.
	 */
	public static synchronized ParticipantTable getInstance() {
		if (table == null) {
			table = new ParticipantTable();
		}
		return table;
	}
}
