/*
 * Maps the numeric action codes 0 to 6 used in config to actions. The static block fills a
 * SparseArray keyed by code, so fromCode returns null for any other code, such as 7.
 */
package com.tormerio.alert;

import android.util.SparseArray;

enum ButtonAction
{
	OK(0),Cancel(1),GoToURL(2),Rate(3),DoNotRate(4),Download(5),HateAndEmailTo(6);
	
	private int code;
	
	private ButtonAction(int code)
	{
		this.code = code;
	}
	
	private static final SparseArray actionsByCode = new SparseArray();  
    
	static  
	{  
		 ButtonAction[] actions = ButtonAction.values();  
		 for (ButtonAction current : actions) 
         {  
			 actionsByCode.put(current.getCode(), current);  
         }  
	}  

    public static ButtonAction fromCode(int code)
    {  
    	return (ButtonAction) actionsByCode.get((code));  
    }
    
    public int getCode() 
    {  
    	 return code;  
    }  
}
