// Stand-in for the Sina Weibo SDK's com.weibo.net.WeiboException: a request or authorisation
// failed.
package com.weibo.net;

/**
 * Only a no-argument constructor exists here; the SDK's WeiboException also takes a message and a
 * status code and offers getStatusCode().
 */
public class WeiboException extends Exception {
}
