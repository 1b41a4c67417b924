/*
 * Immutable payment configuration value built through its AutoValue builder, carrying a status, an
 * optional token and an expiry time.
 */
package app.pay;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class PayConfig {

    public enum ConfigStatus {OK, BAD_CONFIG, AUTH_ERROR}

    public abstract ConfigStatus getStatus();

    @Nullable
    public abstract String getToken();

    public abstract long getExpireTime();


    @AutoValue.Builder
    public abstract static class PayConfigBuilder {
        public abstract PayConfigBuilder setStatus(ConfigStatus status);

        public abstract PayConfigBuilder setToken(String token);

        public abstract PayConfigBuilder setExpireTime(long expireTime);

        public abstract PayConfig build();
    }

    public static PayConfigBuilder create() {
        // Expiry is preset to 0, so callers may skip it; status must still be set or build()
        // fails.
        return new AutoValue_PayConfig.Builder().setExpireTime(0L);
    }
}
