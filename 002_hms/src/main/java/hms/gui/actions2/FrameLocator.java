package hms.gui.actions2;

import hms.Hms;
import hms.gui.frame.EditorFrame;
import hms.gui.frame.ReachFrame;
import hms.model.ModelCategory;
import hms.model.basin.BasinModel;
import hms.model.basin.RouteMethod;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.interception.GriddingMode;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.lossgain.ChannelLossGainComponent;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.mesh.TransformMethod;
import hms.model.data.ModelRegistry;

import java.awt.Frame;
import java.awt.Window;
import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;

/**
 * Helper class containing logic to find windows and internal frames.
 */
class FrameLocator {

    /**
     * Returns a reference to the desktop pane.
     * 
     * @return The desktop pane
     */
    private static DesktopPanel getDesktop() {
        // Callers treat a null desktop as having no internal frames and go straight to opening an
        // editor or reporting none found.
        return Hms.hmsFrame().getDesktop();
    }

    /**
     * Searches for an existing editor for the specified element.
     * 
     * @param parameterSetId
     *      Id of the parameter set of interest
     * @param element
     *      Element whose display name must appear in the frame title
     * @return 
     *      Editor frame if it exists, otherwise null
     */
    static Frame findEditor(String parameterSetId, ModelCategory element) {

        // Search the available frames for one of the specified type and with
        // the specified id
        Frame frame = null;
        // Walks top-level windows only, so internal frames on the desktop are never matched here.
        // A visible frame matches when its title contains both the display name and the parameter
        // set id; the first match wins and null means none.
        for (Window w : Window.getWindows()) {

            // We are only interested in frames
            if (w instanceof Frame) {

                // Check for method name
                Frame f = (Frame) w;
                String title = f.getTitle();

                // Check for id and matching method name
                if (f.isVisible() && title.contains(element.getDisplayName()) &&
                        title.contains(parameterSetId)) {
                    frame = f;
                    // The match is raised and repainted before it is returned, so callers that
                    // only test for null still bring it forward.
                    frame.toFront();
                    frame.repaint();
                    break;
                }
            }
        }

        return frame;
    }

    /**
     * Searches for the Basin Editor and attempts to focus the editor to the 
     * front of all the other internal frames, if the Basin Editor exists.
     * 
     * @return True if the Basin Editor was found or opened, false otherwise.
     */
   static boolean focusBasinEditor() {

        // Locate the basin editor frame if it exists
        boolean success = false;
        // Looks for an open basin editor among the desktop's internal frames and opens one through
        // the dialog manager if none is found.
        if (getDesktop() != null) {

            // Open internal frames
            JInternalFrame[] frames = getDesktop().getFrames();

            // Search through the frames for a matching edit frame
            if (frames != null && frames.length > 0) {
                // This search runs only when the desktop holds at least one internal frame; with
                // none the method goes directly to opening an editor.
                for (int i = 0; i < frames.length; i++) {
                    try {

                        // See if the frame is basin editor
                        EditorFrame ifrm = (EditorFrame) frames[i];
                        // Internal frames that are not EditorFrame instances make the cast throw
                        // ClassCastException, which the outer catch absorbs so the loop moves on.
                        if (ifrm.isBasinEditor()) {

                            // Attempt to focus the editor
                            try {
                                // A vetoed selection still counts as found, because the editor
                                // exists even if it could not take focus.
                                ifrm.setSelected(true);
                            } catch (PropertyVetoException e) {

                                // Do nothing for now, veto errors are not
                                // significant in this context
                            }

                            // Editor was found, exit loop
                            success = true;
                            break;
                        }
                    } catch (ClassCastException e) {

                        // Keep going if casting to editor frame
                    }
                }
            }
        }

        // If a frame was not found, attempting to open one
        if (!success) {
            BasinModel basin = ModelRegistry.getBasin();
            // The result then reflects whether the dialog manager managed to open a basin editor.
            success = Hms.hmsDialogManager().openBasinEditor(basin);
        }
        
        return success;
    }

