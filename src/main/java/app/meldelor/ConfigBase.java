package app.meldelor;

/**
 * A connection configuration set up through chained setters: whether SSL certificates are
 * verified, whether strict mode is on and whether logging is enabled.
 */
public class ConfigBase {
    /**
     * All three are false until their setter runs; each setter returns this for chaining.
     */
    public boolean sslVerify;
    public boolean strict;
    public boolean logEnabled;

    public ConfigBase setSslVerify(boolean sslVerify) {
        this.sslVerify = sslVerify;
        return this;
    }

    public ConfigBase setStrict(boolean strict) {
        this.strict = strict;
        return this;
    }

    public ConfigBase setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
        return this;
    }
}
