/* Stand-in for T-store billing's item authorisation info; the project only passes it on. */
package com.feelingk.iap.net;

public class ItemAuthInfo {
}
