// Replacement for ksoap2 (not served by any registry): a SOAP 1.1 envelope, holding the request
// body (bodyOut) and the parsed response body (bodyIn).
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";

	public Object bodyIn;
	public Object bodyOut;
	public String enc = ENC;

	/** Only SOAP 1.1 is written, whatever the version. */
	public SoapEnvelope(int version) {
	}
}
