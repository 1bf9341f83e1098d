/*
 * Edit form for a single cache policy. Boolean getter and setter pairs bind form checkboxes
 * straight to the policy's header and HTTP method string sets. The "cache any" flag and the
 * content-type text are held in fields instead, and are applied only in saveInternal, which
 * rebuilds the content types from scratch. Their getters read the policy, not these fields. New
 * policies start enabled with a one-hour timeout, a save forwards to the Policies list, and each
 * render hands the template a fixed, sorted list of suggested content types.
 */
package com.ralreza.web.tapestry.pages.cache;

import com.ralreza.server.gateway.CachePolicyAdapter;
import com.ralreza.server.gateway.CachePolicy;
import com.ralreza.server.gdm.ManagedObjectAdapter;
import com.ralreza.util.StringUtils;
import com.ralreza.web.tapestry.base.PolicyPage;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.apache.tapestry5.annotations.AfterRender;
import org.apache.tapestry5.annotations.Environmental;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.annotations.SetupRender;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

public class Policy extends PolicyPage<CachePolicy>
{
	/**
	 * Form values buffered by setCacheAny and setContentTypes during submission and consumed only
	 * by saveInternal. isCacheAny and getContentTypes ignore them and read the policy.
	 */
	private boolean _cacheAny;
	private String _contentTypes;
	
	/**
	 * Built once when the class loads; every page instance shares this single unmodifiable set.
	 */
	private static final Set<String> CONTENT_TYPES = getAvailableContentTypes();

	@Environmental
	private JavaScriptSupport javaScriptSupport;
	

	@Property
	private Collection<String> availableContentTypes;

	@Override
	public void test()
	{
	}

	@Override
	public void clear()
	{
	}

	@Override
	public CachePolicy createNewManagedObject()
	{
		CachePolicy policy = new CachePolicy();
		policy.setEnabled(true);  // Default to enabled
		// One hour in seconds: TimeUnit.HOURS.toSeconds(1) is 3600.
		policy.setCacheTimeout((int) TimeUnit.HOURS.toSeconds(1));  // Set to an hour
		return policy;
	}
	
	@Override
	public ManagedObjectAdapter<CachePolicy> getAdapter()
	{
		return new CachePolicyAdapter();
	}

	@Override
	public Object getSaveForward()
	{
		// Returning a page class makes Tapestry navigate to the Policies list after the save.
		return Policies.class;
	}

	@Override
	public void saveInternal(CachePolicy managedObject)
	{
		// Content types are always rebuilt, so earlier ones are dropped. If cache any is off and
		// no text was submitted, the method returns with none set.
		managedObject.clearContentTypes();
		if (managedObject.getMethods().isEmpty())
		{
			// The error is recorded but execution continues, so content types are still applied
			// even when no method is selected.
			addError("methods", "common.error.required");
		}
		
		if (_cacheAny)
		{
			// With cache any on, only the wildcard is stored and the submitted text is ignored.
			managedObject.addContentType("*/*");
		}
		else if (_contentTypes == null)
		{
			return;
		}
		else
		{
			// Parts are split on commas with no trimming. For example, "text/html,text/css" adds
			// two types, while "text/html, text/css" stores the second one with its leading space.
			String[] array = _contentTypes.split(",");
			for (String type : array)
			{
				managedObject.addContentType(type);
			}
		}
	}

	/**
	 * Header checkboxes read membership in the policy's header set by exact, case-sensitive name.
	 */
	public boolean isHeaderCacheControl()
	{
		return containsHeader("Cache-Control");
	}

	public final void setHeaderCacheControl(boolean b)
	{
		// Modifies the set returned by getHeaders(): true adds the name, false removes it.
		addHeader(b, "Cache-Control");
	}

	public boolean isHeaderExpires()
	{
		return containsHeader("Expires");
	}

	public final void setHeaderExpires(boolean b)
	{
		addHeader(b, "Expires");
		
	}

