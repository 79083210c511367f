package net.zenmenia.httpd;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

public class Response {

	public String mimeType;
	public InputStream data;
	public String status;
	public Properties headers = new Properties();

	/**
	 * The server argument is not stored; the stream is kept as given and becomes the response
	 * body.
	 */
	public Response(HttpServer server,String status, String mimeType, InputStream data) {
		this.mimeType = mimeType;
		this.status = status;
		this.data = data;
	}
    
	/**
	 * Encodes txt as UTF-8; txt must not be null.
	 */
	public Response(HttpServer server,String status, String mimeType, String txt) {
		this.mimeType = mimeType;
		this.status = status;
		try {
			this.data = new ByteArrayInputStream(txt.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		}
	}

}
