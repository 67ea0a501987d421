/*
 * Writes the program's log records through one java.util.logging logger named "consensus.logger".
 * That logger sends every level to the configured log file, and also passes records to the parent
 * console handlers only when verbose is set. The constructor wires the file handler and formatter
 * once. Each log call then forwards a message with the class and method names the caller supplies.
 */
package Logger;

import configuration.Configuration;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class Logging {
	
	private FileHandler fileHandler=null;
	private Logger logger=null;
	
	protected Logging(){

		try {  
			
		
			
			// The true flag appends to an existing log file instead of truncating it, so records
			// from earlier runs are kept.
			fileHandler = new FileHandler(Configuration.getLoggingPath(),true); 

		SimpleFormatter simpleFormatter = new SimpleFormatter();  

			
		fileHandler.setFormatter(simpleFormatter);  // formater le fichier  

		fileHandler.setLevel(Level.ALL);  

		
		logger = Logger.getLogger("consensus.logger");	
		logger.setLevel(Level.ALL);
		//redirect log messages to the file, and also to the console when verbose is set
		if(Configuration.getVerbose()){   
		 logger.setUseParentHandlers(true);
		}else{
		 logger.setUseParentHandlers(false);
		}
        logger.addHandler(fileHandler); 

		
		} catch (SecurityException e) {  

			e.printStackTrace();  
		} catch (IOException e) {  
			e.printStackTrace();  
		}
		
	}
 
	
	/**
	 * Any exception raised while logging is caught and dropped, so logging never interrupts the
	 * caller; a null message is logged as the text "null".
	 */
	public void log(Level level,String className,String methodeName, String msg) {
		try{
			if(msg==null)msg="null";
			logger.logp(level, className, methodeName, msg);
		}catch(Exception e){
			
		}
	
	}
	
	public static void main(String[] args){
		// Index 1 of the current thread's stack trace is the calling frame, here main, so the
		// sample record names main as its method.
		LoggingSingleton.getInstance().log(Level.INFO,"sample",Thread.currentThread().getStackTrace()[1].getMethodName(), "hello");
	    
	}

}
