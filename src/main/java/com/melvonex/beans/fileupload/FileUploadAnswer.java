package com.melvonex.beans.fileupload;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Answer to a photo upload: "url" where the file is served and "fid", the file id that
 * the profile save sends back.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileUploadAnswer {

	@JsonProperty("url")
	private String url;

	@JsonProperty("fid")
	private int fid;

	public String getUrl() {
		return url;
	}

	public int getFid() {
		return fid;
	}
}
