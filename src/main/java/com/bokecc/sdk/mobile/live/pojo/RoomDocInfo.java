/*
 * Parses a room document and its pages, storing each Page in a SparseArray under its own pageIndex
 * so callers look pages up by index instead of array position. mode, docTotalPage, pages and each
 * pageIndex are required; the names, icon, titles and sources are optional.
 */
package com.bokecc.sdk.mobile.live.pojo;

import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Document collection
 */
public class RoomDocInfo {
	private String docId;
	private String docName;
	private int mode;
	private int docTotalPage;
    private String iconSrc;
    private SparseArray<Page> pages;
    
    public RoomDocInfo(JSONObject json) throws JSONException {
    	// optString without a default gives an empty string, not null, when the key is missing;
    	// the same holds for iconSrc and each page's title and src.
    	this.docId=json.optString("docId");
    	this.docName=json.optString("docName");
    	this.mode=json.getInt("mode");
    	this.docTotalPage=json.getInt("docTotalPage");
    	this.iconSrc=json.optString("iconSrc");
    	this.pages = new SparseArray<Page>();
    	JSONArray jsonArray = json.getJSONArray("pages");
    	for (int i = 0; i < jsonArray.length(); i++) {
    	    Page page = new Page(jsonArray.getJSONObject(i));
    	    // A repeated pageIndex overwrites the earlier page, and the number of stored pages
    	    // need not match docTotalPage, which is read separately.
    	    pages.put(page.getPageIndex(), page);
    	}
    }
    
    public String getDocId() {
		return docId;
	}

	public String getDocName() {
		return docName;
	}
	
	public int getMode() {
		return mode;
	}
	
	public int getDocTotalPage() {
		return docTotalPage;
	}

	public String getIconSrc() {
		return iconSrc;
	}

	public SparseArray<Page> getPages() {
        return pages;
    }

    public class Page {
    	private int pageIndex;
    	private String title;
		private String src;
		
		public Page(JSONObject json) throws JSONException {
			this.pageIndex = json.getInt("pageIndex");
			this.title = json.optString("title");
			this.src = json.optString("src");
		}
		
		public int getPageIndex() {
			return pageIndex;
		}

		public String getTitle() {
			return title;
		}
		
		public String getSrc() {
			return src;
		}
    }
}
