/*
 * Keeps one lazily created listener that registers with the RCP platform for shutdown notices at
 * most once and answers each notice with true, doing nothing else.
 */
package com.ibm.symphony.ui.toolbar.internal;

import com.ibm.rcp.platform.IShutdownListener;
import com.ibm.rcp.platform.RcpPlatform;

import java.util.logging.Logger;

public class PlatformShutdownListener implements IShutdownListener {
	private static Logger logger = Logger.getLogger(PlatformShutdownListener.class.getPackage().getName());
	private static PlatformShutdownListener listener = null;
	private boolean initilized = false;
    public static PlatformShutdownListener getInstance()
    {
    	if(listener == null)
    		listener = new PlatformShutdownListener();
    	return listener;
    	
    }
    
	private PlatformShutdownListener()
	{
		
	}
	
	public void addListener()
	{
		 // The flag stays set after removeListener, so a later addListener does not register
		 // again.
		 if(!initilized)
		 {
			 initilized = true;
			 RcpPlatform.addShutdownListener(this);
		 }				
	}

	public void removeListener()
	{
		 if(initilized)
		 {
			 RcpPlatform.removeShutdownListener(this);
		 }		
	}
	
	public boolean handleShutdown() {
		return true;
	}

}
