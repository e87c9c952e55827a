package com.elnoren.dao;

import com.elnoren.document.Classify;

import java.util.List;

/**
 * This interface defines access to classifies, which are keyed by uuid and optionally filtered by
 * type.
 */
public interface ClassifyDao2 {
	
	public List<Classify> getCatalogs();
	
	public List<Classify> getCatalogs(int type);
	
	public Classify get(String uuid);
	
	public boolean isExist(String uuid);
	
	public boolean isExist(Classify classify);
	
	/**
	 * Looks up a classify uuid by its name, optionally within a given type.
	 */
	public String getUUID(String name);
	
	public String getUUID(String name,int type);
	
	public boolean insert(Classify classify);
	
	public boolean insertIfNotExist(Classify classify);
	
	public boolean update(String uuid,String name);
	
	public boolean delete(String uuid);
}
