/*
 * Keeps a process-wide, in-memory map from uid to entries that hold either a copy of a contact or
 * only a uid marker, each with a time stamp. cachePerson and cacheUid add entries. getPerson and
 * the finders return new ContactPersonInfo objects built from the stored copy, and lookups by uid
 * or puid refresh the entry's time stamp. Access to the map is guarded by locking on the map
 * itself. Each insert can trigger eviction of the 2000 entries with the oldest time stamps once
 * the map grows past 10000.
 */
package com.elnoren.mobile.contacts;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactCache {
	
	/**
	 * Created lazily by getInstance, which is the only way to get one because the constructor is
	 * private.
	 */
	private static ContactCache instance;
	/**
	 * Keyed by uid. The map object also serves as the lock for the methods below.
	 */
	private Map<String,CacheEntry> cache = new HashMap<String,ContactCache.CacheEntry>();
	
	private ContactCache(){}
	
	public static ContactCache getInstance(){
		if(instance == null){
			instance = new ContactCache();
		}
		return instance;
	}
	
	public void cachePerson(ContactPersonInfo person){
		if(person == null){
			return;
		}
		synchronized(cache){
			// An existing entry for this uid is reused. A uid-only marker is therefore upgraded in
			// place to a cached person with type TYPE_CACHED and a new time stamp.
			CacheEntry ce = cache.get(person.getUid());
			if(ce == null){
				ce = new CacheEntry();
				ce.setKey(person.getUid());
			}
			// Clears these two fields on the caller's own object before the copy is taken.
			// CachedContact does not keep them either way.
			person.setUserFlowerData(null);
			person.setShowDesc(null);
			ce.setPerson(new CachedContact(person));
			ce.setTimestamp(System.currentTimeMillis());
			ce.setType(CacheEntry.TYPE_CACHED);
			cache.put(person.getUid(), ce);
			// Runs while the map lock is still held, so eviction sees the map with the new entry
			// already in it.
			evictOldest();
		}
	}
	
	public void cacheUid(String uid){
		if(TextUtils.isEmpty(uid)){
			return;
		}
		synchronized(cache){
			CacheEntry ce = cache.get(uid);
			// Any existing entry, whether a person or a marker, is left untouched. Its time stamp
			// is not refreshed, and a cached person is not turned back into a marker.
			if(ce != null){
				return;
			}else{
				ce = new CacheEntry();
				ce.setKey(uid);
				ce.setTimestamp(System.currentTimeMillis());
				ce.setType(CacheEntry.TYPE_UID);
				cache.put(uid, ce);
				evictOldest();
			}
		}
	}
	
	public void remove(String uid){
		synchronized(cache){
			CacheEntry ce = cache.get(uid);
			if(ce==null){
				return;
			}
			// Only uid-only markers are removed. An entry that holds a person stays, so this call
			// does nothing for cached contacts.
			if(ce.getPerson()==null){
				cache.remove(ce.getKey());
			}
		}
	}
	
	public synchronized ContactPersonInfo getPerson(String uid){
		if(TextUtils.isEmpty(uid)){
			return null;
		}
		synchronized(cache){
			CacheEntry ce = cache.get(uid);
			if(ce!=null && ce.getPerson()!=null){
				// Reading refreshes the time stamp, which keeps frequently read contacts out of
				// the next eviction batch.
				ce.setTimestamp(System.currentTimeMillis());
				// Returns a new ContactPersonInfo on each call, so the caller's changes to its
				// fields do not reach the cached copy.
				return ce.getPerson().toContactPersonInfo();
			}
		}
		return null;
	}
	
	// A uid-only entry counts as fresh for 3 seconds after it was added
	public boolean isFresh(String uid){
		synchronized(cache){
			CacheEntry ce = cache.get(uid);
			if(ce!=null && ce.getType()==CacheEntry.TYPE_UID){
				// Example: a marker stamped at 1000 ms and checked at 4500 ms gives 3500 > 3000.
				// The type flips to TYPE_CACHED, so this call and later ones return false even
				// though the entry still has no person.
				if((System.currentTimeMillis()-ce.getTimestamp())>3000L){
					ce.setType(CacheEntry.TYPE_CACHED);
				}else{
					return true;
				}
			}
		}
		return false;
	}
	
	public ContactPersonInfo findByPuid(String puid){
		if(TextUtils.isEmpty(puid)){
			return null;
		}
		List<CacheEntry> entries;
		synchronized(cache){
			Collection<CacheEntry> c = cache.values();
			// Copies the values under the lock and scans the copy outside it, so a long scan does
			// not block writers. A match that is evicted in the meantime is still returned.
			entries = new ArrayList<ContactCache.CacheEntry>(c);
		}
		for(CacheEntry ce : entries){
			CachedContact con = ce.getPerson();
			if(con!=null && puid.equals(con.getPuid())){
				synchronized(cache){
					ce.setTimestamp(System.currentTimeMillis());
				}
				return con.toContactPersonInfo();
			}
		}
		return null;
	}
	
	public ContactPersonInfo findByName(String name){
		if(TextUtils.isEmpty(name)){
			return null;
		}
		List<CacheEntry> entries;
		synchronized(cache){
			Collection<CacheEntry> c = cache.values();
			entries = new ArrayList<ContactCache.CacheEntry>(c);
		}
		// Unlike findByPuid, a match here does not refresh the time stamp. With duplicate names,
		// the first one in HashMap iteration order wins.
		for(CacheEntry ce : entries){
			CachedContact con = ce.getPerson();
			if(con!=null && name.equals(con.getName())){
				return con.toContactPersonInfo();
			}
		}
		return null;
	}
	
	private void evictOldest(){
		// Example: the insert that brings the map to 10001 entries sorts them by time stamp and
		// removes the first 2000, leaving 8001. The list always has more than 2000 items at this
		// point, so get(i) stays in range.
		if(cache.size()>10000){
			synchronized(cache){
				List<CacheEntry> entries = new ArrayList<ContactCache.CacheEntry>(cache.values());
				// Sets a JVM-wide system property before sorting, and it stays set for the rest of
				// the process.
				System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
				Collections.sort(entries, new Comparator<CacheEntry>() {
					public int compare(CacheEntry lhs, CacheEntry rhs) {
						if(lhs.getTimestamp()==rhs.getTimestamp()){
							return 0;
						}
						// Comparing the timestamps directly sets the order, oldest first. For
						// example, timestamps 1000 and 4000 compare as -1.
						return lhs.getTimestamp() < rhs.getTimestamp() ? -1 : 1;
					}
				});
				for(int i=0; i<2000; i++){
					CacheEntry ce = entries.get(i);
					cache.remove(ce.getKey());
				}
			}
		}
	}
	
	public long oldestTimestamp(){
		List<CacheEntry> entries;
		synchronized(cache){
			if(cache.isEmpty()){
				// Returns 0 for an empty cache. Otherwise it returns the smallest time stamp,
				// found by a linear scan over a snapshot of the values.
				return 0;
			}
			entries = new ArrayList<ContactCache.CacheEntry>(cache.values());
		}
		long old = entries.get(0).getTimestamp();
		for(int i=1; i<entries.size(); i++){
			CacheEntry ce = entries.get(i);
			if(old > ce.getTimestamp()){
				old = ce.getTimestamp();
			}
		}
		return old;
	}
	
	public void clear(){
		synchronized(cache){
			cache.clear();
		}
	}
	
	/**
	 * TYPE_UID means only the uid was recorded. TYPE_CACHED means a person is stored, or a marker
	 * has aged past the isFresh window. person is null for markers.
	 */
	private class CacheEntry{
		static final int TYPE_CACHED = 0;
		static final int TYPE_UID = 1;
		private String key;
		private CachedContact person;
		private long timestamp;
		private int type;
		
		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}
		public CachedContact getPerson() {
			return person;
		}
		public void setPerson(CachedContact person) {
			this.person = person;
		}
		public long getTimestamp() {
			return timestamp;
		}
		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
	}
	
	/**
	 * Holds the fields copied from a ContactPersonInfo at caching time. dept has no accessor here
	 * but is passed through by toContactPersonInfo.
	 */
	private class CachedContact{
		private String uid;
		private String puid;
		private String name;
		private String nick;
		private String phone;
		private String email;
		private String pic;
		/**
		 * The -1 default is overwritten by the constructor, which is the only constructor.
		 */
		private int sex=-1;
		private String schoolname;
		private String dept;
		
		public CachedContact(ContactPersonInfo info){
			uid = info.getUid();
			puid = info.getPuid();
			name = info.getName();
			nick = info.getNick();
			phone = info.getPhone();
			email = info.getEmail();
			pic = info.getPic();
			sex = info.getSex();
			schoolname = info.getSchoolname();
			dept = info.getDept();
		}
		
		public String getUid() {
			return uid;
		}
		public void setUid(String uid) {
			this.uid = uid;
		}
		public String getPuid() {
			return puid;
		}
		public void setPuid(String puid) {
			this.puid = puid;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getNick() {
			return nick;
		}
		public void setNick(String nick) {
			this.nick = nick;
		}
		public String getPhone() {
			return phone;
		}
		public void setPhone(String phone) {
			this.phone = phone;
		}
		public String getEmail() {
			return email;
		}
		public void setEmail(String email) {
			this.email = email;
		}
		public String getPic() {
			return pic;
		}
		public void setPic(String pic) {
			this.pic = pic;
		}
		public int getSex() {
			return sex;
		}
		public void setSex(int sex) {
			this.sex = sex;
		}
		public String getSchoolname() {
			return schoolname;
		}
		public void setSchoolname(String schoolname) {
			this.schoolname = schoolname;
		}
		
		/**
		 * Builds a new object from the stored fields. Fields the constructor did not copy, such as
		 * the two cleared in cachePerson, are left unset.
		 */
		public ContactPersonInfo toContactPersonInfo(){
			ContactPersonInfo p = new ContactPersonInfo();
			p.setUid(uid);
			p.setName(name);
			p.setNick(nick);
			p.setPuid(puid);
			p.setPhone(phone);
			p.setEmail(email);
			p.setPic(pic);
			p.setSchoolname(schoolname);
			p.setDept(dept);
			p.setSex(sex);
			return p;
		}
	}
}
