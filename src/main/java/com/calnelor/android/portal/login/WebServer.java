package com.calnelor.android.portal.login;

import com.calnelor.android.portal.BuildinWebViewActivity;

/**
 * Shows the terms of service or the privacy policy (extra "url") from the registration page.
 */
public class WebServer extends BuildinWebViewActivity {
}
