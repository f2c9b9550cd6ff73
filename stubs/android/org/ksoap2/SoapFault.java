// Replacement for ksoap2 (not served by any registry): a soap:Fault answered by the service.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
	public String faultcode;
	public String faultstring;
	public String faultactor;
	public String detail;

	@Override
	public String getMessage() {
		return faultstring;
	}

	@Override
	public String toString() {
		return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring
				+ "' faultactor: '" + faultactor + "' detail: " + detail;
	}
}
