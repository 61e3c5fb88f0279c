/*
 * Adapts a Distribution to ICaller so a caller holding a progress panel and a Syncer can run it;
 * execute forwards both, with the boolean argument fixed at false.
 */
package com.hp.systinet.ifwk.util;

import com.hp.systinet.ifwk.ifaces.ICaller;
import com.hp.systinet.ifwk.ifaces.IProgressPanel;
import com.hp.systinet.ifwk.main.Distribution;

public class Executor implements ICaller {

	private Distribution distribution;

	public Executor(Distribution dist) {
		this.distribution = dist;
	}

	public void execute(IProgressPanel progressPanel, Syncer syncer) {
		distribution.run(progressPanel, false, syncer);
	}
}
