/*
 * Declares what a host must supply to the scholarship module: user identity and session data,
 * permission and availability checks, document queries, favorite changes, and recording of access,
 * search and open events. ScholarshipManager forwards its calls to an implementation of it.
 */
package com.gartetor.scholarship;

import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.scholarship.document.DocumentResult;

public interface ScholarshipApi {
	
	public String getUserId();
	public String getUserName();
	public int getUnitId();
	public String getSessionToken();
	public boolean hasPermission(String item);
	public boolean isAvailable(Object ...params);
	public DocumentResult queryDocument(Object ...params);
	public void addFavorite(RssFavoriteInfo fav);
	public void removeFavorite(RssFavoriteInfo fav);
	
	public void recordAccess(int domain, String par1, String par2, String par3);
	public void recordSearch(String keywords, String domain, int typeId);
	public void recordOpen(String domain, String dxnumber, String guid, int unitid);
}
