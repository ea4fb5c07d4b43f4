package hms.gui.frame;

import hms.Hms;
import hms.gui.editor.ElementEditor;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Internal frame on the main window's desktop that holds an {@link ElementEditor}. The main window
 * adds it to the desktop and calls {@link #display}; FrameLocator finds an open editor by asking
 * whether it edits a basin or which method it edits.
 */
public class EditorFrame extends JInternalFrame {

    private ElementEditor editor;

    public EditorFrame(ElementEditor editor) {
        super(editor.getTitle(), true, true, true, true);
        this.editor = editor;
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(editor, BorderLayout.CENTER);
        setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
        addInternalFrameListener(Hms.hmsFrame());
        addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameClosing(InternalFrameEvent e) {
                close();
            }
        });
    }

    /** Sizes the frame to its editor, shows it and selects it. */
    public void display() {
        pack();
        setVisible(true);
        try {
            setSelected(true);
        } catch (PropertyVetoException e) {
            // The frame stays shown when another frame keeps the selection
        }
    }

    /** Saves the editor's edits, releases it and disposes of the frame. */
    public void close() {
        if (this.editor == null) {
            return;
        }
        this.editor.save();
        this.editor.dispose();
        this.editor = null;
        setVisible(false);
        dispose();
    }

    /** Prints the editor's contents. */
    public void print() {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable((graphics, pageFormat, pageIndex) -> {
            if (pageIndex > 0) {
                return Printable.NO_SUCH_PAGE;
            }
            ((Graphics2D) graphics).translate(pageFormat.getImageableX(), pageFormat.getImageableY());
            getContentPane().printAll(graphics);
            return Printable.PAGE_EXISTS;
        });
        if (job.printDialog()) {
            try {
                job.print();
            } catch (PrinterException e) {
                JOptionPane.showMessageDialog(this, e.getMessage());
            }
        }
    }

    public ElementEditor getEditor() {
        return this.editor;
    }

    public boolean isBasinEditor() {
        return this.editor != null && this.editor.isBasinEditor();
    }

    private Object method() {
        return this.editor == null ? null : this.editor.getMethod();
    }

    public Object getCanopyMethod() {
        return method();
    }

    public Object getSurfaceMethod() {
        return method();
    }

    public Object getLossRateMethod() {
        return method();
    }

    public Object getTransformMethod() {
        return method();
    }

    public Object getBaseflowMethod() {
        return method();
    }

    public Object getErosionMethod() {
        return method();
    }

    public Object getRouteMethod() {
        return method();
    }

    public Object getChannelLossGainMethod() {
        return method();
    }

    public Object getSedimentMethod() {
        return method();
    }
}
