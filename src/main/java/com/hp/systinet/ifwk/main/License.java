package com.hp.systinet.ifwk.main;

/**
 * Holds the license text read from the distribution.
 */
public class License {

    private String licenseText = null;

    /**
     * The text is held as given; there is no setter.
     */
    protected License(String licenseText) {
        this.licenseText = licenseText;
    }

    public String getLicenseText() {
        return licenseText;
    }
}
