/*
 * Stand-in for the update SDK's answer: the newer version that is offered.
 */
package com.umeng.update;

public class UpdateResponse {
	public final String version;

	public UpdateResponse(String version) {
		this.version = version;
	}
}