    /**
     * Walks the list of windows looking for a subbasin frame with a title ending
     * with the specified name.
     *
     * @param name The name to look for in the window title.
     * 
     * @return Frame if one was found, otherwise null.
     */
    static Frame findSubbasinFrame(String name) {

        // Search the available frames for one of the specified type and with
        // the specified id
        Frame frame = null;
        // The title must end with exactly "Subbasin Characteristics [" + name + "]",
        // case-sensitive. For example, name "Sub-1" matches "... Subbasin Characteristics
        // [Sub-1]". The first visible match is raised and returned, or null if none.
        for (Window w : Window.getWindows()) {

            // We are only interested in frames
            if (w instanceof Frame) {

                // Check for the desired name
                Frame f = (Frame) w;
                if (f.isVisible() &&
                        f.getTitle().endsWith("Subbasin Characteristics [" + name + "]")) {
                    frame = f;
                    frame.toFront();
                    frame.repaint();
                    break;
                }
            }
        }

        return frame;
    }

    /**
     * Walks the list of windows looking for a reach frame with a title ending
     * with the specified name.
     *
     * @param name The name to look for in the window title.
     * 
     * @return Frame if one was found, otherwise null.
     */
    static Frame findReachFrame(String name) {

        // Search the available frames for one of the specified type and with
        // the specified id
        Frame frame = null;
        // Same rule as findSubbasinFrame, with "Reach Characteristics [" + name + "]" as the
        // required title ending.
        for (Window w : Window.getWindows()) {

            // We are only interested in frames
            if (w instanceof Frame) {

                // Check for the desired name
                Frame f = (Frame) w;
                if (f.isVisible() &&
                        f.getTitle().endsWith("Reach Characteristics [" + name + "]")) {
                    frame = f;
                    frame.toFront();
                    frame.repaint();
                    break;
                }
            }
        }

        return frame;
    }

    /**
     * Checks to see that there is at least one open layout frame.
     *
     * @return <code>true</code> if there is at least one layout frame open and
     * <code>false</code> otherwise.
     */
    static boolean hasOpenLayoutFrame() {

        // Search the desktop pane for open frames
        boolean found = false;
        if (getDesktop() != null) {

            // Open internal frames
            JInternalFrame[] frames = getDesktop().getFrames();
            // Only ReachFrame instances count. The loop does not stop at a match, and found stays
            // true once set. This runs only when the desktop holds at least one internal frame.
            if (frames != null && frames.length > 0) {
                for (int i = 0; i < frames.length; i++) {

                    // Check frame type
                    if (frames[i] instanceof ReachFrame) {
                        found = true;
                    }
                }
            }
        }

        return found;
    }

    /**
     * Searches for an existing editor frame for the selected canopy method.
     *
     * @param method Search for this canopy method
     * @return <code>true</code> if an editor frame for this method was found
     * or opened, and <code>false</code> otherwise.
     */
    static boolean isEditorOpen(GriddingMode method) {

        // Locate the editor frame if it exists
        boolean success = false;
        // Same search-then-open pattern as focusBasinEditor, but an editor matches on its canopy
        // method.
        if (getDesktop() != null) {

            // Open internal frames
            JInternalFrame[] frames = getDesktop().getFrames();

            // Search through the frames for a matching edit frame
            if (frames != null && frames.length > 0) {
                for (int i = 0; i < frames.length; i++) {
                    try {

                        // See if the frame is the editor and the method is
                        // the same
                        EditorFrame ifrm = (EditorFrame) frames[i];
                        // Matching uses equals, so distinct but equal method objects share one
                        // editor.
                        if (method.equals(ifrm.getCanopyMethod())) {

                            // Attempt to focus the editor
                            try {
                                // A vetoed focus still counts as found.
                                ifrm.setSelected(true);
                            } catch (PropertyVetoException e) {

                                // Do nothing for now, veto errors are not
                                // significant in this context
                            }

                            // Editor was found, exit loop
                            success = true;
                            break;
                        }
                    } catch (ClassCastException e) {

                        // Keep going if casting to editor frame
                    }
                }
            }
        }

        // If a frame was not found, attempting to open one
        if (!success) {
            BasinModel basin = ModelRegistry.getBasin();
            // With no matching editor showing, a new one is opened and its success becomes the
            // result.
            success = Hms.hmsDialogManager().openEditor(basin, method);
        }

        return success;
    }