	public boolean isHeaderPragma()
	{
		return containsHeader("Pragma");
	}

	public final void setHeaderPragma(boolean b)
	{
		addHeader(b, "Pragma");
	}

	public boolean isHttpMethodGet()
	{
		// HTTP methods are stored by enum constant name, so GET is held as the string "GET".
		return containsHttpMethod(CachePolicy.HttpMethodKey.GET);
	}

	public final void setHttpMethodGet(boolean b)
	{
		addHttpMethod(b, CachePolicy.HttpMethodKey.GET);
	}

	public boolean isHttpMethodPost()
	{
		return containsHttpMethod(CachePolicy.HttpMethodKey.POST);
	}

	public final void setHttpMethodPost(boolean b)
	{
		addHttpMethod(b, CachePolicy.HttpMethodKey.POST);
	}

	public boolean isHttpMethodAny()
	{
		return containsHttpMethod(CachePolicy.HttpMethodKey.ANY);
	}

	public final void setHttpMethodAny(boolean b)
	{
		addHttpMethod(b, CachePolicy.HttpMethodKey.ANY);
	}
	
	public void setCacheAny(boolean b)
	{
		_cacheAny = b;
	}
	
	public boolean isCacheAny()
	{
		// Reads the saved policy rather than _cacheAny, so the checkbox shows the stored state
		// until saveInternal runs.
		return getCachePolicy().getContentTypes().contains("*/*");
	}

	public CachePolicy getCachePolicy()
	{
		return getManagedObject();
	}

	/**
	 * Returns the content types of the policy, sorted and without the wildcard type.
	 *
	 * @return the sorted content types as a single string.
	 */
	public String getContentTypes()
	{
		CachePolicy cachePolicy = getCachePolicy();
		// A TreeSet sorts by natural String order, in which uppercase letters precede lowercase
		// ones.
		SortedSet<String> set = new TreeSet<String>(cachePolicy.getContentTypes());
		// The wildcard is left out here so that saving does not repeat it through the text field.
		set.remove("*/*");  // Reported separately by isCacheAny()
		return StringUtils.join(set);
	}

	public void setContentTypes(String contentTypes)
	{
		_contentTypes = contentTypes;
	}

	/**
	 * Adds the header name when b is true and removes it otherwise; adding one already present or
	 * removing one that is absent leaves the set unchanged.
	 */
	public void addHeader(boolean b, String header)
	{
		Set<String> headers = getCachePolicy().getHeaders();

		if (b)
		{
			headers.add(header);
		}
		else
		{
			headers.remove(header);
		}
	}

	private void addHttpMethod(boolean b, CachePolicy.HttpMethodKey key)
	{
		// Same add or remove pattern as addHeader, keyed by the enum name so that
		// containsHttpMethod matches it.
		Set<String> methods = getCachePolicy().getMethods();

		if (b)
		{
			methods.add(key.name());
		}
		else
		{
			methods.remove(key.name());
		}
	}

	private void addContentType(boolean b, String type)
	{
		Set<String> types = getCachePolicy().getContentTypes();

		if (b)
		{
			types.add(type);
		}
		else
		{
			types.remove(type);
		}
	}

	private boolean containsHeader(String header)
	{
		Set<String> headers = getCachePolicy().getHeaders();
		return headers.contains(header);
	}

	private boolean containsHttpMethod(CachePolicy.HttpMethodKey key)
	{
		Set<String> methods = getCachePolicy().getMethods();
		return methods.contains(key.name());
	}

	@SetupRender
	void internalSetupRender()
	{
		// Exposes the shared static set to the template; being unmodifiable, it cannot be altered
		// through this property.
		availableContentTypes = CONTENT_TYPES;
	}

