/*
 * Declares the contract for an element of a basin network. It covers identity and model access,
 * per-step prepare, compute, finish and validate calls that take a ConnectionLink, a compute at a
 * given time, and the methods that link elements upstream and downstream. Step and link methods
 * report an int status.
 */
package hms.model.basin;

import hec.heclib.util.HecTime;

import hms.model.ElementModel;
import hms.model.data.TimeSeriesRecord;
import hms.model.element.ElementType;

import java.util.List;

public interface BasinElement
{

	//general public methods
	public String getName();
	public String getDescription();
	public ElementType getElementType();
	public boolean isActive();
	public ElementModel getModel();
	
	public int prepareStep( ConnectionLink source );
	public int computeStep( ConnectionLink source );
	public int finishStep( ConnectionLink source );
	public int validateStep( ConnectionLink source );
	public BasinElement getUpstream();
	public int computeAt( HecTime time, boolean temporary );

	public int applyConfig( BasinConnection source );
	
	//network connection methods
	public int linkTo( BasinElement other, boolean setReciprocalLink );
	public int linkFrom( BasinElement other, boolean setReciprocalLink );
	public int compareOrder( BasinElement basinelement );
	public BasinElement4 getCell();
	
	public BasinElement getDownstream();
	public ConnectionLink getDownstreamLink();
	public BasinElement getOwner();
	public int unlink( BasinElement element );
	public void notifyLinkChanged( ConnectionLink link );
	public void notifyListChanged( List links );

	public boolean isRouted();
	public boolean isGridded();
	public void setEnabled( boolean enabled );
	public boolean isOutputEnabled( String outputParam );
	public boolean isUpstreamOf( BasinElement element );
	public List getInputs();
	public void setInputs( List inputs );
	public void resetState( ConnectionLink link );
	public double getFlowTo( BasinElement element, int upstreamId );
	
	public TimeSeriesRecord getTimeSeries();

}
