/*
 * Builds the protocolVersion string by joining the protocol name to one or more versions with
 * underscores, and can attach a copy of the discovery info.
 */
package com.dorrotro.android.client.appsdk.jsonapi;

import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.appsdk.ProtocolType;

import java.util.List;

@SuppressWarnings("unused")
public class Protocol {

	@Expose
	public String protocolVersion;
	
	@Expose
	public DiscoveryInfo discoveryInfo;

	/**
	 * With a protocol named X and version "1.1" the result is "X_1.1".
	 */
	public Protocol(ProtocolType protocolType, String version) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(protocolType.protocolName());
		stringBuilder.append("_");
		stringBuilder.append(version);
		protocolVersion = stringBuilder.toString();
	}

	public Protocol(ProtocolType protocolType, List<DiscoveryInfo.Version> versions) {
		StringBuilder valueBuilder = new StringBuilder();
		for (DiscoveryInfo.Version version : versions) {
			// The length check puts commas only between entries, so versions printing as "1.0" and
			// "1.1" give "X_1.0,X_1.1", and an empty list gives "".
			if (valueBuilder.length() > 0)
				valueBuilder.append(",");
			String versionString = version.toString();
			valueBuilder.append(protocolType.protocolName())
						.append("_")
						.append(versionString);
		}
		protocolVersion = valueBuilder.toString();
	}

	/**
	 * Only availableAuthenticators is copied into a new DiscoveryInfo, and its other fields are
	 * not carried over. It returns this so it can be chained after a constructor.
	 */
	public Protocol setDiscoveryInfo(DiscoveryInfo discoveryInfo) {
		this.discoveryInfo = new DiscoveryInfo();
		this.discoveryInfo.availableAuthenticators.addAll(discoveryInfo.availableAuthenticators);
		return this;
	}
}
