/*
 * Reacts to changes of one preference by showing or hiding writing-direction commands on a fixed
 * group of toolbar control sets. preferenceChange filters on the key and detects a true/false
 * flip, then ctlChanged goes through the static map of bar ids and, separately, the spreadsheet
 * editing bar. For each control set the ToolbarManager already holds, it sets command visibility
 * and flags the set for update. The map is the only shared state, and ids put into it by other
 * code are handled the same way.
 */
package com.ibm.symphony.ui.toolbar.internal;

import com.ibm.symphony.ui.toolbar.ControlSet;
import com.ibm.symphony.ui.toolbar.ToolbarManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class CTLIPreferenceChangeListener implements IEclipsePreferences.IPreferenceChangeListener {

	
	/**
	 * Only preference events with this exact key, compared case-sensitively, are acted on.
	 */
	private static String PreferencePropertyName = "CTL_Support"; //$NON-NLS-1$
	private static String sw_textBarId = "com.ibm.symphony.ui.toolbar.writer.textobjectbar"; //$NON-NLS-1$
	private static String sw_numberingBarId = "com.ibm.symphony.ui.toolbar.writer.numbering"; //$NON-NLS-1$
	private static String sw_tableBarId = "com.ibm.symphony.ui.toolbar.writer.tableobjectbar"; //$NON-NLS-1$
	private static String sd_textBarId = "com.ibm.symphony.ui.toolbar.presentation.drawingobjectbar"; //$NON-NLS-1$
	private static String sd_graphicBarId = "com.ibm.symphony.ui.toolbar.presentation.graphicObject"; //$NON-NLS-1$
	private static String sc_textBarId = "com.ibm.symphony.ui.toolbar.spreadsheet.textobjectbar"; //$NON-NLS-1$
	private static String sc_editingBarId = "com.ibm.symphony.ui.toolbar.spreadsheet.editingbar"; //$NON-NLS-1$
	private static String sc_SheetRightToLeftId = "sc_SheetRightToLeft"; //$NON-NLS-1$
	/**
	 * Command ids whose visibility follows the preference on every bar in the map; the sheet
	 * command above is set only on the spreadsheet editing bar.
	 */
	private static String LTR_commondId = "SetLTR"; //$NON-NLS-1$
	private static String RTL_commondId = "SetRTL"; //$NON-NLS-1$

    
	/**
	 * Keys are only labels; ctlChanged reads just the values, which are control set ids.
	 */
	static public HashMap map = new HashMap() ;
	static {
		map.put("sw_textBarId",sw_textBarId);
		map.put("sd_textBarId",sd_textBarId);
		map.put("sc_textBarId",sc_textBarId);
		map.put("sw_numberingBarId",sw_numberingBarId);
		map.put("sw_tableBarId",sw_tableBarId);
		map.put("sd_graphicBarId",sd_graphicBarId);

	}
	
	public CTLIPreferenceChangeListener()
	{
		
	}
	
    public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
        if (PreferencePropertyName.equals(event.getKey())) {
            // Both values are cast to String, so a preference stored as another type raises
            // ClassCastException here.
            String newValue = (String) event.getNewValue();
            String oldValue = (String) event.getOldValue();
            // Acts only when the value flips, compared case-insensitively; a null old value counts
            // as the opposite state, so storing the same value again, or removing it, does nothing.
            if ("true".equalsIgnoreCase(newValue) && (oldValue == null || oldValue.equalsIgnoreCase("false"))) { //$NON-NLS-1$ //$NON-NLS-2$
                // For example, old "false" and new "TRUE" reach this call, while old "true" and
                // new "true" reach neither call.
                ctlChanged(true);
            }
            if ("false".equalsIgnoreCase(newValue) && (oldValue == null || oldValue.equalsIgnoreCase("true"))) { //$NON-NLS-1$ //$NON-NLS-2$
                ctlChanged(false);
            }
        }
    }
    
    private void ctlChanged(boolean checked)
    { 
    	   
    	// A bar whose control set does not exist yet is skipped; the others and the spreadsheet
    	// editing bar still change.
    	Iterator iter = map.entrySet().iterator(); 
    	while (iter.hasNext()) { 
    		Map.Entry entry = (Map.Entry) iter.next(); 
    		String id = (String)entry.getValue(); 
    		ControlSet controlSet =  ToolbarManager.getInstance().getControlSet(id);
    		if(controlSet == null)
    			continue;
            // Visibility equals the preference value: true shows both direction commands, false
            // hides them.
            controlSet.addCommandVisibility(LTR_commondId, new Boolean(checked));
            controlSet.addCommandVisibility(RTL_commondId, new Boolean(checked));
            controlSet.setNeedUpdate(true);
    	} 

    	// Kept out of the map because this bar gets the sheet right-to-left command instead of the
    	// two direction commands.
    	ControlSet controlSet =  ToolbarManager.getInstance().getControlSet(sc_editingBarId);
    	if(controlSet != null){
            controlSet.addCommandVisibility(sc_SheetRightToLeftId, new Boolean(checked));
            controlSet.setNeedUpdate(true);
    	}
    }


}