    /**
     * Searches for an existing editor frame for the selected surface method.
     *
     * @param method Search for this surface method
     * @return <code>true</code> if an editor frame for this method was found
     * or opened, and <code>false</code> otherwise.
     */
    static boolean isEditorOpen(SurfaceMethod method) {

        // Locate the editor frame if it exists
        boolean success = false;
        // Same search-then-open pattern, but an editor matches on its surface method.
        if (getDesktop() != null) {

            // Open internal frames
            JInternalFrame[] frames = getDesktop().getFrames();

            // Search through the frames for a matching edit frame
            if (frames != null && frames.length > 0) {
                for (int i = 0; i < frames.length; i++) {
                    try {

                        // See if the frame is the editor and the method is
                        // the same
                        EditorFrame ifrm = (EditorFrame) frames[i];
                        // Matching uses equals, so equal surface methods share one editor.
                        if (method.equals(ifrm.getSurfaceMethod())) {

                            // Attempt to focus the editor
                            try {
                                ifrm.setSelected(true);
                            } catch (PropertyVetoException e) {

                                // Do nothing for now, veto errors are not
                                // significant in this context
                            }

                            // Editor was found, exit loop
                            success = true;
                            break;
                        }
                    } catch (ClassCastException e) {

                        // Keep going if casting to editor frame
                    }
                }
            }
        }

        // If a frame was not found, attempting to open one
        if (!success) {
            BasinModel basin = ModelRegistry.getBasin();
            // Opens a new surface editor when none matched; its success becomes the result.
            success = Hms.hmsDialogManager().openEditor(basin, method);
        }

        return success;
    }

    /**
     * Searches for an existing editor frame for the selected method.
     *
     * @param method Search for this loss rate method
     * @return <code>true</code> if an editor frame for this method was found
     * or opened, and <code>false</code> otherwise.
     */
    static boolean isEditorOpen(LossMethodType method) {

        // Locate the editor frame if it exists
        boolean success = false;
        // Same search-then-open pattern, but an editor matches on its loss rate method.
        if (getDesktop() != null) {

            // Open internal frames
            JInternalFrame[] frames = getDesktop().getFrames();

            // Search through the frames for a matching edit frame
            if (frames != null && frames.length > 0) {
                for (int i = 0; i < frames.length; i++) {
                    try {

                        // See if the frame is the editor and the method is
                        // the same
                        EditorFrame ifrm = (EditorFrame) frames[i];
                        // Matching uses equals, so equal loss rate methods share one editor.
                        if (method.equals(ifrm.getLossRateMethod())) {

                            // Attempt to focus the editor
                            try {
                                ifrm.setSelected(true);
                            } catch (PropertyVetoException e) {

                                // Do nothing for now, veto errors are not
                                // significant in this context
                            }

                            // Editor was found, exit loop
                            success = true;
                            break;
                        }
                    } catch (ClassCastException e) {

                        // Keep going if casting to editor frame
                    }
                }
            }
        }

        // If a frame was not found, attempting to open one
        if (!success) {
            BasinModel basin = ModelRegistry.getBasin();
            // Opens a new loss rate editor when none matched; its success becomes the result.
            success = Hms.hmsDialogManager().openEditor(basin, method);
        }

        return success;
    }

    /**
     * Searches for an existing editor frame for the selected transform method.
     *
     * @param method Search for this transform method
     * @return <code>true</code> if an editor frame for this method was found
     * or opened, and <code>false</code> otherwise.
     */
    static boolean isEditorOpen(TransformMethod method) {

        // Locate the editor frame if it exists
        boolean success = false;
        // Same search-then-open pattern, but an editor matches on its transform method.
        if (getDesktop() != null) {

            // Open internal frames
            JInternalFrame[] frames = getDesktop().getFrames();

            // Search through the frames for a matching edit frame
            if (frames != null && frames.length > 0) {
                for (int i = 0; i < frames.length; i++) {
                    try {

                        // See if the frame is the editor and the method is
                        // the same
                        EditorFrame ifrm = (EditorFrame) frames[i];
                        // Matching uses equals, so equal transform methods share one editor.
                        if (method.equals(ifrm.getTransformMethod())) {

                            // Attempt to focus the editor
                            try {
                                ifrm.setSelected(true);
                            } catch (PropertyVetoException e) {

                                // Do nothing for now, veto errors are not
                                // significant in this context
                            }

                            // Editor was found, exit loop
                            success = true;
                            break;
                        }
                    } catch (ClassCastException e) {

                        // Keep going if casting to editor frame
                    }
                }
            }
        }

        // If a frame was not found, attempting to open one
        if (!success) {
            BasinModel basin = ModelRegistry.getBasin();
            // Opens a new transform editor when none matched; its success becomes the result.
            success = Hms.hmsDialogManager().openEditor(basin, method);
        }

        return success;
    }

