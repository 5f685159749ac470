// Stand-in for the Sina Weibo SDK's com.weibo.net.DialogError: the authorisation page failed.
package com.weibo.net;

/**
 * Only a no-argument constructor exists here; the SDK's DialogError takes a message, an error code
 * and the failing URL.
 */
public class DialogError extends Exception {
}
