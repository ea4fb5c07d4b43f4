/*
 * Links or unlinks one basin element, found by name in the current basin model, to a downstream
 * element and to a connection target. Before execute, callers set a name or mark a clear for each
 * kind; setting a name cancels a clear, and marking a clear empties the name. execute takes the
 * basin model from ModelRegistry, applies the downstream change and then the connection change,
 * releases the model, and returns the sum of their codes.
 */
package hms.copy;

import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.BranchElement;
import hms.model.basin.SimulationContext;
import hms.model.data.ModelRegistry;

import java.util.concurrent.Callable;

/**
 * Convenience class for on-thread linking of basin elements. Can also be used for breaking the
 * links of an element.
 */
public class BasinElementLinkTask implements Callable {


    /**
     * The basin model is taken from ModelRegistry on the first execute and kept, so later runs
     * reuse the same BasinModel.
     */
    private BasinModel basinManager;

    private boolean clearDownstream;
    private String downstreamName;
    private boolean clearUpstream;
    private String upstreamName;
    private String elementName;
    private String connectionName;
    private boolean clearConnection;
    private Project project;

    public BasinElementLinkTask(String name) {
        elementName = name;
        basinManager = null;
        clearUpstream = false;
        clearDownstream = false;
        clearConnection = false;
        downstreamName = "";
        upstreamName = "";
        connectionName = "";
        project = null;
    }

    /**
     * Marking a clear empties the target name so execute takes the unlink branch; a later
     * setDownstreamName turns the clear back off.
     */
    public void markClearDownstream() {
        this.clearDownstream = true;
        this.downstreamName = "";
    }

    public void markClearConnection() {
        this.clearConnection = true;
        this.connectionName = "";
    }

    public void setDownstreamName(String name) {
        this.clearDownstream = false;
        this.downstreamName = name;
    }

    public void setConnectionName(String name) {
        this.clearConnection = false;
        this.connectionName = name;
    }

    /**
     * Returns the sum of the link results, or -1 if no basin model is available or an error
     * occurs.
     */
    public Integer execute() throws Exception {
        boolean held = false;
        try {
            if (project == null) {
                project = ModelRegistry.getProject();
            }
            if (basinManager == null) {
                basinManager = ModelRegistry.getBasin();
            }
            // Without a basin model nothing is linked, and -1 is returned before any release.
            if (basinManager == null)
                return new Integer(-1);

            Basin basin = basinManager.getBasin();
            held = true;

            BasinElement newBasinElement = basin.getElement(elementName);
            BasinElement upstream = null;
            BasinElement downstream = null;
            BasinElement connectionElement = null;
            int upStreamReturn = 0;
            int downstreamReturn = 0;
            int connectionReturn = 0;
            // An element name not found in the basin skips every change; the task still releases
            // the model and returns 0.
            if (newBasinElement != null) {
                if (clearDownstream) {
                    // Clearing detaches the element from its current downstream, found from the
                    // element's downstream link rather than by name. Nothing happens when it has
                    // none, and a clear adds nothing to the sum.
                    downstream = newBasinElement.getDownstreamLink() == null ? null
                            : newBasinElement.getDownstreamLink().getTo();
                    if (downstream != null) {
                        newBasinElement.unlink(downstream);
                    }
                } else if (downstreamName != null && !downstreamName.isEmpty()) {
                    downstream = basin.getElement(downstreamName);
                    if (downstream != null) {
                        // The link result is kept for the sum; a downstream name missing from the
                        // basin counts as -1.
                        downstreamReturn = newBasinElement.linkTo(downstream, true);
                    } else {
                        downstreamReturn = -1;
                    }
                }

                if (clearUpstream) {
                    upstream = basin.getElement(upstreamName);
                    if (upstream != null) {
                        newBasinElement.unlink(upstream);
                    }
                } else if (upstreamName != null && upstreamName.length() > 0) {
                    upstream = basin.getElement(upstreamName);
                    if (upstream != null) {
                        upStreamReturn = newBasinElement.linkFrom(upstream, true);
                    } else {
                        upStreamReturn = -1;
                    }
                }

                // Connections only apply to BranchElement and SimulationContext; any other element
                // type leaves connectionReturn at 0 for both clear and connect.
                if (clearConnection) {
                    try {
                        if (newBasinElement instanceof BranchElement) {
                            ((BranchElement) newBasinElement).clearConnection();
                        } else if (newBasinElement instanceof SimulationContext) {
                            ((SimulationContext) newBasinElement).clearConnection();
                        }
                    } catch (ClassCastException e) {
                        connectionReturn = -1;
                    }

                } else if (connectionName != null && connectionName.length() > 0) {
                    try {
                        connectionElement = basin.getElement(connectionName);
                        if (connectionElement != null) {
                            if (newBasinElement instanceof BranchElement) {
                                connectionReturn = ((BranchElement) newBasinElement).connect(connectionElement, true);
                            } else if (newBasinElement instanceof SimulationContext) {
                                connectionReturn = ((SimulationContext) newBasinElement).connect(connectionElement, true);
                            }
                        } else {
                            connectionReturn = -1;
                        }
                    } catch (ClassCastException e) {
                        connectionReturn = -1;

                    }
                }

            }

            // release the basin model before returning
            held = false;
            basinManager.release();
            // The codes add up: for example, a downstream link returning 0 and a connection name
            // not in the basin give 0 + 0 + -1 = -1. Any Throwable is reported to ErrorProcessor
            // and also gives -1.
            return new Integer(upStreamReturn + downstreamReturn + connectionReturn);
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
            if (held) {
                basinManager.release();
            }
        }
        return new Integer(-1);
    }

    /**
     * For java.util.concurrent.Callable interface
     * 
     * @return The result of {@link #execute()}.
     * @exception Exception
     */
    @Override
    public Object call() throws Exception {
        return execute();
    }

}
