/*
 * Wraps Drive v2 REST endpoints in blocking calls that fetch account metadata, list files, create
 * files and folders, change descriptions, upload content (including an OCR upload), download text
 * and delete files. Each request method builds its URL with the key query parameter and opens its
 * own DefaultHttpClient. It sets the User-Agent and, when the token is non-null, a Bearer
 * Authorization header, and it shuts the client's connection manager down before returning. Except
 * in deleteDocument, which ignores the status, a reply body is read only on HTTP 200; any other
 * status or a caught exception gives null, with the exception printed. The getters at the end read
 * id, selfLink and the text/plain export link out of those JSON replies, and getExtensionType
 * supplies the content type for uploadDocumentWithOCR.
 */
package com.ralriro.virtualblock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGoogleApi 
{
	private static final String TAG = "Image2Text - MyGoogleApi";
	//api key for oauth2
	private static final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY"; 
	
	/**
	 * Read once when the class loads; the google.api.url system property can override it, and the
	 * about, files and upload endpoints all derive from it, while DOWNLOAD_URL uses
	 * google.docs.url instead.
	 */
	private static final String GOOGLE_API_URL = System.getProperty("google.api.url", "https://www.googleapis.com/"); 
	private static final String FILELIST_URL  = GOOGLE_API_URL+"drive/v2/files"; 
	/**
	 * This URL already carries a query string, so downloadDocumentTextById appends its further
	 * parameters with & rather than ?.
	 */
	private static final String DOWNLOAD_URL  = System.getProperty("google.docs.url", "https://docs.google.com/")+"uc?export=download"; 
	private static final String ABOUT_URL     = GOOGLE_API_URL+"drive/v2/about";
	/**
	 * Media-upload form of the files endpoint: requests sent here carry file bytes as the body
	 * instead of JSON metadata.
	 */
	private static final String UPDATE_URL = GOOGLE_API_URL+"upload/"+"drive/v2/files";
	
	/**
	 * Set by the constructor and sent on every request; when null, requests go out with no
	 * Authorization header at all.
	 */
	private String authToken = "";
	private String userAgent = ""; 
	
	public boolean abort = false;
	
	//Constructer
	public MyGoogleApi(String agent, String auth) 
	{	
		authToken = auth;
		userAgent = agent;
	}
	
	// Get key and auth about 
	public JSONObject getAbout()
	{	
		String url = "";
		JSONObject json = null;
		
		//connecting
		DefaultHttpClient com = new DefaultHttpClient();
		
		//add Get parameters
		url = ABOUT_URL+"?key="+GOOGLE_API_KEY;
		HttpGet httpGet = new HttpGet(url);
		
		//set User Agent					
	    httpGet.setHeader("User-Agent", userAgent); 
	    
	    //set oauth2 token
		if(authToken != null)
			httpGet.setHeader("Authorization", "Bearer "+authToken);
		
		//send GET data
		try
		{
			// execute blocks until the response arrives; on any status but 200 the body is left
			// unread and json stays null.
			HttpResponse hResp = com.execute(httpGet);
    		int status = hResp.getStatusLine().getStatusCode();
	    
			if(HttpStatus.SC_OK == status) 
			{
				HttpEntity resEntity = hResp.getEntity();
				String jsonStr = EntityUtils.toString(resEntity);
				//convert json infomation
				json = new JSONObject(jsonStr);
			}
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		// Each call owns its client, so shutting its manager down here releases the connection
		// whether or not the body was consumed.
		com.getConnectionManager().shutdown();
		
		return json;
	}
	
	
	//Get list of files matching the query
	public JSONObject getDocumentList(String query)
	{	
		String url = "";
		JSONObject json = null;
		String st = "";
		
		try
		{
			// Encodes the query for the URL, so spaces and quotes survive: for example a b becomes
			// a+b. query must be non-null, because URLEncoder.encode is called on it directly.
			st = "&q="+URLEncoder.encode(query, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	
		//connecting
		DefaultHttpClient com = new DefaultHttpClient();
			
		//add Get parameters
		// Requests up to 1000 results in a single call; no further pages are fetched.
		url = FILELIST_URL+"?key="+GOOGLE_API_KEY+st+"&maxResults=1000";

		HttpGet httpGet = new HttpGet(url);
			
		//set User Agent				
	  	httpGet.setHeader("User-Agent", userAgent); 

	   	//set oauth2 token
		if(authToken != null)
		httpGet.setHeader("Authorization", "Bearer "+authToken);
			
		//send GET data
		try
		{
			HttpResponse hResp = com.execute(httpGet);
			int status = hResp.getStatusLine().getStatusCode();
		    
			if(HttpStatus.SC_OK == status) 
			{
				HttpEntity resEntity = hResp.getEntity();
				String jsonStr = EntityUtils.toString(resEntity);
				//convert json infomation
				json = new JSONObject(jsonStr);
			}
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
			
		com.getConnectionManager().shutdown();
			
		return json;
	}
	
	/**
	 * Fetches a file's bytes from the download URL by id and decodes them as text with the
	 * platform default charset.
	 */
	public String downloadDocumentTextById(String id) 
	{	
		String url = DOWNLOAD_URL+"&key="+GOOGLE_API_KEY+"&id="+id; 
		String str = null;
		DefaultHttpClient com = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		
		//set User Agent					
	    httpGet.setHeader("User-Agent", userAgent); 
	    
	    //set oauth2 token
		if(authToken != null)
			httpGet.setHeader("Authorization", "Bearer "+authToken);
		
		//send GET data
		try
		{
			HttpResponse hResp = com.execute(httpGet);
    		int status = hResp.getStatusLine().getStatusCode();
	    
			if(HttpStatus.SC_OK == status) 
			{
				//receive stream data
				BufferedReader rd = new BufferedReader(new InputStreamReader(hResp.getEntity().getContent()));
				String line = "";
				// Set to empty only on 200, so a failed request still returns null rather than an
				// empty string.
				str = "";
				// readLine strips line terminators, so the lines are joined with no newlines: a
				// body of a, newline, b comes back as ab.
				while ((line = rd.readLine()) != null) 
				{
					str += line;
				}
				rd.close();				 
				
			}
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		com.getConnectionManager().shutdown();
		
		return str;
	}
	
	//insert an empty file into a folder
	public JSONObject insertDocument(String parentId, String title, String description) 
	{	
		JSONObject jsonres = null;
		
		// fields=id trims the reply to the new file's id, which getDocId can then read.
		String url = FILELIST_URL+"?key="+GOOGLE_API_KEY+"&fields=id";
		
		//connecting
		DefaultHttpClient com = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		
		//set User Agent					
		httpPost.setHeader("User-Agent", userAgent); 
	    
		//set oauth2 token
		if(authToken != null)
			httpPost.setHeader("Authorization", "Bearer "+authToken);
		
		//send JSON data for insert
		String descStr = "";
		if(description != null)
		{
			// Backslashes are escaped before quotes: escaping quotes first would let the second
			// replace double the added backslash and end the JSON string early. For example, say
			// "hi" becomes say \"hi\" and a\b becomes a\\b.
			descStr = ",\"description\":\""+description.replace("\\", "\\\\").replace("\"", "\\\"")+"\"";
		}
		// title must be non-null because replace is called on it, and parentId goes in verbatim,
		// so it must not hold quotes or backslashes; a null description just drops that field.
		String jsonStr = "{\"title\":\""+title.replace("\\", "\\\\").replace("\"", "\\\"")+"\",\"parents\":[{\"id\":\""+parentId+"\"}]"+descStr+"}";
		
		try
		{
			StringEntity inEntity = new StringEntity(jsonStr, "UTF-8");
			inEntity.setContentType("application/json");
	    	httpPost.setEntity(inEntity);
	    	
	    	HttpResponse hResp = com.execute(httpPost);
    		int status = hResp.getStatusLine().getStatusCode();
	    
			// Only 200 counts as success; any other status, 201 included, leaves jsonres null.
			if(HttpStatus.SC_OK == status) 
			{
				HttpEntity resEntity = hResp.getEntity();
				String resString = EntityUtils.toString(resEntity);
				jsonres = new JSONObject(resString);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		com.getConnectionManager().shutdown();
		
		return jsonres;
	}
	
	
	//insert a folder
	public JSONObject insertFolder(String title, String description) 
	{	
		JSONObject jsonres = null;
		
		// Unlike insertDocument, this sends no parents and needs a non-null description, since
		// replace is called on both title and description; the mimeType marks the new entry as a
		// folder.
		String url = FILELIST_URL+"?key="+GOOGLE_API_KEY+"&fields=id";
		
		//connecting
		DefaultHttpClient com = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		
		//set User Agent					
		httpPost.setHeader("User-Agent", userAgent); 
	    
		//set oauth2 token
		if(authToken != null)
			httpPost.setHeader("Authorization", "Bearer "+authToken);
		
		//send JSON data for insert
		String jsonStr = "{\"title\":\""+title.replace("\\", "\\\\").replace("\"", "\\\"")+"\",\"mimeType\":\"application/vnd.google-apps.folder\",\"description\":\""+description.replace("\\", "\\\\").replace("\"", "\\\"")+"\"}";
		
		try
		{
			StringEntity inEntity = new StringEntity(jsonStr, "UTF-8");
			inEntity.setContentType("application/json");
	    	httpPost.setEntity(inEntity);
	    	
	    	HttpResponse hResp = com.execute(httpPost);
    		int status = hResp.getStatusLine().getStatusCode();
	    
			if(HttpStatus.SC_OK == status) 
			{
				HttpEntity resEntity = hResp.getEntity();
				String resString = EntityUtils.toString(resEntity);
				jsonres = new JSONObject(resString);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		com.getConnectionManager().shutdown();
		
		return jsonres;
	}
	
	
	//update file information 
	public JSONObject updateDescription(String file_id, String description) 
	{	
		JSONObject jsonres = null;
		
		// PUT on the file's metadata URL with a body holding only the escaped description, which
		// must be non-null; fields=id trims the reply to the id.
		String url = FILELIST_URL+"/"+file_id+"?key="+GOOGLE_API_KEY+"&fields=id";
		
		//connecting
		DefaultHttpClient com = new DefaultHttpClient();
		HttpPut httpPut = new HttpPut(url);
		
		//set User Agent					
		httpPut.setHeader("User-Agent", userAgent); 
	    
		//set oauth2 token
		if(authToken != null)
			httpPut.setHeader("Authorization", "Bearer "+authToken);
		
		//send JSON data for update
		String jsonStr = "{\"description\":\""+description.replace("\\", "\\\\").replace("\"", "\\\"")+"\"}";
		
		try
		{
			StringEntity inEntity = new StringEntity(jsonStr, "UTF-8");
			inEntity.setContentType("application/json");
	    	httpPut.setEntity(inEntity);
	    	
	    	HttpResponse hResp = com.execute(httpPut);
    		int status = hResp.getStatusLine().getStatusCode();
	    
			if(HttpStatus.SC_OK == status) 
			{
				HttpEntity resEntity = hResp.getEntity();
				String resString = EntityUtils.toString(resEntity);
				jsonres = new JSONObject(resString);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		com.getConnectionManager().shutdown();
	
		return jsonres;
	}
		

	//upload content to an existing file
	public JSONObject uploadDocument(String file_id, InputStream inFile, String mimeType) 
	{	
		JSONObject jsonres = null;
		
		// Targets the upload endpoint for this file id, so the PUT replaces the file's content
		// rather than its metadata.
		String url = UPDATE_URL+"/"+file_id+"?key="+GOOGLE_API_KEY+"&fields=id";

		//connecting
		DefaultHttpClient com = new DefaultHttpClient();
		HttpPut httpPut = new HttpPut(url);
		
		//set User Agent					
		httpPut.setHeader("User-Agent", userAgent); 
	    
		//set oauth2 token
		if(authToken != null)
			httpPut.setHeader("Authorization", "Bearer "+authToken);
		
		try
		{
			// Rewinds the stream to its mark so the body is sent from the start; on a stream whose
			// reset is unsupported, the IOException is caught below and the method returns null.
			inFile.reset();
			// available() becomes the Content-Length, so the whole body must be readable without
			// blocking, as with an in-memory stream; the entity writes no more bytes than that
			// count.
			InputStreamEntity inEntity = new InputStreamEntity(inFile, inFile.available());
  			inEntity.setContentType(mimeType);
  			httpPut.setEntity(inEntity);
	    	
	    	HttpResponse hRes = com.execute(httpPut);
    		int status = hRes.getStatusLine().getStatusCode();
	    
			if(HttpStatus.SC_OK == status) 
			{
				HttpEntity resEntity = hRes.getEntity();
				String jsonStr = EntityUtils.toString(resEntity);
				jsonres = new JSONObject(jsonStr);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		com.getConnectionManager().shutdown();
		
		return jsonres;
	}
	
	
	/**
	 * POSTs the stream as a new file to the upload endpoint with ocr=true and the given
	 * ocrLanguage. lang goes into the URL unencoded, for example zh-Hans from getLangStr. No
	 * fields limit is set, so the reply is not trimmed to the id as in the other writes.
	 */
	public JSONObject uploadDocumentWithOCR(InputStream inFile, String extType, String lang) 
	{	
		JSONObject jsonres = null;
		
		String url = UPDATE_URL+"?ocr=true";
		url += "&ocrLanguage="+lang;
		url += "&key="+GOOGLE_API_KEY;
		
		//connecting
		DefaultHttpClient com = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		
		//set User Agent					
		httpPost.setHeader("User-Agent", userAgent); 
	    
		//set oauth2 token
		if(authToken != null)
			httpPost.setHeader("Authorization", "Bearer "+authToken);
		
		try
		{
			// Unlike uploadDocument there is no reset, so the stream is sent from its current
			// position.
			InputStreamEntity inEntity = new InputStreamEntity(inFile, inFile.available());
  			// An extension that getExtensionType does not know maps to null, which leaves the
  			// entity with no content type.
  			inEntity.setContentType(this.getExtensionType(extType));
  			httpPost.setEntity(inEntity);
	    	
	    	HttpResponse hRes = com.execute(httpPost);
    		int status = hRes.getStatusLine().getStatusCode();
	    
			if(HttpStatus.SC_OK == status) 
			{
				HttpEntity resEntity = hRes.getEntity();
				String jsonStr = EntityUtils.toString(resEntity);
				jsonres = new JSONObject(jsonStr);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		com.getConnectionManager().shutdown();
		
		return jsonres;
	}
	
	
	/**
	 * srcUrl must already hold a query string, such as the text/plain export link from getTextUrl,
	 * because the key is appended with &.
	 */
	public String downloadDocumentText(String srcUrl) 
	{
		String dst = null;
		
		//connecting
		DefaultHttpClient com = new DefaultHttpClient();
		
		//add Get parameters
		String url = srcUrl+"&key="+GOOGLE_API_KEY;
		HttpGet httpGet = new HttpGet(url);
		
		//set User Agent					
	    httpGet.setHeader("User-Agent", userAgent); 
	    
	    //set oauth2 token
		if(authToken != null)
			httpGet.setHeader("Authorization", "Bearer "+authToken);
		
		//send GET data
		try
		{
			HttpResponse hRes = com.execute(httpGet);
    		int status = hRes.getStatusLine().getStatusCode();
	    
			// EntityUtils decodes with the charset the response declares and keeps newlines,
			// unlike the line-joining in downloadDocumentTextById.
			if(HttpStatus.SC_OK == status) 
			{
				HttpEntity resEntity = hRes.getEntity();
				// the entity holds the body alone, so the whole text is the document
				dst = EntityUtils.toString(resEntity);
			}
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		com.getConnectionManager().shutdown();
		
		return dst;
	}
 
	//delete document by id; true once the request was sent, whatever the status
	public boolean deleteDocument(String doc_id) 
	{	
		boolean res = false;
		
		String url = FILELIST_URL+"/"+doc_id+"?key="+GOOGLE_API_KEY;
		
		//connecting
		DefaultHttpClient com = new DefaultHttpClient();
		HttpDelete httpDelete = new HttpDelete(url);
		
		//set User Agent					
		httpDelete.setHeader("User-Agent", userAgent); 
	    
		//set oauth2 token
		if(authToken != null)
			httpDelete.setHeader("Authorization", "Bearer "+authToken);
		
		try
		{
	    	// Only an exception thrown by execute leaves res false.
	    	HttpResponse hResp = com.execute(httpDelete);
    		hResp.getStatusLine().getStatusCode();
			res = true;
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		com.getConnectionManager().shutdown();
		
		return res;
	}
	 
	
	//map a file extension to its mime type
	public String getExtensionType(String extName) 
	{
		String mime = null;
	
		if(extName!=null)
		{
			// Matching is exact and case-sensitive, so JPG or jpeg give null, the same as any
			// unknown or null extension.
			if(true == extName.equals("txt"))	{	mime = "text/plain";						}			
			else if(true == extName.equals("jpg"))	{	mime = "image/jpeg";		}		
			else if(true == extName.equals("png"))	{	mime = "image/png";			}	
			else if(true == extName.equals("gif"))	{	mime = "image/gif";			}
			else if(true == extName.equals("pdf"))	{	mime = "application/pdf";	}
		}
		return mime;
	}//end of getExtensionType

	
	public String getLangStr(int idx)
	{
		// The position in this 34-entry array is the lookup key: 0 is en, 1 is ja and 33 is
		// zh-Hans, while 34 falls back to en.
		String[] lang = {
			"en", "ja", "bg", "ca", "cs",
			"da", "de", "el", "es", "fi",
			"fil", "fr", "hr", "hu", "id",
			"it", "ko", "lt", "lv", "nl",
			"no", "pl", "pt", "ro", "ru",
			"sk", "sl", "sr", "sv", "th",
			"tr", "uk", "vi", "zh-Hans" 	};
		
		//out of range falls back to the first entry
		if(idx < 0 || lang.length <= idx){return "en";}
		return lang[idx];
	}
	
	//Get the url of text/plain document
	public String getTextUrl(JSONObject json) 
	{	
		String url = null;
		try
		{
			// When exportLinks or its text/plain entry is absent, the JSONException is caught and
			// null is returned; a null json throws NullPointerException, which is not caught.
			url = json.getJSONObject("exportLinks").getString("text/plain");
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return url;
	}
	
	//Get the self link of document
	public String getSelfUrl(JSONObject json) 
	{	
		String did = null;
		try
		{
			// Returns null, after printing the JSONException, when the reply has no selfLink.
			did = json.getString("selfLink");
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return did;
	}
	
	//Get the document id of document
	public String getDocId(JSONObject json) 
	{	
		String did = null;
		try
		{
			// Returns null when id is absent, for example after a request whose reply was trimmed
			// by a different fields value.
			did = json.getString("id");
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return did;
	}

}
