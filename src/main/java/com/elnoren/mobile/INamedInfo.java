/*
 * Serializable contract for an item with a mutable id and a display name.
 */
package com.elnoren.mobile;

import java.io.Serializable;

public interface INamedInfo extends Serializable{
    public String getId();
    
    public void setId(String id);
    
    public String getName();
    
    public void setName(String name);
}
