/*
 * Reads the report, group, format and application request parameters. Each is URL-decoded as UTF-8
 * from the first value under its key, and null is returned when the key is absent.
 */
package techne.control.description.parameter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import techne.control.description.DescriptionInput;
import techne.control.description.parameter.strategy.IGetClientParameter;
import techne.control.description.parameter.strategy.IInvariantFormatter;
import techne.wrapper.ReferenceInfo;

public class LinkReportParameters extends ExecDescriptionParameters {

	public LinkReportParameters(DescriptionInput input, int[] clientReferenceTypes, 
			ReferenceInfo referenceInfo, IGetClientParameter getter, IInvariantFormatter formatter
	) {
		super(input, referenceInfo, getter, formatter);
	}

	public String getReportParameterValue() {
		return getDecodedReportParameterValue("_p_report");
	}

	public String getReportGroupParameterValue() {
		return getDecodedReportParameterValue("_p_group");
	}

	public String getReportFormatValue() {
		return getDecodedReportParameterValue("_p_format");
	}

	public String getReportApplication(){
		return getDecodedReportParameterValue("_p_application");
	}

	/**
	 * Only the first value of a multi-valued parameter is read. Decoding turns "+" into a space
	 * and percent escapes into characters, so "a%20b+c" becomes "a b c".
	 */
	private String getDecodedReportParameterValue(String parameterKey) {
		if(!parameterMap.containsKey(parameterKey)) return null;
		
		String rawParameterValue = parameterMap.get(parameterKey)[0];
		String parameterValue;
		try {
			parameterValue = URLDecoder.decode(rawParameterValue, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return parameterValue;
	}
}