    /**
     * Searches for an existing editor frame for the selected baseflow method.
     *
     * @param method Search for this baseflow method
     * @return <code>true</code> if an editor frame for this method was found
     * or opened, and <code>false</code> otherwise.
     */
    static boolean isEditorOpen(BaseflowMethod method) {

        // Locate the editor frame if it exists
        boolean success = false;
        // Same search-then-open pattern, but an editor matches on its baseflow method.
        if (getDesktop() != null) {

            // Open internal frames
            JInternalFrame[] frames = getDesktop().getFrames();

            // Search through the frames for a matching edit frame
            if (frames != null && frames.length > 0) {
                for (int i = 0; i < frames.length; i++) {
                    try {

                        // See if the frame is the editor and the method is
                        // the same
                        EditorFrame ifrm = (EditorFrame) frames[i];
                        // Matching uses equals, so equal baseflow methods share one editor.
                        if (method.equals(ifrm.getBaseflowMethod())) {

                            // Attempt to focus the editor
                            try {
                                ifrm.setSelected(true);
                            } catch (PropertyVetoException e) {

                                // Do nothing for now, veto errors are not
                                // significant in this context
                            }

                            // Editor was found, exit loop
                            success = true;
                            break;
                        }
                    } catch (ClassCastException e) {

                        // Keep going if casting to editor frame
                    }
                }
            }
        }

        // If a frame was not found, attempting to open one
        if (!success) {
            BasinModel basin = ModelRegistry.getBasin();
            // Opens a new baseflow editor when none matched; its success becomes the result.
            success = Hms.hmsDialogManager().openEditor(basin, method);
        }

        return success;
    }

    /**
     * Searches for an existing editor frame for the selected erosion method.
     *
     * @param method Search for this erosion method
     * @return <code>true</code> if an editor frame for this method was found
     * or opened, and <code>false</code> otherwise.
     */
    static boolean isEditorOpen(ErosionMethod method) {

        // Locate the editor frame if it exists
        boolean success = false;
        // Same search-then-open pattern, but an editor matches on its erosion method.
        if (getDesktop() != null) {

            // Open internal frames
            JInternalFrame[] frames = getDesktop().getFrames();

            // Search through the frames for a matching edit frame
            if (frames != null && frames.length > 0) {
                for (int i = 0; i < frames.length; i++) {
                    try {

                        // See if the frame is the editor and the method is
                        // the same
                        EditorFrame ifrm = (EditorFrame) frames[i];
                        // Matching uses equals, so equal erosion methods share one editor.
                        if (method.equals(ifrm.getErosionMethod())) {

                            // Attempt to focus the editor
                            try {
                                ifrm.setSelected(true);
                            } catch (PropertyVetoException e) {

                                // Do nothing for now, veto errors are not
                                // significant in this context
                            }

                            // Editor was found, exit loop
                            success = true;
                            break;
                        }
                    } catch (ClassCastException e) {

                        // Keep going if casting to editor frame
                    }
                }
            }
        }

        // If a frame was not found, attempting to open one
        if (!success) {
            BasinModel basin = ModelRegistry.getBasin();
            // Opens a new erosion editor when none matched; its success becomes the result.
            success = Hms.hmsDialogManager().openEditor(basin, method);
        }

        return success;
    }

