package data;

import android.content.Context;

import app.config.AppConfig;
import app.config.PrefsStore;
import com.pelnoren.audiobook.app.base.BaseApplication;

/**
 * Entry to the stored user data: the signed-in user's settings and the times the message pages
 * were last read.
 */
public final class DataManager {

    private static volatile MessageStore messageStore;

    private DataManager() {
    }

    /**
     * The user's settings.
     */
    public static AppConfig user() {
        return AppConfig.user();
    }

    /**
     * When each user last read their personal and system messages.
     */
    public static MessageStore messages() {
        if (messageStore == null) {
            synchronized (DataManager.class) {
                if (messageStore == null) {
                    messageStore = new MessageStore(BaseApplication.getAppContext());
                }
            }
        }
        return messageStore;
    }

    /**
     * Read times of the message pages, in seconds, kept per user id.
     */
    public static final class MessageStore extends PrefsStore {

        MessageStore(Context context) {
            super(context, "message_read_time");
        }

        public void setUserMessageReadTime(String userId, int seconds) {
            putInt("user_message_" + userId, seconds);
        }

        public int getUserMessageReadTime(String userId) {
            return getInt("user_message_" + userId, 0);
        }

        public void setSystemMessageReadTime(String userId, int seconds) {
            putInt("system_message_" + userId, seconds);
        }

        public int getSystemMessageReadTime(String userId) {
            return getInt("system_message_" + userId, 0);
        }
    }
}
