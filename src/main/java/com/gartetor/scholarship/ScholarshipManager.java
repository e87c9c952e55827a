/*
 * Gives the app one process-wide entry point to whichever ScholarshipApi was installed through
 * setService, forwarding each call to it. Every forwarding method reads the service field at call
 * time and, when it is null, returns a fixed fallback instead of throwing: an empty string for the
 * user id, null for the name, token and query result, -1 for the unit id, false for the checks,
 * and nothing at all for the void calls.
 */
package com.gartetor.scholarship;

import com.gartetor.util.StringUtils3;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.scholarship.document.DocumentResult;

public class ScholarshipManager {

    private static ScholarshipManager instance;
    private ScholarshipApi service;
    
    private ScholarshipManager(){}
    
    /**
     * Synchronized so that two threads making the first call still end up sharing a single
     * instance.
     */
    public synchronized static ScholarshipManager getInstance(){
    	if(instance==null){
    		instance = new ScholarshipManager();
    	}
    	return instance;
    }
    
    public String getUserId() {
    	if(service!=null){
    		return service.getUserId();
    	}
        return "";
    }
    
    public String getUserName() {
    	if(service!=null){
    		return service.getUserName();
    	}
        return null;
    }
    
    public int getUnitId() {
    	if(service!=null){
    		return service.getUnitId();
    	}
        return -1;
    }
    
    public String getSessionToken() {
        if(service!=null){
    		return service.getSessionToken();
    	}
    	return null;
    }

    public boolean isAvailable(Object... params) {
    	if(service!=null){
    		return service.isAvailable(params);
    	}else{
    		return false;
    	}
    }
    
    public DocumentResult queryDocument(Object ...params){
        if(service!=null){
    		return service.queryDocument(params);
    	}
    	return null;
    }
    
    public String getLoginStatus() {
        // Example: with no service the id is "" and the result is "unRegister"; an id of "guest"
        // also gives "unRegister"; any other non-empty id is returned as the status.
        String userId = getUserId();
        if (!StringUtils3.isEmpty(userId) && !userId.equals("guest")) {
            // Returns the same id that was checked above, so the service is queried only once.
            return userId;
        }
        return "unRegister";
    }

    public void addFavorite(RssFavoriteInfo fav) {
        if(service!=null){
    		service.addFavorite(fav);
    	}
    }

    public void removeFavorite(RssFavoriteInfo fav) {
        if(service!=null){
    		service.removeFavorite(fav);
    	}
    }
    
    public void recordAccess(int domain, String par1, String par2, String par3) {
        if(service!=null){
    		service.recordAccess(domain, par1, par2, par3);
    	}
    }

    public boolean hasPermission(String item) {
        if(service!=null){
        	return service.hasPermission(item);
    	}
        return false;
    }

    public void recordSearch(String keywords, String domain, int typeId) {
    	if(service!=null){
    		service.recordSearch(keywords, domain, typeId);
    	}
    }

    public void recordOpen(String domain, String dxnumber, String guid, int unitid) {
    	if(service!=null){
    		service.recordOpen(domain, dxnumber, guid, unitid);
    	}
    }

	/**
	 * @return the service
	 */
	public ScholarshipApi getService() {
		return service;
	}

	/**
	 * @param service the service to set
	 */
	public void setService(ScholarshipApi service) {
		// Passing null puts every forwarding method back on its fallback value.
		this.service = service;
	}

}
