package app.permission;

import android.Manifest;

/**
 * The runtime permissions the app asks about: single ones (Type) and the groups it checks as a
 * whole (Group).
 */
public final class Permissions {

    private Permissions() {
    }

    public static final class Type {
        public static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
        public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        private Type() {
        }
    }

    public static final class Group {
        /**
         * Given to isGranted, the group counts only when both read and write are granted.
         */
        public static final String[] STORAGE = {Type.READ_EXTERNAL_STORAGE, Type.WRITE_EXTERNAL_STORAGE};

        private Group() {
        }
    }
}
