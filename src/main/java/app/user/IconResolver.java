/*
 * Maps display flags to drawable resources and normalizes state codes, using static methods only.
 */
package app.user;

import com.mayday.readit.R;

public abstract class IconResolver {
    /**
     * enableShow 0 picks voice icons and any other value picks read icons. showType 3 picks the
     * alternate detail icon, so (0, 1, 3) gives public_details_voice2. Both (1, 0, any) and
     * unknown voiceStatus values give 0.
     */
    public static int getTypeIcon(int enableShow, int voiceStatus, int showType) {
        // 根据展示类型、语音状态和样式选择图标资源，无匹配时返回 0
        int resId = 0;
        if (0 == enableShow) {
            switch (voiceStatus) {
                case 0:
                    resId = R.drawable.label_voice;
                    break;
                case 1:
                    if (3 == showType) {
                        resId = R.drawable.public_details_voice2;
                    } else {
                        resId = R.drawable.public_details_voice;
                    }
                    break;
                case 2:
                    resId = R.drawable.book_listen;
                    break;
            }
        } else {
            switch (voiceStatus) {
                case 0:
                    break;
                case 1:
                    if (3 == showType) {
                        resId = R.drawable.public_details_read2;
                    } else {
                        resId = R.drawable.public_details_read;
                    }
                    break;
                case 2:
                    resId = R.drawable.book_read;
                    break;
            }
        }
        return resId;
    }

    /**
     * Keeps 1, 0 and -2 as they are and turns every other value into -1, so 5 gives -1.
     */
    public static int normalizeState(int state) {
        switch (state) {
            case 1:
                return 1;
            case -2:
                return -2;
            case 0:
                return 0;
            default:
                return -1;
        }
    }

}
