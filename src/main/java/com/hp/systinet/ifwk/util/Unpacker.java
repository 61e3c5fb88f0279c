package com.hp.systinet.ifwk.util;

import com.hp.systinet.ifwk.IfwkException;
import com.hp.systinet.ifwk.L10nIFWK;
import com.hp.systinet.ifwk.ifaces.ICaller;
import com.hp.systinet.ifwk.ifaces.IProgressPanel;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * Unpacker checks for the timestamp file buildtime. If it's missing it 
 * fails. Otherwise it unpacks the distribution contents of .jar into specified 
 * destination. 
 * 
 * In progressPanel sets number of step obtained by number of files in jar archive
 * and informs progressPanel after each unpacked entry.
 */ 
public class Unpacker implements ICaller {

	private static final String DIST_TIMESTAMP_ENTRY_NAME = "distribution/conf/buildtime";

	private JarFile jar;
	private String destination;
	
	/**
	 * Creates Unpacker which can execute unpack job. 
	 * @param jarToUnpack Contains product modules which will be unpacked.
	 * @param where Path where to unpack product modules.
	 */
	public Unpacker(JarFile jarToUnpack, String where) {
		this.jar = jarToUnpack;
		this.destination = where;
	}

	/**
	 * executes unpacker job
	 * @param progressPanel Panel where to shows operations progress.
	 */
	public void execute(IProgressPanel progressPanel, Syncer syncer) {
		progressPanel.addMessage(
				new L10nIFWK("UNPACKER_UNPACKING").getString());
		
		// cutOffs is 13, the length of "distribution/". Entries are written without that prefix,
		// and the bare 13-character "distribution/" entry is skipped.
		int cutOffs = "distribution".length() + 1;
		ZipEntry ze = jar.getEntry(DIST_TIMESTAMP_ENTRY_NAME);
		
		// A jar without the buildtime entry is rejected before anything is written.
		if (ze == null) {
			throw new IfwkException(new L10nIFWK("UNPACKER_ENTRY_NOT_FOUND", DIST_TIMESTAMP_ENTRY_NAME));
		}
		
		//count for unpacking progress panel steps
		Enumeration entries = jar.entries();
		int entriesCount = 0;
		while (entries.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) entries.nextElement();
			// Must match the extraction filter so the step count equals the number of setNextStep
			// calls.
			if (entry.getName().startsWith("distribution") && entry.getName().length() != cutOffs) {
				entriesCount++;
			}
		}		
		progressPanel.setNumberOfSteps(entriesCount);		

        // --unpack-- jar to the destination
		entries = jar.entries();

		try {
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();

                //check if in product
				if (entry.getName().startsWith("distribution") && entry.getName().length() != cutOffs) {
                    // extract entry without product name prefix to destination
					FileUtils.extractFileToDestination(jar, entry, destination, entry.getName().substring(cutOffs));
					// inform progress panel about step finish
					progressPanel.setNextStep();
				}
				// Checked after every entry. The cheap unlocked test comes first, and STOP is then
				// confirmed under lock. On STOP the partly unpacked destination is deleted and the
				// method returns without throwing. Any other non-RUN state just continues.
				if (syncer.getState() != Syncer.RUN) {
					synchronized (syncer.lock) {
						if (syncer.state == Syncer.STOP) {
		                    progressPanel.addMessage(
		        					new L10nIFWK("UNPACKER_DELETING_DIR", destination).getString());
		        			FileUtils.deleteWholeDir(new File(destination));
		        			progressPanel.addMessage(
		        					new L10nIFWK("UNPACKER_REPEAT_OR_CANCEL").getString());
							return;
						}
					}
				}	   
			}
		} catch (IOException e) {
            // Files already extracted are left in place when the wrapped exception is thrown.
            progressPanel.addMessage(DebugUtils.exceptionToString(e));
			throw new IfwkException(e);
		}
	}
}
