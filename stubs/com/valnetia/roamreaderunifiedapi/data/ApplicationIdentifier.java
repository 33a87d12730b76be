// Stand-in for the ROAM reader unified API (not on Maven Central): only the members this app and the vendored adapter call.
package com.valnetia.roamreaderunifiedapi.data;

/**
 * A card application (AID) offered for selection during a chip transaction.
 */
public class ApplicationIdentifier {
}
