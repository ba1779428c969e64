/*
 * Holds one cached response: id, revision, name, size, request and response headers as okio
 * ByteStrings, and the body bytes. All are set only in the constructor, which stores the given
 * maps and array by reference.
 */
package app.config;

import java.util.Map;
import okio.ByteString;

public class CacheEntry {
	private Integer id;
	private Integer revision;
	private String name;
	private Integer size;
	private Map<String, ByteString> requestHeaders;
	private Map<String, ByteString> responseHeaders;
	private byte[] body;

	public CacheEntry(Integer id, Integer revision, String name, Integer size, Map<String, ByteString> requestHeaders, Map<String, ByteString> responseHeaders, byte[] body) {
		this.id = id;
		this.revision = revision;
		this.name = name;
		this.size = size;
		this.requestHeaders = requestHeaders;
		this.responseHeaders = responseHeaders;
		this.body = body;
	}

	public Integer getId() {
		return id;
	}

	public Integer getSize() {
		return size;
	}

	public Map<String, ByteString> getResponseHeaders() {
		return responseHeaders;
	}

	public String getName() {
		return name;
	}

	public Map<String, ByteString> getRequestHeaders() {
		return requestHeaders;
	}

	public byte[] getBody() {
		// A null body comes back as a fresh empty array on each call, so callers never get null; a
		// non-null body is returned as the stored array itself.
		return body != null ? body : new byte[] {};
	}

	public Integer getRevision() {
		return revision;
	}

}
