/*
 * Holds one boolean flag; the no-argument constructor leaves it false, Java's default for boolean
 * fields.
 */
package com.pelsavio.freetmms.gmobi.wifisecurity.alert;

public class CheckFlag {
    boolean enabled;
    public boolean getEnabled() {
        return enabled;
    }

    public CheckFlag(boolean enabled)
    {
        this.enabled = enabled;
    }
    public CheckFlag()
    {
    }
}
