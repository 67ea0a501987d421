/*
 * Reads log directories under a fixed container directory and derives timing statistics from them:
 * delivery delays matched between sender and receiver files, online and offline spans,
 * publisher-to-consumer hop counts, and neighbour connection durations with their symmetry. The
 * constructor builds every path and opens each output writer in append mode. The methods then
 * share those writers plus the interval buckets, mean, counters and neighbour counts held in
 * fields. The neighbour steps chain through files: neighborDuration writes the duration file,
 * neighborSym reads it and writes duration_Sigma, orderedDuration sorts that into
 * duration_Ordered, and neighbourMinMaxMoy reads the sorted file.
 */
package casa.joms.utile;

import casa.joms.configuration.Configuration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * One instance holds all state, so counters such as num, mean and the buckets keep growing across
 * calls. Running neighborSym twice on the same instance adds both runs into one summary.
 */
public class TransmitionDuration {
	// files
	public File container = new File(Configuration.getSuperDir(), "Android_Test");
	/**
	 * Directory whose entries ending in S and R are the sender and receiver files, listed once in
	 * the constructor.
	 */
	public File files = null;
	/**
	 * Directory with one subdirectory per host, each holding a log folder; every per-host scan
	 * walks logs/host/log.
	 */
	public File logs = null;
	/**
	 * Writer for the result file, shared by calculateJION for matched delays and by
	 * calculateVcardJION for sorted durations.
	 */
	public PrintWriter pWriter = null;
	public PrintWriter topicWriter = null;
	public PrintWriter queueWriter = null;
	public PrintWriter durationWriter = null;
	public PrintWriter durationSigmaWriter = null;
	public PrintWriter durationOrdWriter = null;
	public PrintWriter connectionWriter = null;
	public PrintWriter searchWriter = null;
	public PrintWriter errorWriter = null;
	public PrintWriter senderListWriter = null;
	public PrintWriter dodwanOnOffWriter = null;
	public PrintWriter neighbourMMMWriter = null;
	public File result = null;
	public File neighbourMMM = null;
	public File topic = null;
	public File queue = null;
	public File duration = null;
	public File durationSigma = null;
	public File durationOrd = null;
	public File connection = null;
	public File search = null;
	public File error = null;
	public File senderList = null;
	public File dodwanOnOff = null;
	/**
	 * Delays of matched TOPIC lines in milliseconds, with -1 for unmatched ones; sorted in place
	 * before writing.
	 */
	public ArrayList<Long> topicList = null;
	public ArrayList<Long> queueList = null;
	/**
	 * Durations gathered by calculateVcardJION, kept across calls and sorted in place before
	 * printing.
	 */
	public  ArrayList<Long> entryList = new ArrayList<Long>();
	/**
	 * Snapshot taken in the constructor, so files added later are not seen; null if the directory
	 * cannot be listed.
	 */
	File[] inFiles = null;
	File[] outFiles = null;
	/**
	 * Current neighbour count of each of eight hosts, indexed 0 to 7 for M_1 to M_8 by
	 * neighbourEvent and held between 0 and 7.
	 */
	int[] neighbour;

	/**
	 * Asymmetric connections keyed by the host's add time, so they print in time order; two with
	 * the same add time keep only the later one.
	 */
	TreeMap<Long,String> asymConnection = new TreeMap<Long,String>();

	// Used with neighbourSym
	int falseNumber = 0, trueNumber = 0, ignoredNumber = 0;
	/**
	 * Minimum connection length in seconds that neighborSym keeps; shorter ones only raise
	 * ignoredNumber.
	 */
	int Sigma = 0;

	// Used with intervalls
	long mean = 0;
	/**
	 * mean is the running sum of adjusted durations in milliseconds and num how many were added;
	 * out divides one by the other.
	 */
	int num = 0;
	/**
	 * Buckets 0 to 8 each span fine seconds, and bucket 9 takes everything from 540 seconds up.
	 */
	int numOfIntervales = 10;
	int fine = 60;
	
	/**
	 * How many neighbourEvent calls saw a minimum of 0, 4, 5 or 6; these running totals decide
	 * when that minimum is replaced.
	 */
	int max0=0;
	int max4=0;
	int max5=0;
	int max6=0;
	//Used to count the total of Error detection
	int sum=0;

	/**
	 * Sized and zeroed in the constructor, since Long elements start as null and the ++ in
	 * intervals would fail unboxing them.
	 */
	private Long[] intervales = null;

