/*
 * Two source kinds, each with a lowercase string value; all() returns a fresh array, WEBVIEW then
 * DEVELOP.
 */
package analytics.core;

public enum SourceType {
        WEBVIEW("webview"),DEVELOP("develop");

        public final String value;

        private SourceType(String value) {
            this.value = value;
        }

        public static SourceType[] all() {
            return new SourceType[]{WEBVIEW, DEVELOP};
        }

        public String getValue() {
            return value;
        }
    }
