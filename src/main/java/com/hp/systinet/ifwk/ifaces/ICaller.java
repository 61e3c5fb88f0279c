package com.hp.systinet.ifwk.ifaces;

import com.hp.systinet.ifwk.util.Syncer;

/**
 * Executes concrete functional method.
 */
public interface ICaller {

    /**
     * Runs the work; progressPanel carries its progress reports and the cancel state.
     */
    void execute(IProgressPanel progressPanel, Syncer syncer);
}
