/*
 * Callback contract for a view: error and finish notices, a tag getter, intent launching, and two
 * hooks that receive a result code with an intent.
 */
package app.callback3;

import android.content.Intent;

import model.error.ErrorInfo;

public interface ViewCallback {

    void onError(ErrorInfo type, String msg);

    void onFinish();

    Object getTag();

    void startIntent(Intent intent, boolean b);

    void onRequestResult(int resultCode, Intent resultData);

    void onActivityResult2(int resultCode, Intent data);

}