	private static Set<String> getAvailableContentTypes()
	{
		// TreeSet ordering means the insertion order below does not matter. "application/EDI-X12"
		// is listed before "application/atom+xml" because 'E' (69) sorts before 'a' (97).
		SortedSet<String> set = new TreeSet<String>();
		set.add("application/atom+xml");
		set.add("application/ecmascript");
		set.add("application/EDI-X12");
		set.add("application/EDIFACT");
		set.add("application/json");
		set.add("application/javascript");
		set.add("application/octet-stream");
		set.add("application/ogg");
		set.add("application/font-woff");
		set.add("application/xhtml+xml");
		set.add("application/xml");
		set.add("application/xml-dtd");
		set.add("application/xop+xml");
		set.add("application/pdf");
		set.add("application/postscript");
		set.add("application/rdf+xml");
		set.add("application/rss+xml");
		set.add("application/soap+xml");
		set.add("application/vnd.android.package-archive");
		set.add("application/vnd.ms-xpsdocument");
		set.add("application/x-7z-compressed");
		set.add("application/vnd.google-earth.kml+xml");
		set.add("application/vnd.google-earth.kmz");
		set.add("application/vnd.dart");
		set.add("application/vnd.ms-excel");
		set.add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		set.add("application/vnd.ms-powerpoint");
		set.add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
		set.add("application/vnd.oasis.opendocument.presentation");
		set.add("application/vnd.oasis.opendocument.graphics");
		set.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		set.add("application/vnd.mozilla.xul+xml");
		set.add("application/vnd.oasis.opendocument.text");
		set.add("application/x-deb");
		set.add("application/x-dvi");
		set.add("application/x-font-ttf");
		set.add("application/x-javascript");
		set.add("application/x-latex");
		set.add("application/x-mpegURL");
		set.add("application/x-rar-compressed");
		set.add("application/x-shockwave-flash");
		set.add("application/x-stuffit");
		set.add("application/x-tar");
		set.add("audio/x-aac");
		set.add("audio/x-caf");
		set.add("application/zip");
		set.add("application/gzip");
		set.add("audio/basic");
		set.add("audio/L24");
		set.add("audio/mp4");
		set.add("audio/mpeg");
		set.add("audio/ogg");
		set.add("audio/vorbis");
		set.add("audio/vnd.rn-realaudio");
		set.add("audio/vnd.wave");
		set.add("audio/webm");
		set.add("message/http");
		set.add("message/imdn+xml");
		set.add("message/partial");
		set.add("message/rfc822");
		set.add("images");
		set.add("image/gif");
		set.add("image/jpeg");
		set.add("image/pjpeg");
		set.add("image/png");
		set.add("image/svg+xml");
		set.add("image/tiff");
		set.add("image/x-xcf");
		set.add("model/mesh");
		set.add("model/iges");
		set.add("model/vrml");
		set.add("model/x3d+binary");
		set.add("model/x3d+vrml");
		set.add("model/x3d+xml");
		set.add("text/x-gwt-rpc");
		set.add("text/x-jquery-tmpl");
		set.add("text/x-markdown");
		set.add("application/x-pkcs12");
		set.add("multipart/alternative");
		set.add("multipart/encrypted");
		set.add("multipart/form-data");
		set.add("multipart/mixed");
		set.add("multipart/related");
		set.add("multipart/signed");
		set.add("text/cmd");
		set.add("text/css");
		set.add("text/csv");
		set.add("text/html");
		set.add("text/javascript");
		set.add("text/plain");
		set.add("text/vcard");
		set.add("text/xml");
		set.add("video/mpeg");
		set.add("video/mp4");
		set.add("video/ogg");
		set.add("video/quicktime");
		set.add("video/webm");
		set.add("video/x-matroska");
		set.add("video/x-ms-wmv");
		set.add("video/x-flv");
		
		// Wrapped so that callers reading the shared set cannot add or remove entries.
		return Collections.unmodifiableSortedSet(set);
	}
	
	@AfterRender
	void addJavaScript()
	{
		// Requests the fs-utils JavaScript module once the page has rendered.
		javaScriptSupport.require("fs-utils");
	}
}
