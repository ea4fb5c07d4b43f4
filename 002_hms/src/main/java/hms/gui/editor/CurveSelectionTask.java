/*
 * Pushes a curve name into the editor's curve combo box, setting both the selected item and the
 * selected name. A null, empty or unlisted name falls back to the localized "none" entry. Nothing
 * changes while the editor's ignoreUpdates flag is set.
 */
package hms.gui.editor;

import hms.Messages;

class CurveSelectionTask implements Runnable{

    final String curveName;
    final ProgressionCurveEditor editor;
    
    CurveSelectionTask(ProgressionCurveEditor editor,String curveName){
        this.editor = editor;
        this.curveName = curveName;
    }
    
    @Override
    public void run(){
        if(editor.ignoreUpdates){
            return;
        }
              
        if(curveName!=null && curveName.length()>0){
                editor.curveComboBox.setSelectedItem(curveName);
                // Both item and name are set in every branch; the check below tests only the item.
                editor.curveComboBox.setSelectedName(curveName);
                // Fall back to "none" when the curve is not in the list
                if(editor.curveComboBox.getSelectedItem()==null){              
                    editor.curveComboBox.setSelectedItem(Messages.getString("ROB_ProgressionCurve_None"));
                    editor.curveComboBox.setSelectedName(Messages.getString("ROB_ProgressionCurve_None"));
                }  
        }else{
            editor.curveComboBox.setSelectedItem(Messages.getString("ROB_ProgressionCurve_None"));
            editor.curveComboBox.setSelectedName(Messages.getString("ROB_ProgressionCurve_None"));
        }
        
    }
    
}
