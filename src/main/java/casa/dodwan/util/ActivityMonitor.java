/*
 * Logs, to a file opened for appending, the spans when the process stopped running, such as a
 * suspended machine. The thread checks the clock every period milliseconds. A gap of more than
 * four periods closes the open row with the off time and both durations, then opens a row for the
 * resume time.
 */
package casa.dodwan.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ActivityMonitor extends Thread {
	private long period_;
	private PrintStream ps_ = null;
	static final SimpleDateFormat dateFormat = new SimpleDateFormat ("HH:mm:ss.SSS", Locale.ENGLISH);

	public ActivityMonitor (long period, File file) throws Exception
	{
		period_ = period;
		if (period <= 0)
			throw new Exception ("Invalid activity period"); 
		try {
			File dir = file.getParentFile(); // Create directory if necessary
			if (dir != null) dir.mkdirs();
			ps_ = new PrintStream (new FileOutputStream (file, true));
		}
		catch (Exception e) {
			System.out.println ("ActivityMonitor("+file.getAbsolutePath()+"): failed to open file");
			throw e;
		}
	}
	
	public void run() {
		long onTime = System.currentTimeMillis(), lastCheck=onTime;
		long now, elapsed;
		long offTime, onOff, offOn;
		ps_.println ("\n# On\t\tOff\t\tOn-Off (ms)\tOff-On (ms)");
		ps_.print (dateFormat.format(onTime)+"\t");
		while (true) {
			now = System.currentTimeMillis();
			elapsed = now-lastCheck;
			// Example: with period 1000, a last check at 10:00:00.000 and now at 10:05:00.000 give
			// elapsed 300000, which is above 4000, so off-on is logged as 300000 ms.
			if (elapsed > 4*period_) {  // System was put on hold
				offTime = lastCheck;
				onOff = offTime-onTime;
				offOn = now-offTime;
				onTime = now;
				ps_.println (dateFormat.format(offTime)+"\t"+onOff+"\t\t"+offOn);
				ps_.print (dateFormat.format(onTime)+"\t");
			}
			lastCheck = now;
			try {
				sleep (period_);
			} catch (Exception e) {};
		}
	}
}
