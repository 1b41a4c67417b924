/*
 * Sets SSL verification on, with strict mode and logging off.
 */
package app.config2;

import app.meldelor.ConfigBase;

public class LenientConfig extends ConfigBase {

    public LenientConfig() {
        setSslVerify(true).setStrict(false).setLogEnabled(false);
    }
}
