/*
 * Declares five operations that an implementing class must supply: they take key-value strings,
 * response data, message arguments, an Android Context with a package name, and event strings.
 */
package bridge;

import response.ResponseData;

import android.content.Context;

import message.MessageEventArgs;

public interface EventBridge {

    void setParameter(String key, String value);

    void handleResponse(ResponseData response);

    void dispatchMessage(MessageEventArgs messageEventArgs);

    void startService(Context ctx, String packageName);

    void sendEvent(String event);

}
