package com.ibm.symphony.ui.toolbar.internal;

import com.ibm.symphony.ui.toolbar.Activator;
import com.ibm.symphony.ui.toolbar.EditorToolbarState;
import com.ibm.symphony.ui.toolbar.ToolbarManager;
import com.ibm.symphony.ui.toolbar.ToolbarState;
import com.ibm.symphony.ui.toolbar.ToolbarStateManager;
import com.ibm.symphony.ui.toolbar.actions.ToolbarContributionItem;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.PlatformUI;

public class PropertyChangeListener implements IPropertyChangeListener{
	/**
	 * The control sets whose update is pending. While a set's update is pending, further
	 * visibility events of that set are dropped.
	 */
	private Set running = new HashSet();

	public void propertyChange(final PropertyChangeEvent event) {
		if (!event.getProperty().equals("visible"))
			return;
        final Object source = event.getSource();
		final String controlSetId = ((ToolbarContributionItem)source).getControlSetId();
		if (!running.add(controlSetId))
			return;
		// Deferred to the UI thread. The set is cleared only after the update ends, even when it
		// fails, so only the first event of a set's burst is applied.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				try {
					updateCustomizeSate(source);
				} finally {
					running.remove(controlSetId);
				}
			}
			
			private void updateCustomizeSate(Object source) {
				// The event source must be a ToolbarContributionItem, or the cast throws.
				String controlsetId = ((ToolbarContributionItem)source).getControlSetId();
				boolean visible = ((ToolbarContributionItem)source).isVisible();
				ToolbarState ts = ToolbarStateManager.getInstance().getCurrentToolbarState(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
				EditorToolbarState es = (EditorToolbarState) ToolbarStateManager.getInstance().editorToolbarStateMap.get(ts.getDocumentType());
				EditorToolbarState esOLE =ts.getOleEditorState();
				if(ToolbarManager.isStaticBar(controlsetId))
				{
					// Static bars keep their visibility in the plugin preference store, keyed by
					// the control set id.
					Activator.getDefault().getPreferenceStore().setValue(controlsetId,visible);
					if(visible)
						ToolbarStateManager.getInstance().enableStaticbarListener(ts,controlsetId);
				}
				else
				{
					// An OLE editor state, when present, takes precedence over the state for the
					// document type.
					EditorToolbarState esRfc = (esOLE!=null)?esOLE:es;
									
					// The chart editing bar's visibility is recorded under the default editing bar
					// id.
					if(controlsetId.equalsIgnoreCase(esRfc.getChartEditingBarId()))
						controlsetId = esRfc.getDefaultEditingBarId();
					
					if(esRfc.isContextSensitiveControlSets(controlsetId))
						esRfc.setContextSensitiveVisible(visible);
					else
						esRfc.setVisible(controlsetId,visible);
					if(visible)
						ToolbarStateManager.getInstance().enableStateListener(ts,controlsetId);
				}
			}
		});
	}
}
