/*
 * Keeps a plain-text history of local publications and complete receptions in two files under the
 * given directory: one line per published descriptor in publication.log, and one line of
 * descriptor and processor per received message in reception.log. Fragment events are not
 * recorded. Open and write failures are printed, not thrown, so they never break event dispatch.
 */
package casa.dodwan.pubsub;

import casa.dodwan.docware.Descriptor;
import casa.dodwan.util.Processor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class PubSubHistoryArchiver
implements PubSubListener
{
  private PrintStream outPub_ = null;
  private PrintStream outRcv_ = null;

  public PubSubHistoryArchiver(File path)
  {
    // FileOutputStream opens without append, so each new archiver empties both logs. If the first
    // open fails, the second is not attempted and both streams stay null.
    try {
      outPub_ = new PrintStream(new FileOutputStream(new File(path, "publication.log")));
      outRcv_ = new PrintStream(new FileOutputStream(new File(path, "reception.log")));
    }
    catch(Exception e) {
      System.out.println("PubSubHistoryArchiverd): failed to open log files in " + path.getAbsoluteFile());
    }
  }

  public void publish(Descriptor desc)
  {
    // PrintStream reports I/O errors through checkError rather than throwing, so this catch only
    // sees runtime exceptions, such as a stream left null by a failed open.
    try {
      outPub_.println(desc);
    }
    catch(Exception e) {
      System.out.println("PubSubHistoryArchiver.publish(): failed to write to file");
    }
  }
    
  public void newFragmentReceived(String key, int nbFragments, int nbMissingFragments, 
				  Descriptor desc, Processor<Descriptor> proc)
  {
    // fragments are not archived
  }

  public void newMessageReceived(Descriptor desc, Processor<Descriptor> proc)
  {
    try {
      outRcv_.println(desc + "," + proc);
    }
    catch(Exception e) {
      System.out.println("PubSubHistoryArchiver.newMessageReceived(): failed to write to file");
    }
  }
}
