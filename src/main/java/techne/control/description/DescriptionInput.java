/*
 * Holds an Ajax request's parameter map and optional upload data. The map is always non-null and
 * editable through getParameterMap. No handler or principal is available here:
 * getAttributesHandler returns null and the request accessors throw UnsupportedOperationException.
 */
package techne.control.description;

import java.util.HashMap;
import java.util.Map;

import techne.IAttributesHandler;
import techne.data.FileTransferData;
import techne.security.TechnePrincipal;

public class DescriptionInput {

	public DescriptionInput() {
	}
	/**
	 * Copies the entries into this instance's own map; a null map leaves it empty.
	 */
	public DescriptionInput(Map<String, String[]> parameterMap) {
		if (parameterMap!=null) {
			this.parameterMap.putAll(parameterMap); 
		}
	}
	
	
	private Map<String, String[]> parameterMap = new HashMap<String, String[]>();
	private FileTransferData uploadData;
	
	
	public Map<String, String[]> getParameterMap() {
		return parameterMap;
	}

	public FileTransferData getUploadData() {
		return uploadData;
	}

	public void setUploadData(FileTransferData uploadData) {
		this.uploadData = uploadData;
	}

	
	/**
	 * Returning null lets IController beans receive no handler through Controller.exec.
	 */
	public IAttributesHandler getAttributesHandler() {
		return null;
	}


	public String getHeaderAccept() {
		throw new UnsupportedOperationException();		
	}


	public String getRequestURI() {
		throw new UnsupportedOperationException();
	}

	public String getRequestURL() {
		throw new UnsupportedOperationException();
	}

	public String getContextPath() {
		throw new UnsupportedOperationException();
	}
	
	public TechnePrincipal getUserPrincipal() {
		throw new UnsupportedOperationException();
	}

}