    /**
     * Searches for an existing editor frame for the selected channel routing
     * method.
     *
     * @param method Search for this channel routing method
     * @return <code>true</code> if an editor frame for this method was found
     * or opened, and <code>false</code> otherwise.
     */
    static boolean isEditorOpen(RouteMethod method) {

        // Locate the editor frame if it exists
        boolean success = false;
        // Same search-then-open pattern, but an editor matches on its route method.
        if (getDesktop() != null) {

            // Open internal frames
            JInternalFrame[] frames = getDesktop().getFrames();

            // Search through the frames for a matching edit frame
            if (frames != null && frames.length > 0) {
                for (int i = 0; i < frames.length; i++) {
                    try {

                        // See if the frame is the editor and the method is
                        // the same
                        EditorFrame ifrm = (EditorFrame) frames[i];
                        // Matching uses equals, so equal route methods share one editor.
                        if (method.equals(ifrm.getRouteMethod())) {

                            // Attempt to focus the editor
                            try {
                                ifrm.setSelected(true);
                            } catch (PropertyVetoException e) {

                                // Do nothing for now, veto errors are not
                                // significant in this context
                            }

                            // Editor was found, exit loop
                            success = true;
                            break;
                        }
                    } catch (ClassCastException e) {

                        // Keep going if casting to editor frame
                    }
                }
            }
        }

        // If a frame was not found, attempting to open one
        if (!success) {
            BasinModel basin = ModelRegistry.getBasin();
            // Opens a new routing editor when none matched; its success becomes the result.
            success = Hms.hmsDialogManager().openEditor(basin, method);
        }

        return success;
    }

    /**
     * Searches for an existing editor frame for the selected channel loss
     * method.
     *
     * @param method Search for this channel loss method
     * @return <code>true</code> if an editor frame for this method was found
     * or opened, and <code>false</code> otherwise.
     */
    static boolean isEditorOpen(ChannelLossGainComponent method) {

        // Locate the editor frame if it exists
        boolean success = false;
        // Same search-then-open pattern, but an editor matches on its channel loss/gain method.
        if (getDesktop() != null) {

            // Open internal frames
            JInternalFrame[] frames = getDesktop().getFrames();

            // Search through the frames for a matching edit frame
            if (frames != null && frames.length > 0) {
                for (int i = 0; i < frames.length; i++) {
                    try {

                        // See if the frame is the editor and the method is
                        // the same
                        EditorFrame ifrm = (EditorFrame) frames[i];
                        // Matching uses equals, so equal loss/gain methods share one editor.
                        if (method.equals(ifrm.getChannelLossGainMethod())) {

                            // Attempt to focus the editor
                            try {
                                ifrm.setSelected(true);
                            } catch (PropertyVetoException e) {

                                // Do nothing for now, veto errors are not
                                // significant in this context
                            }

                            // Editor was found, exit loop
                            success = true;
                            break;
                        }
                    } catch (ClassCastException e) {

                        // Keep going if casting to editor frame
                    }
                }
            }
        }

        // If a frame was not found, attempting to open one
        if (!success) {
            BasinModel basin = ModelRegistry.getBasin();
            // Opens a new loss/gain editor when none matched; its success becomes the result.
            success = Hms.hmsDialogManager().openEditor(basin, method);
        }

        return success;
    }

    /**
     * Searches for an existing editor frame for the selected sediment method.
     *
     * @param method Search for this sediment method
     * @return <code>true</code> if an editor frame for this method was found
     * or opened, and <code>false</code> otherwise.
     */
    static boolean isEditorOpen(SedimentRouteMethod method) {

        // Locate the editor frame if it exists
        boolean success = false;
        // Same search-then-open pattern, but an editor matches on its sediment method.
        if (getDesktop() != null) {

            // Open internal frames
            JInternalFrame[] frames = getDesktop().getFrames();

            // Search through the frames for a matching edit frame
            if (frames != null && frames.length > 0) {
                for (int i = 0; i < frames.length; i++) {
                    try {

                        // See if the frame is the editor and the method is
                        // the same
                        EditorFrame ifrm = (EditorFrame) frames[i];
                        // Matching uses equals, so equal sediment methods share one editor.
                        if (method.equals(ifrm.getSedimentMethod())) {

                            // Attempt to focus the editor
                            try {
                                ifrm.setSelected(true);
                            } catch (PropertyVetoException e) {

                                // Do nothing for now, veto errors are not
                                // significant in this context
                            }

                            // Editor was found, exit loop
                            success = true;
                            break;
                        }
                    } catch (ClassCastException e) {

                        // Keep going if casting to editor frame
                    }
                }
            }
        }

        // If a frame was not found, attempting to open one
        if (!success) {
            BasinModel basin = ModelRegistry.getBasin();
            // Opens a new sediment editor when none matched; its success becomes the result.
            success = Hms.hmsDialogManager().openEditor(basin, method);
        }

        return success;
    }
}
