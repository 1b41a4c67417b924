package yd;

import java.util.Locale;

import javax.security.auth.x500.X500Principal;

/**
 * Reads attribute values out of an X.500 distinguished name in its RFC 2253 form, e.g. the
 * common name of "CN=*.example.com,O=Example". Quoted values and backslash escapes are undone.
 */
public final class X500NameParser {

    private final String dn;

    public X500NameParser(X500Principal principal) {
        // In the RFC 2253 form, separators inside values are escaped or quoted. That is what the
        // parser undoes.
        this.dn = principal.getName(X500Principal.RFC2253);
    }

    /**
     * The value of the most specific attribute of that type (RFC 2253 lists it first), compared
     * without regard to case; null when the name has none.
     */
    public String findAttribute(String type) {
        int pos = 0;
        int length = dn.length();
        while (pos < length) {
            int eq = dn.indexOf('=', pos);
            // No '=' left means no more attributes.
            if (eq < 0) {
                return null;
            }
            String name = dn.substring(pos, eq).trim();
            StringBuilder value = new StringBuilder();
            int i = eq + 1;
            boolean quoted = false;
            for (; i < length; i++) {
                char c = dn.charAt(i);
                // A backslash followed by two hex digits is one char, e.g. "\2C" becomes ','. Any
                // other escaped char is taken as it is.
                if (c == '\\' && i + 1 < length) {
                    char next = dn.charAt(++i);
                    if (isHex(next) && i + 1 < length && isHex(dn.charAt(i + 1))) {
                        value.append((char) Integer.parseInt(dn.substring(i, i + 2), 16));
                        i++;
                    } else {
                        value.append(next);
                    }
                } else if (c == '"') {
                    // Separators between quotes belong to the value.
                    quoted = !quoted;
                } else if (!quoted && (c == ',' || c == '+' || c == ';')) {
                    break;
                } else {
                    value.append(c);
                }
            }
            // The first match wins, which is the leftmost one.
            if (name.toLowerCase(Locale.US).equals(type.toLowerCase(Locale.US))) {
                return value.toString();
            }
            // Skips the separator; at the end of the name this leaves the loop.
            pos = i + 1;
        }
        return null;
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }
}
