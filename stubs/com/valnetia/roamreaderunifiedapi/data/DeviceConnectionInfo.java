// Stand-in for the ROAM reader unified API (not on Maven Central): only the members this app and the vendored adapter call.
package com.valnetia.roamreaderunifiedapi.data;

/**
 * Identifies the reader to open; an audio-jack reader needs no address.
 */
public class DeviceConnectionInfo {
}
