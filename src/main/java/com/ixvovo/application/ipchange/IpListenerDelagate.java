/*
 * Callbacks reporting an IP change from old to new, or an empty IP.
 */
package com.ixvovo.application.ipchange;

public interface IpListenerDelagate {
	void onIpChangeListener(String oldIp,String newIp);
	void onEmptyIpListener();
}
