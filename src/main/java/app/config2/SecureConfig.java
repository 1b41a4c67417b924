/*
 * Sets SSL verification, strict mode and logging all on.
 */
package app.config2;

import app.meldelor.ConfigBase;

public class SecureConfig extends ConfigBase {

    public SecureConfig() {

        setSslVerify(true).setStrict(true).setLogEnabled(true);
    }
}