	/**
	 * Input directories are created before listing so that listing a missing folder does not give
	 * null.
	 */
	public TransmitionDuration() {
		neighbour= new int[8];
		this.intervales = new Long[numOfIntervales];
		for (int i = 0; i < this.numOfIntervales; i++)
			this.intervales[i] = 0L;
		for (int i = 0; i < neighbour.length; i++)
			neighbour[i] = 0;
		

		files = new File(container, "Data" + File.separator + "joms_logs");
		logs = new File(container, "Data" + File.separator + "dodwan_logs");
		result = new File(container, "result");
		topic = new File(container, "topic");
		queue = new File(container, "queue");
		duration = new File(container, "duration");
		durationSigma = new File(container, "duration_Sigma");
		durationOrd = new File(container, "duration_Ordered");
		connection = new File(container, "Summery");
		search = new File(container, "search");
		error = new File(container, "Asym_Connection");
		senderList = new File(container, "senderList");
		dodwanOnOff = new File(container, "dodwanOnOff");
		neighbourMMM = new File(container, "neighbourMaxMinMoy");
		topicList = new ArrayList<Long>();
		queueList = new ArrayList<Long>();
		if (!files.exists())
			files.mkdirs();
		if (!logs.exists())
			logs.mkdirs();

		// Names ending in S are sender files and R receiver files; nameSRtoname drops the suffix,
		// so abcS and abcR both print as abc.
		inFiles = files.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (name.endsWith("S")) {
					return true;
				}
				return false;
			}
		});
		outFiles = files.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (name.endsWith("R")) {
					return true;
				}
				return false;
			}
		});
		// Each writer appends when its file exists and creates it otherwise, and flushes on every
		// println. If one open fails, the writers after it stay null and any later use of them
		// throws.
		try {
			this.pWriter = new PrintWriter(new FileOutputStream(this.result,
					this.result.exists()), true);
			this.topicWriter = new PrintWriter(new FileOutputStream(
					this.topic, this.topic.exists()), true);
			this.queueWriter = new PrintWriter(new FileOutputStream(
					this.queue, this.queue.exists()), true);
			this.durationOrdWriter = new PrintWriter(new FileOutputStream(
					this.durationOrd, this.durationOrd.exists()), true);
			this.durationWriter = new PrintWriter(new FileOutputStream(
					this.duration, this.duration.exists()), true);
			this.durationSigmaWriter = new PrintWriter(new FileOutputStream(
					this.durationSigma, this.durationSigma.exists()), true);
			this.connectionWriter = new PrintWriter(new FileOutputStream(
					this.connection, this.connection.exists()), true);
			this.searchWriter = new PrintWriter(new FileOutputStream(
					this.search, this.search.exists()), true);
			this.errorWriter = new PrintWriter(new FileOutputStream(
					this.error, this.error.exists()), true);
			this.senderListWriter = new PrintWriter(new FileOutputStream(
					this.senderList, this.senderList.exists()), true);
			this.dodwanOnOffWriter = new PrintWriter(new FileOutputStream(
					this.dodwanOnOff, this.dodwanOnOff.exists()), true);
			this.neighbourMMMWriter = new PrintWriter(new FileOutputStream(
					this.neighbourMMM, this.neighbourMMM.exists()), true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops the one-character suffix, e.g. abcS becomes abc; an empty name throws.
	 */
	private String nameSRtoname(String nameSR) {
		return nameSR.substring(0, nameSR.length() - 1);
	}

	/**
	 * Matches each sender line against every receiver line with the same first field, ignoring
	 * case, and records receive time minus send time. Every receiver file is reread for each
	 * sender line, so cost grows with sender lines times receiver lines. A sender line matching
	 * several receiver lines adds one duration per match.
	 */
	public void calculateJION() {
		// Records whether the current sender line found any match; cleared after each sender line.
		boolean nowDone = false;
		try {
			for (File inFile : inFiles) {
				String sender = inFile.getName().substring(0,
						inFile.getName().length() - 1);
				this.pWriter.println("The sender is: " + dns(sender));
				LineNumberReader inreader = new LineNumberReader(
						new FileReader(inFile));
				for (String line = inreader.readLine(); line != null; line = inreader
						.readLine()) {
					String inkader = null;
					String intime = null;
					String keyS = null;
					String keyR = null;
					// A line with fewer than three fields or no dash in its third field throws
					// here, and the catch below ends all remaining files.
					String result[] = this.fragment(line);
					inkader = result[0];
					// The type is the text before the first dash of the first field; only TOPIC
					// and QUEUE delays go into the lists, but every match is printed.
					String type = inkader.split("-")[0];
					intime = result[1];
					keyS = result[2];
					for (File outFile : outFiles) {

						LineNumberReader outreader = new LineNumberReader(
								new FileReader(outFile));
						// This loop reuses line and result; the sender loop is unaffected because
						// its update step reads its next line afresh.
						for (line = outreader.readLine(); line != null; line = outreader
								.readLine()) {
							String outkader = null;
							String outtime = null;
							result = this.fragment(line);
							outkader = result[0];
							outtime = result[1];
							keyR = result[2];
							if (outkader.equalsIgnoreCase(inkader)) {
								if (!nowDone){
									nowDone = true;
								}
								
								// Both times are millisecond values, e.g. intime 1000 and outtime
								// 3500 give 2500.
								long duration = new Long(outtime)
										- new Long(intime);
								
								if (type.equalsIgnoreCase("TOPIC")){
									this.topicList.add(duration);
								}
								else if (type.equalsIgnoreCase("QUEUE")){
									this.queueList.add(duration);
								}
								this.pWriter.println(inkader + "\t"
										+ new Date(new Long(intime))+ "\t" + duration
										+ "\t" + keyS + "\t" + keyR);
							}
						}
						outreader.close();
					}
					// A sender line with no match anywhere records -1 and prints "null". After the
					// sort at the end, these -1 entries come before every real duration.
					if (!nowDone) {
						if (type.equalsIgnoreCase("TOPIC"))
							this.topicList.add(new Long(-1));
						else if (type.equalsIgnoreCase("QUEUE"))
							this.queueList.add(new Long(-1));
						// For an unmatched line, keyR is the second field of the last receiver
						// line read, or null when there are no receiver files.
						this.pWriter.println(inkader
								+ "\t" + new Date(new Long(intime)) + "\t" + "null"
								+ "\t" + keyS + "\t" + keyR);
					}
					nowDone = false;
				}
				inreader.close();
				this.pWriter.println();
				this.pWriter.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sorting and writing happen even if the scan stopped on an exception, so the topic and
		// queue files get whatever was collected.
		Collections.sort(this.topicList);
		Collections.sort(this.queueList);
		for (int i = 0; i < this.topicList.size(); i++) {
			this.topicWriter.println(this.topicList.get(i));
		}
		for (int i = 0; i < this.queueList.size(); i++) {
			this.queueWriter.println(this.queueList.get(i));
		}
	}

	// Creates timeline of the up and down times
	public void dodwanOnOff() {

		Hashtable<Long, String> dodwanOnOff = new Hashtable<Long, String>();

		try {
			Long start = null;
			Long end = null;
			// i marks whether the current host has had an on or off event yet. The first one sets
			// start and end to its own time, so its printed gap is 0 seconds. start and end carry
			// over between files of one host.
			int i = 0;
			System.out.println(this.logs.listFiles().length);
			// Each host gets its name line, then one line per online or offline event: time, 1 or
			// 0, and seconds since the opposite event.
			for (File pere : this.logs.listFiles()) {
				File fils = new File(pere, "log");
				String host = pere.getName();
				this.dodwanOnOffWriter.println(dns(host));
				for (File file : fils.listFiles()) {
					Long totalS = (long) 0;
					Long totalE = (long) 0;
					Long On = (long) 0;
					LineNumberReader logReader = new LineNumberReader(
							new FileReader(file));
					String line = null;
					line = logReader.readLine();
					// The first line of the file gives the start of the span printed after the loop. The
					// last line read, at the end of the loop, gives the end.
					String[] firstFields = line.split(" ");
					// Every line must begin with a date field and a time field. An empty file
					// leaves line null, and that NullPointerException, like a
					// NumberFormatException from a malformed line, is not caught here and ends the
					// whole method.
					totalS = timestamp(firstFields[0], firstFields[1]);
					while (line != null) {
						System.out.println(line);
						if (line.contains("dodwan: online")) {
							String[] tmp = line.split(" ");
							Long timestamp = timestamp(tmp[0], tmp[1]);
							if (i == 0) {
								start = timestamp;
								end = timestamp;
								i++;
							}
							while (dodwanOnOff.containsKey(timestamp))
								timestamp++;
							Long d = null;
							// end is 0 while the host is online, so a second online with no
							// offline between prints ERROR instead of a gap. Example: offline at
							// 10,000 ms then online at 70,000 ms prints 60.
							if (end != 0)
								d = (timestamp - end) / 1000;
							if (end != 0)
								this.dodwanOnOffWriter
										.println(new Date(timestamp) + " 1 "
												+ d);
							else
								this.dodwanOnOffWriter.println(new Date(
										timestamp) + " 1 ERROR");

							// Storing start and zeroing end is how the next offline knows the host
							// was online.
							start = timestamp;
							end = (long) 0;
						}
						// A line matching both this and the online text is handled twice, online
						// first.
						if (line.contains("dodwan: offline")
								|| line.contains("Starting offline")) {
							String[] tmp = line.split(" ");
							Long timestamp = timestamp(tmp[0], tmp[1]);
							if (i == 0) {
								start = timestamp;
								end = timestamp;
								i++;
							}
							while (dodwanOnOff.containsKey(timestamp))
								timestamp++;
							Long d = null;
							if (start != 0)
								d = (timestamp - start) / 1000;
							if (start != 0) {
								System.out.println("Adding off");
								this.dodwanOnOffWriter.println(new Date(
										timestamp)
										+ " 0 " + d);
								// On is summed in seconds, so in the print after the loop On/60 is minutes and
								// duration/1000/60 also converts milliseconds to minutes.
								On+=d;
							}
							else
								this.dodwanOnOffWriter.println(new Date(
										timestamp) + " 0 ERROR");
							// Zeroing start makes a repeated offline print ERROR and add nothing
							// to On.
							start = (long) 0;
							end = timestamp;

						}
						// Every line, matching or not, moves totalE forward.
						String[] fields = line.split(" ");
						totalE = timestamp(fields[0], fields[1]);
						line = logReader.readLine();
					}
					// Span of the file in milliseconds, from its first to its last line.
					Long duration = (totalE - totalS);
					System.out.println(dns(host)+" "+On/60+" "+duration/1000/60);

				}
				// Reset per host so the next host's first event reinitialises start and end.
				i = 0;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.dodwanOnOffWriter.flush();
	}

	// used to parsed to line to get first the name of the provider, and then
	// the msg_id
	private String[] lineIDetProvider(String line) {
		// Takes the sixth space-separated field and splits it at commas. The value after the
		// equals sign in the first pair is the provider (index 1). The value in the second pair,
		// minus its last two characters, is the message id (index 0). Example: x=h1,y=m7ab gives
		// {m7, h1}. Never null; a shorter line throws.
		String[] result = null;
		String[] tmp = line.split(" ");
		result = new String[2];
		// provider &msgID
		String[] pairs = tmp[5].split(",");
		String[] providerPair = pairs[0].split("=");// provider
		result[1] = providerPair[1];
		String[] msgIDPair = pairs[1].split("=");// msgID
		result[0] = msgIDPair[1].substring(0, msgIDPair[1].length() - 2);
		return result;
	}

	//Consumer Point of view regarding Hop Analysis
	public void senderList() {

		// Carries a found match out of the line loop into the file loop, so the walk stops reading
		// that provider's remaining files.
		boolean breakfor = false;
		// hops[k] counts provide lines reached after k relays over all files; hops_u holds the
		// same for the current file and is printed and cleared after each file.
		int[] hops = new int[8];
		for (int i = 0; i < hops.length; i++)
			hops[i] = 0;
		int[] hops_u = new int[8];
		for (int i = 0; i < hops_u.length; i++)
			hops_u[i] = 0;
		// Maps each message id to the host that published it, filled in a complete first pass so
		// the second pass can look up any id.
		HashMap<String, String> sendMapping = new HashMap<String, String>();
		try {
			for (File pere : this.logs.listFiles()) {
				File fils = new File(pere, "log");
				for (File file : fils.listFiles()) {
					LineNumberReader logReader = new LineNumberReader(
							new FileReader(file));
					String line = null;
					line = logReader.readLine();
					while (line != null) {
						if (line.contains("sar: publish(id=")) {
							String[] fields = line.split(" ");
							// The third field is the publisher and the id is the value of the
							// first comma pair in the fifth field; a repeated id keeps its first
							// publisher and prints an error.
							String sender = fields[2];
							String[] pairs = fields[4].split(",");
							String[] idPair = pairs[0].split("=");
							String msgID = idPair[1];
							if (sendMapping.containsKey(msgID) == false)
								sendMapping.put(msgID, sender);
							else if (sendMapping.containsKey(msgID) == true) {
								System.out.println("EROOOOOOOOOOOOOOOOR");
							}
						}
						line = logReader.readLine();
					}
					logReader.close();
				}
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();

		}
		try {
			for (File pere : this.logs.listFiles()) {
				File fils = new File(pere, "log");
				for (File file : fils.listFiles()) {
					LineNumberReader logReader = new LineNumberReader(
							new FileReader(file));
					String line = null;
					line = logReader.readLine();
					while (line != null) {
						// If the host named in a provide line is the publisher, the message came
						// directly, counted as zero hops.
						if (line.contains("provide: < sdr=") == true) {
							String[] tmp = this.lineIDetProvider(line);
							if (tmp != null) {
								String provider = tmp[1];
								String msgID = tmp[0];
								// An id with no publish line anywhere is reported and counted
								// nowhere.
								if (sendMapping.containsKey(msgID)) {
									if (sendMapping.get(msgID)
											.equalsIgnoreCase(provider)) {
										hops[0]++;
										hops_u[0]++;
									} else {
										// hopcount starts at 1 for the first relay and the loop
										// stops before it passes 7, so it stays inside the 8-slot
										// arrays. Example: the consumer got it from B, B's log
										// shows it came from C, and C's log shows it came from the
										// publisher, so hopcount goes 1, 2 and hops[2] is raised.
										int hopcount = 1;
										boolean done = false;
										String myprovider = provider;
										// Walks back through provider logs. Each step finds the
										// provide line for this message in the current provider's
										// log and moves to the provider named there, stopping once
										// that provider is the publisher, when its log is missing or
										// has no such line, or at the last count when the walk goes
										// round.
										while (!done && hopcount < hops.length - 1) {
											done = true;
											File myfilepere = new File(
													container, "Data"
															+ File.separator
															+ "dodwan_logs"
															+ File.separator
															+ myprovider
															+ File.separator
															+ "log");
											for (File myfile : myfilepere.exists() ? myfilepere
													.listFiles() : new File[0]) {
												LineNumberReader mylogReader = new LineNumberReader(
														new FileReader(myfile));
												String myline = null;
												myline = mylogReader
														.readLine();
												while (myline != null) {
													if (myline
															.contains("provide: < sdr=") == true
															&& myline
																	.contains(",mid="
																			+ msgID) == true) {
														String[] mytmp = this
																.lineIDetProvider(myline);
														if (mytmp == null)
															System.out
																	.println(myline);
														if (mytmp.length < 1) {
															int i = 0;
															while (i < mytmp.length) {
																System.out
																		.println(mytmp[i++]);
															}
														}
														// The next step searches the logs of this newly
														// found provider.
														myprovider = mytmp[1];
														if (sendMapping
																.get(msgID)
																.equalsIgnoreCase(
																		myprovider)) {
															done = true;
															breakfor = true;
															break;
														} else {
															done = false;
															hopcount++;
															// Walks of four or more relays are also printed with
															// their message id.
															if (hopcount >= 4)
																System.out
																		.println(hopcount
																				+ " "
																				+ msgID);
															breakfor = true;
															break;
														}
													} else
														myline = mylogReader
																.readLine();
												}
												mylogReader.close();
												if (breakfor == true) {
													breakfor = false;
													break;
												}
											}
										}
										hops[hopcount]++;
										hops_u[hopcount]++;
									}
								} else {
									System.out.println("EROOOOOOOOOOOOOOOOR");
								}
							}
						}
						line = logReader.readLine();
					}
					logReader.close();
					// Per-file percentages are each count times 100 over the file's total; a file
					// with no provide lines gives 0/0 and prints NaN.
					int mytotal = 0;
					for (int i = 0; i < hops_u.length; i++)
						mytotal += hops_u[i];
					// The label is the host directory, so a host with several log files prints
					// several lines under one name.
					System.out.print(dns(pere.getName()) + " ");
					for (int i = 0; i < hops_u.length; i++) {
						float d = hops_u[i] * 100;
						d = d / mytotal;
						System.out.print(d + " ");
					}
					for (int i = 0; i < hops_u.length; i++) {
						hops_u[i] = 0;
					}
					System.out.println();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Overall percentages over all files, printed even when a pass stopped early on an
		// exception.
		int mytotal = 0;
		for (int i = 0; i < hops.length; i++)
			mytotal += hops[i];
		System.out.print("total" + " ");
		for (int i = 0; i < hops.length; i++) {
			float d = hops[i] * 100;
			d = d / mytotal;
			System.out.print(d + " ");
		}
		System.out.println();
	}

	/**
	 * Counts lines whose text before the first dash is TOPIC or QUEUE, first in each sender file,
	 * then in each receiver file, and prints name, topic count and queue count. Other lines print
	 * an error and are not counted; counts restart for each file.
	 */
	public void numberSentReceivedMsg() {
		for (File file : inFiles) {
			try {
				LineNumberReader reader = new LineNumberReader(
						new FileReader(file));
				String line = reader.readLine();
				int i_t = 0;
				int i_q = 0;

				while (line != null) {
					String[] parts = line.split("-");
					if (parts[0].equalsIgnoreCase("TOPIC"))
						i_t++;
					else if (parts[0].equalsIgnoreCase("QUEUE"))
						i_q++;
					else
						System.out.println("ERRROOR");

					line = reader.readLine();
				}
				System.out.println(dns(nameSRtoname(file.getName())) + " " + i_t
						+ " " + i_q);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		for (File file : outFiles) {
			try {
				LineNumberReader reader = new LineNumberReader(
						new FileReader(file));
				String line = reader.readLine();
				int i_t = 0;
				int i_q = 0;

				while (line != null) {
					String[] parts = line.split("-");
					if (parts[0].equalsIgnoreCase("TOPIC"))
						i_t++;
					else if (parts[0].equalsIgnoreCase("QUEUE"))
						i_q++;
					else
						System.out.println("ERRROOR");

					line = reader.readLine();
				}
				System.out.println(dns(nameSRtoname(file.getName())) + " " + i_t
						+ " " + i_q);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps a fixed set of eight identifiers to the labels M_1 to M_8, ignoring case; any other id
	 * comes back unchanged, so the result is never null.
	 */
	private String dns(String hostID) {
		String name = null;
		// Android_test
		if (hostID.equalsIgnoreCase("358225048847751"))
			name = "M_4";
		if (hostID.equalsIgnoreCase("355430041506288"))
			name = "M_3";
		if (hostID.equalsIgnoreCase("355430041501644"))
			name = "M_1";
		if (hostID.equalsIgnoreCase("355430041490236"))
			name = "M_6";
		if (hostID.equalsIgnoreCase("355430041583303"))
			name = "M_5";
		if (hostID.equalsIgnoreCase("355430041581240"))
			name = "M_7";
		if (hostID.equalsIgnoreCase("355430041494634"))
			name = "M_8";
		if (hostID.equalsIgnoreCase("355430041587338"))
			name = "M_2";

		if (name == null) {
			name = hostID;
		}
		return name;
	}

	/**
	 * Index 0 is the first field, 1 the second dash-separated piece of the third field, 2 the
	 * whole second field and 3 the second dash-separated piece of the second field. Example: k a-b
	 * c-900 gives {k, 900, a-b, b}.
	 */
	private String[] fragment(String line) {
		String[] result = new String[4];
		String[] fragments = line.split(" ");
		result[0] = fragments[0];

		String[] temp = fragments[2].split("-");
		result[1] = temp[1];
		result[2] = fragments[1];
		temp = fragments[1].split("-");
		result[3] = temp[1];
		return result;
	}
	
	private String[] splitSym(String line){
		String[] results = new String[7];
		// time add|rem host neighbour [duration]
		results = line.split(" ");
		return results;
	}

	/**
	 * Reads forward from the reader's current position and returns the fields of the first line
	 * containing pattern, leaving the reader just past it; at end of file it returns null. Lines
	 * skipped on the way are revisited only through mark and reset in the callers.
	 */
	private String[] readtillSee(LineNumberReader reader, String pattern,StringBuffer buf) {
		String[] results = null;
		String line = null;
		String fin = null;
		try {
			line = reader.readLine();
			if(line == null)
				System.out.println("Pas possible "+reader.getLineNumber());
			while (line != null) {
				if (line.contains(pattern)) {
					results = splitSym(line);
					return results;
				} 
				fin = line;
				line = reader.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return results;
	}

	/**
	 * Checks whether the neighbour's own lines in the duration file show a connection back to host
	 * whose interval meets start_host to end_host. It takes the neighbour's add lines in file
	 * order, pairs each with the next matching rem, and buf, when given, collects every pair
	 * tried.
	 */
	private boolean neighbourOverlaps(LineNumberReader reader_second, String host,String neighbour, Long start_host, Long end_host, StringBuffer buf) {
		// reset throws if more than this many characters were read since mark; the catch prints it
		// and the loop goes on from the current position.
		int mylimit = 100000;
		Long startn = null;
		Long endn = null;
		boolean done = false;
		boolean sym = false;
		String[] n1,n2;
		while (!done) {
			try {
				
				n1 = readtillSee(reader_second, " add " + neighbour + " "
						+ host,buf);
				if(n1 == null){
					System.out.println(reader_second.getLineNumber()+" "+host+" "+neighbour+" "+start_host);
					break;
				}
				startn = Long.valueOf(n1[0]);
				reader_second.mark(mylimit);
				// If no rem follows, n2 is null; the exception is printed and the loop searches
				// for another add from where it stands.
				n2 = readtillSee(reader_second, " rem " + neighbour + " "
						+ host,buf);
				endn = Long.valueOf(n2[0]);
				if(buf!= null){
					buf.append(startn+" "+endn+" "+neighbour+" "+host+" "+new Date(startn)+" "+new Date(endn)+"\n");
				}

				// The four overlap tests cover overlap at either end, neighbour inside host and
				// host inside neighbour. Example: host 100 to 200 with neighbour 150 to 300
				// overlaps because end_host lies in 150 to 300.
				if (start_host >= startn && start_host <= endn){
					done = true;
					sym = true;
				}
				if (end_host >= startn && end_host <= endn){
					done = true;
					sym = true;
				}
				if (start_host<=startn && end_host >= endn){
					done = true;
					sym = true;
				}
				if(start_host>= startn && end_host <= endn){
					done = true;
					sym = true;
				}
				// The host ended before this neighbour interval began, so no later one is tried
				// and the connection is asymmetric. Example: host 100 to 200, neighbour 250 to
				// 300.
				if (end_host < startn){
					done = true;
					sym = false;
				}
				// The host began after this neighbour interval ended, e.g. host 400 to 500 and
				// neighbour 100 to 200, so go back to just after that add and look for the next
				// one.
				if (start_host > endn){
					reader_second.reset();
					done = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return sym;
	}

	/**
	 * For each add line in the duration file, finds the host's matching rem, filters by length
	 * against SigmaP, then bins and records kept connections. Each kept connection is tested for
	 * symmetry with a fresh reader over the same file. Results go to duration_Sigma,
	 * Asym_Connection and, through out, the summary.
	 */
	public void neighborSym(int SigmaP) {
		LineNumberReader reader_principal = null;
		Sigma = SigmaP;
		
		try {
			// A rem more than this many characters after its add makes reset throw, which ends the
			// scan.
			int limit = 100000;
			int i = 0;
			reader_principal = new LineNumberReader(new FileReader(
					duration));
			String line = reader_principal.readLine();
			String host = null;
			String neighbour = null;
			Long start_h = null;
			Long end_h = null;
			while (line != null) {
				//Looking for Add events
				if (line.contains(" add ")) {
					// The mark sits just after this add line and both branches below reset to it,
					// so reading resumes with the next line rather than after the rem.
					reader_principal.mark(limit);
					StringBuffer buf = new StringBuffer();
					String[] tempAdd = splitSym(line);
					start_h = Long.valueOf(tempAdd[0]);
					host = tempAdd[2];
					neighbour = tempAdd[3];
					//Looking for rem events
					String[] tempsRem = readtillSee(reader_principal, " rem "
							+ host + " " + neighbour,buf);
					// With no later rem for this pair, tempsRem is null and the
					// NullPointerException ends the scan, though the asymmetric list and summary
					// are still written.
					end_h = Long.valueOf(tempsRem[0]);
					// Field 4 is the duration in seconds. A rem line that carries "UnKnown" is timed
					// from this add, as neighborDuration times a matched pair.
					int actualSigma = tempsRem[4].equals("UnKnown") ? (int) ((end_h - start_h) / 1000) : Integer.valueOf(tempsRem[4]);
					// With Sigma 0, as main passes, every connection is kept.
					if (actualSigma >= Sigma) {
						// intervals takes milliseconds, e.g. 90 s becomes 90,000 ms and lands in
						// bucket 1.
						intervals(actualSigma * 1000);
						
						// added in the new file for the specified Sigma
						this.durationSigmaWriter.println(start_h + " add "
								+ host + " " + neighbour);
						this.durationSigmaWriter.println(end_h + " rem " + host
								+ " " + neighbour + " " + actualSigma);
						// Symmetric when the neighbour's own log shows it connected to the host
						// over an overlapping interval.
						LineNumberReader reader_second = new LineNumberReader(new FileReader(duration));
						if (neighbourOverlaps(reader_second, host, neighbour, start_h, end_h, buf))
							this.trueNumber++;
						else {
							this.falseNumber++;
							this.asymConnection.put(start_h, host + " " + neighbour);
						}
						reader_second.close();
						reader_principal.reset();
					} else {
						// The reset lets the add lines between that add and rem be visited too.
						this.ignoredNumber = this.ignoredNumber + 1;
						reader_principal.reset();
					}
				}
				line = reader_principal.readLine();
			}
		} catch (Exception e) {
			System.out.println(reader_principal.getLineNumber());
			e.printStackTrace();
		}
		// Printed after the scan in add-time order, with readable dates.
		Iterator<Map.Entry<Long,String>> it = this.asymConnection.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<Long, String> entry  = it.next();
			this.errorWriter.println(new Date(entry.getKey())+" "+entry.getValue());
		}
		out();
	}

	/**
	 * Pair of a timestamp and the rest of a line, used by orderedDuration to hold lines whose
	 * timestamp is already a key in its map.
	 */
	public class doubleObj{
		Long key;
		String value;
		public doubleObj(Long key, String value){
			this.key = key;
			this.value = value;
		}
		
		public Long getKey(){
			return this.key;
		}
		
		public String getValue(){
			return this.value;
		}
		
		@Override
		public String toString(){
			return this.key+" "+this.value;
		}
	}
	
	/**
	 * Applies one add or rem event to the host's neighbour count and returns {min, mean, max} over
	 * all eight hosts. Counts persist between calls, so the result depends on every earlier event.
	 * A name other than M_1 to M_8 leaves hostOrder null and throws on unboxing.
	 */
	public Integer[] neighbourEvent(String HostName, String EventType){
		Integer hostOrder = null;
		Integer[] results = new Integer[3]; 
		//min mean max 
		
		if(HostName.equalsIgnoreCase("M_1"))
			hostOrder = 0;
		if(HostName.equalsIgnoreCase("M_2"))
			hostOrder = 1;
		if(HostName.equalsIgnoreCase("M_3"))
			hostOrder = 2;
		if(HostName.equalsIgnoreCase("M_4"))
			hostOrder = 3;
		if(HostName.equalsIgnoreCase("M_5"))
			hostOrder = 4;
		if(HostName.equalsIgnoreCase("M_6"))
			hostOrder = 5;
		if(HostName.equalsIgnoreCase("M_7"))
			hostOrder = 6;
		if(HostName.equalsIgnoreCase("M_8"))
			hostOrder = 7;
		// Add caps at 7 and rem floors at 0; any other event type changes no count but still
		// reports.
		if(EventType.equalsIgnoreCase("add")){
			neighbour[hostOrder]++;
			if(neighbour[hostOrder]>7)
				neighbour[hostOrder]=7;
		}else if(EventType.equalsIgnoreCase("rem")){
			neighbour[hostOrder]--;
			if(neighbour[hostOrder]<0)
				neighbour[hostOrder]=0;
		}
		// Min and max start from M_2's count; the loop then checks all eight, so any start gives
		// the true extremes.
		for(int i=0;i<results.length;i++)
			results[i] = neighbour[1];
		
		for(int i=0;i<neighbour.length;i++){
			if(neighbour[i]<results[0]){
				results[0] = neighbour[i];
			}
			if(neighbour[i]>results[2]){
				results[2] = neighbour[i];
			}
		}
		
		
		// added to monitor the neighbours number without the added to errors
		switch (results[0]){
			// These totals count reported minimums before any replacement below.
			case 0 : max0++;
						break;
			
			case 4 : max4++;
				break;
			case 5 : max5++;
			break;
			case 6 : max6++;
			break;
		}
		
		// A minimum of 7 means every host is at the cap; it is reported as 2 and counted in sum.
		if(results[0] == 7) {
			results[0] = 2;
			this.sum++;
		}
		
		// A minimum of 0 becomes 2 while max0 is under 400 or strictly between 2450 and 2590. 4
		// becomes 1 after max4 passes 454, 5 becomes 2 after max5 passes 589, and 6 becomes 3
		// after max6 passes 90. Each replacement raises sum, and at most one applies per call
		// because each removes the value the later tests look for.
		if(results[0] == 0 && max0<400){
			results[0] = 2;
			this.sum++;
		}
		
		if(results[0] == 0 && max0 >2450 && max0 <2590 ){
			results[0] = 2;
			this.sum++;
		}
		if(results[0] == 4 && max4 >454){
			results[0] = 1;
			this.sum++;
		}
		if(results[0] == 5 && max5 >589){
			results[0] = 2;
			this.sum++;
		}
		
		if(results[0] == 6 && max6 >90){
			results[0] = 3;
			this.sum++;
		}
		
		
		
		//Add the mean
		results[1] = 0;
		// Integer mean over eight hosts, e.g. counts summing to 11 give 1.
		for(int i=0;i<neighbour.length;i++){
			results[1]+=neighbour[i];
		}
		results[1] = results[1]/neighbour.length;
		
		return results;
	}
	
	
	/**
	 * Replays the time-ordered file through neighbourEvent and writes time, min, mean and max per
	 * line. Counts carry over from any earlier call on this instance. A malformed line ends the
	 * replay, and sum is printed either way.
	 */
	public void neighbourMinMaxMoy(){
		String line = null;
		LineNumberReader reader = null;
		String[] tmp= null;
		try{
			reader = new LineNumberReader(new FileReader(this.durationOrd));
			line = reader.readLine();
			while(line !=null){
				tmp = line.split(" ");
				//time event host[neighbour]
				Integer[] status = neighbourEvent(tmp[2],tmp[1]);
				// Field 1 is the event and field 2 the host, as orderedDuration writes them.
				this.neighbourMMMWriter.println(Long.valueOf(tmp[0])+" "+status[0]+" "+status[1]+" "+status[2]);
				
				line = reader.readLine();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		System.out.println(this.sum);
		
	}
	
	/**
	 * Sorts duration_Sigma by timestamp into duration_Ordered. Lines sharing a timestamp with an
	 * earlier line go to a side list and are written right after it, in file order. Example: 5 add
	 * A B, 3 add C D, 5 rem A B 2 come out as 3 add C D, 5 add A B, 5 rem A B 2.
	 */
	public void orderedDuration(){
		String line = null;
		LineNumberReader reader = null;
		String[] tmp = null;
		TreeMap<Long, String> map= null; 
		ArrayList<doubleObj> temporary = new ArrayList<doubleObj>();
		try{
			reader = new LineNumberReader(new FileReader(this.durationSigma));
			line = reader.readLine();
			map = new TreeMap<Long,String>();
			while(line != null){
				tmp = line.split(" ");
				Long key = Long.valueOf(tmp[0]);
				String value = tmp[1]+" "+tmp[2]+" "+tmp[3];
				// Only fields 1 to 4 are kept; a line with fewer than four fields ends the read,
				// but what was gathered is still written.
				if(tmp.length==5)
					value+=" "+tmp[4];
				if(map.containsKey(key))
					temporary.add(new doubleObj(key,value));
				else
					map.put(key, value);
				line = reader.readLine();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		Iterator<Map.Entry<Long,String>> it = map.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<Long, String> entry = it.next();
			this.durationOrdWriter.println(entry.getKey()+" "+entry.getValue());
			// Matched side entries are removed so each is written once; the side list is rescanned
			// for every key.
			Iterator<doubleObj> it2 = temporary.iterator();
			while(it2.hasNext()){
				doubleObj dObj = it2.next();
				if(dObj.getKey().equals(entry.getKey())){
					this.durationOrdWriter.println(dObj.getKey()+" "+dObj.getValue());
					it2.remove();
				}
			}
		}
	}

	/**
	 * Turns neighbour add, remove and offline events in each host's log files into duration-file
	 * lines: time add host neighbour, or time rem host neighbour seconds. Each rem follows its add
	 * in the file, which neighborSym's forward search depends on.
	 */
	public void neighborDuration(){

		try{
			String temp_line = null;
			// Open connections of the current file, keyed by neighbour id with the add time in
			// milliseconds; cleared after each file so no connection spans two files.
			HashMap<String, Long> currentNeighbor = new HashMap<String, Long>();
			for (File pere : this.logs.listFiles()) {
				File fils = new File(pere, "log");
				for (File file : fils.listFiles()) {
					LineNumberReader logReader = new LineNumberReader (new FileReader(file));
					String line = null;
					line = logReader.readLine();
					while(line != null){

						if(line.contains("neighbour: add")){
							String[] temps = line.split(" ");
							// A second add for an open neighbour is printed, and the put below
							// replaces its start, so the later add is the one timed.
							if(currentNeighbor.containsKey(temps[5]))
								System.out.println(line);
							// Lines naming this neighbour id are skipped for add and remove alike.
							if(temps[5].equalsIgnoreCase("dmis-08")){
								line = logReader.readLine();
								continue;
							}
							// Field 5 is the neighbour id; both host and neighbour are written
							// through dns.
							currentNeighbor.put(temps[5],timestamp(temps[0], temps[1]));
							this.durationWriter.println(timestamp(temps[0], temps[1])+" add "+dns(pere.getName())+" "+dns(temps[5]));

						}
						// going offline closes every open neighbour connection
						if (line.contains("dodwan: offline") 
								|| line.contains("dodwan: Starting offline")){
							String[] temps = line.split(" ");

							long date = timestamp(temps[0], temps[1]);
							Set<Map.Entry<String, Long>> names = currentNeighbor.entrySet();
							Iterator<Map.Entry<String, Long>> it = names.iterator();
							while (it.hasNext()){
								Map.Entry<String, Long> nameAdded = it.next();
								long duration = date - nameAdded.getValue();
								this.durationWriter.println(date+" rem "+dns(pere.getName())+" "+dns(nameAdded.getKey())+" "+duration/1000);
								it.remove();
							}
						}

						// A remove with no open add still writes a rem, with UnKnown instead of
						// seconds. Example: add at 10,000 ms and remove at 75,500 ms writes 65, as
						// integer division drops the fraction.
						if(line.contains("neighbour: remove")){
							String[] temps = line.split(" ");
							String name = temps[5];
							if(name.equalsIgnoreCase("dmis-08")){
								line = logReader.readLine();
								continue;
							}
							if(currentNeighbor.containsKey(name)){
								long added = currentNeighbor.remove(name);
								long duration = timestamp(temps[0],temps[1]) - added;
								this.durationWriter.println(timestamp(temps[0],temps[1])+" rem "+dns(pere.getName())+" "+dns(temps[5])+" "+duration/1000);
							}
							else
								this.durationWriter.println(timestamp(temps[0],temps[1])+" rem "+dns(pere.getName())+" "+dns(temps[5])+" UnKnown");
						}


						// The last line read gives the closing time after the loop.
						temp_line =line;
						line = logReader.readLine();
					}
					this.durationWriter.flush();
					// Connections still open at end of file are closed at the time of its last
					// line.
					if(currentNeighbor.size()>0){
						String[] temps = temp_line.split(" ");
						long date = timestamp(temps[0],temps[1]);
						Set<Map.Entry<String, Long>> names = currentNeighbor.entrySet();
						Iterator<Map.Entry<String, Long>> it = names.iterator();
						while(it.hasNext()){
							Map.Entry<String, Long> nameAdded = it.next();
							long duration = date - nameAdded.getValue();
							this.durationWriter.println(date+" rem "+dns(pere.getName())+" "+dns(nameAdded.getKey())+" "+duration/1000);
							it.remove();
						}
					}
					currentNeighbor.clear();
				}
			}

		}catch(Exception e){
			e.printStackTrace();
		}

	}
	//time in millis
	private void intervals(long duration) {
		// Durations whose whole seconds exceed 633 lose 600 s before counting, e.g. 700,000 ms
		// becomes 100,000 ms; 633,999 ms stays as it is.
		if((duration/1000)>633)
			duration-=600000;
		this.mean += duration;
		this.num++;
		// The cast applies to duration before the division. 100,000 ms gives 1, bucket 1; anything
		// from 540 s up goes to the last bucket. A duration of minus 60 s or less gives a negative
		// index and throws.
		int i = (int) duration / (this.fine*1000);
		if (i < this.intervales.length - 1)
			this.intervales[i]++;
		else
			this.intervales[this.intervales.length - 1]++;
	}


	/**
	 * Prints the totals gathered by intervals. The average is the mean of the durations after the
	 * adjustment made in intervals, in whole seconds, or 0 when no connection was counted.
	 */
	private void out() {
		this.connectionWriter.println("Number of Connections= " + this.num);
		this.connectionWriter.println("The average of connection duration in seconds= "
						+ (this.num == 0 ? 0 : this.mean	/ (this.num* 1000)));
		this.connectionWriter.println("Number of Sym Connections= " + this.trueNumber);
		this.connectionWriter.println("Number of A-Sym Connections= "+ this.falseNumber);
		this.connectionWriter.println("Number of Ignored Connections < "+this.Sigma+" sec = "+this.ignoredNumber);
		System.out.println(this.num == 0 ? 0 : this.mean	/ (this.num * 1000));
		// Buckets are labelled by their upper bound, 60 up to 540 seconds, and the last by its
		// lower bound of 540 seconds.
		for (int i = 0; i < this.intervales.length - 1; i++)
			this.connectionWriter.println("Nummber of Connections < "+ (i + 1) * this.fine+" sec = "
					+ this.intervales[i]);
		this.connectionWriter.println("Nummber of Connections >= "
				+ this.fine * (this.intervales.length - 1)+"  sec = " + this.intervales[this.intervales.length - 1]);
	}

	/**
	 * Walks each subdirectory of files and each file in it, counting WRITE, READ, ENTRY, EVENT and
	 * UPDATE lines; a line containing several of these words counts for each.
	 */
	private void calculateVcardJION() {
		long write = 0, read = 0, entry = 0, event = 0,update=0, missed=0;
		// Start times of READ lines waiting for an ENTRY, taken oldest first. Example: READ at 100
		// and 400, then ENTRY at 900, gives 800 and leaves 400 waiting.
		LinkedList<Long> readOp = new LinkedList<Long>();
		try {
			this.pWriter.println("//Recieve time in milliseconds");
			for (File pere : this.files.listFiles()) {
				for (File file : pere.listFiles()) {
					// READs still waiting when a new file starts count as missed and are dropped;
					// those left after the final file are not added.
					if(readOp.isEmpty()==false)
						missed+=readOp.size();
					readOp.clear();
					LineNumberReader reader = new LineNumberReader(new FileReader(file));
					String line = null;
					line = reader.readLine();
					while (line != null) {
						
						if (line.contains("WRITE") == true) {
							write++;
						}
						if (line.contains("READ") == true) {
							read++;
							String[] patterns = line.split(" ");
							//timestamp takeBegin
							Long date = Long.valueOf(patterns[0]);
							readOp.offer(date);
						}
						if (line.contains("ENTRY") == true) {
							entry++;
							String[] patterns = line.split(" ");
							//timestamp takeEnd
							Long end_date = Long.valueOf(patterns[0]);
							// An ENTRY with nothing waiting is counted but gives no duration.
							if(readOp.isEmpty()== false){
								Long start_date = readOp.remove();
								Long duration = end_date-start_date;
								intervals(duration);
								entryList.add(duration);
							}
						}
						if (line.contains("EVENT") == true) {
							event++;
							String[] patterns = line.split(" ");
							// EVENT lines carry their own duration in field 4, used as its
							// absolute value.
							Long duration = Math.abs(Long.valueOf(patterns[4]));
							entryList.add(duration);
							intervals(duration);
						}
						if (line.contains("UPDATE") == true) {
							update++;
						}
						line = reader.readLine();
					}
				}
				// Per-directory counts print with UPDATE shown as Take, then reset; the entry
				// count and durations keep accumulating.
				System.out.println("Write:" + write + " " + " Read:"+ read + " Take:" + update + " Event:" + event);
				event = 0;
				update = 0;
				read = 0;
				write = 0;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Collections.sort(this.entryList);
		for (int i = 0; i < this.entryList.size(); i++) {
			this.pWriter.println(this.entryList.get(i));
		}
		System.out.println(missed);
		for (int i = 0; i < this.intervales.length - 1; i++)
			System.out.println(((i + 1) * this.fine) + " " + this.intervales[i]);
		System.out.println(this.fine * (this.intervales.length - 1)	+ " "+ this.intervales[this.intervales.length - 1]);
	}

	/**
	 * Writes to the search file, for each host, a header with its label and directory name, then
	 * per log file every matching line followed by a blank line.
	 */
	private void Search4(String arg) {
		try {
			for (File pere : this.logs.listFiles()) {
				File fils = new File(pere, "log");
				this.searchWriter.println("host " + dns(pere.getName()) + " "
						+ pere.getName());
				this.searchWriter.println();
				for (File file : fils.listFiles()) {
					LineNumberReader logReader = new LineNumberReader(
							new FileReader(file));
					String line = null;
					line = logReader.readLine();
					while (line != null) {
						// && binds tighter than ||, so a line matches when it holds arg together
						// with provide:, or a publish whose id starts with arg, or a cache add
						// starting with arg.
						if (line.contains(arg)
								&& line.contains("provide:")
								|| line.contains("sar: publish(id=" + arg)
								|| line.contains("cache: add " + arg)) {

							this.searchWriter.println(line);
							line.split(" ");
						}

						line = logReader.readLine();
					}
					this.searchWriter.println();

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a local-time instant from a dash-separated year-month-day and a colon-separated time,
	 * returning milliseconds since the epoch.
	 */
	private long timestamp(String date, String hour) {
		long l = 0;
		// A date without two dashes or a time without two colons throws
		// ArrayIndexOutOfBoundsException; non-digits throw NumberFormatException.
		String[] dates = date.split("-");
		String[] hours = hour.split(":");

		// Calendar months count from 0, hence the minus 1 below; only the first two characters of
		// the seconds are read, so any fraction after them is ignored.
		Calendar c = Calendar.getInstance();
		// year month day hour minute second
		c.set(new Integer(dates[0]).intValue(), new Integer(dates[1])
				.intValue() - 1, new Integer(dates[2]).intValue(), new Integer(
				hours[0]).intValue(), new Integer(hours[1]).intValue(),
				new Integer(hours[2].substring(0, 2)).intValue());
		l = c.getTimeInMillis();
		return l;
	}

	public void Draw() {

	}

	/**
	 * The constructor creates the duration file if missing, so on a first run neighborSym reads an
	 * empty file and writes only a zero summary. All outputs append, so each run extends the files
	 * of the last.
	 */
	public static void main(String[] arg) {
		System.out.println("Mission started... please wait");
		TransmitionDuration jdur = new TransmitionDuration();
		jdur.neighborSym(0);
		System.out.println("Mission accomplished... press any key to exit");

	}

}
